/*
 * Describes a navigation action from the post-creation screen to a bottom-sheet dialog that
 * carries one BottomSheetDialogRequest. The Navigation component reads actionId to pick the
 * destination and arguments to build its Bundle, while equals and hashCode depend only on the
 * request.
 */
package com.garreno.app.ui.main.community.create_post

import android.os.Bundle
import android.os.Parcelable
import com.garreno.app.R
import com.garreno.persistence.model.BottomSheetDialogRequest
import java.io.Serializable
import androidx.navigation.NavDirections

class ActionCreatePostToBottomSheetDialogFragment(
    private val request: BottomSheetDialogRequest
) : NavDirections {

    override val arguments: Bundle get() {
        val result = Bundle()
        // The check is on the declared class, not the runtime object, so every instance takes the
        // same branch. If the class is neither Parcelable nor Serializable, reading arguments
        // throws.
        if (Parcelable::class.java.isAssignableFrom(BottomSheetDialogRequest::class.java)) {
            result.putParcelable("request", request as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(BottomSheetDialogRequest::class.java)) {
            result.putSerializable("request", request as Serializable)
        } else {
            throw UnsupportedOperationException(BottomSheetDialogRequest::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum."
            )
        }
        return result
    }

    override val actionId: Int get() = R.id.action_create_post_fragment_to_bottom_sheet_dialog_fragment

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ActionCreatePostToBottomSheetDialogFragment) return false
        if (request != other.request) return false
        return true
    }

    override fun hashCode(): Int {
        return request.hashCode()
    }

    override fun toString(): String {
        return "ActionCreatePostFragmentToBottomSheetDialogFragment(request=$request)"
    }
}
