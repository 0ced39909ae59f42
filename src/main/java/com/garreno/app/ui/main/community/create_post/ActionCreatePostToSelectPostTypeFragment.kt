/*
 * Describes a navigation action from the post-creation screen to post-type selection, carrying an
 * optional image Uri, an optional CommunityTag and a privacy flag. arguments packs all three into
 * a fresh Bundle on each read, and equals and hashCode compare the same three values.
 */
package com.garreno.app.ui.main.community.create_post

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import com.garreno.app.R
import com.garreno.persistence.model.CommunityTag
import java.io.Serializable
import androidx.navigation.NavDirections

class ActionCreatePostToSelectPostTypeFragment(
    private val uri: Uri?,
    private val selectedTag: CommunityTag?,
    private val isPrivate: Boolean
) : NavDirections {

    override val arguments: Bundle get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Uri::class.java)) {
            result.putParcelable("uri", uri as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(Uri::class.java)) {
            result.putSerializable("uri", uri as Serializable?)
        }
        // Unlike the bottom-sheet action, a type that is neither Parcelable nor Serializable is
        // skipped here without error, leaving no selectedTag key. A null tag is still stored under
        // the key as null.
        if (Parcelable::class.java.isAssignableFrom(CommunityTag::class.java)) {
            result.putParcelable("selectedTag", selectedTag as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(CommunityTag::class.java)) {
            result.putSerializable("selectedTag", selectedTag as Serializable?)
        }
        result.putBoolean("isPrivate", isPrivate)
        return result
    }

    override val actionId: Int get() = R.id.action_create_post_fragment_to_select_post_type_fragment

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionCreatePostToSelectPostTypeFragment) return false
        if (uri != other.uri) return false
        if (selectedTag != other.selectedTag) return false
        if (isPrivate != other.isPrivate) return false
        return true
    }

    override fun hashCode(): Int {
        var result = uri?.hashCode() ?: 0
        result = 31 * result + (selectedTag?.hashCode() ?: 0)
        // Example: null uri, null tag and isPrivate true give 0, then 31*0+0=0, then 31*0+1=1.
        result = 31 * result + (if (isPrivate) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "ActionCreatePostFragmentToSelectPostTypeFragment(uri=$uri, selectedTag=$selectedTag, isPrivate=$isPrivate)"
    }
}
