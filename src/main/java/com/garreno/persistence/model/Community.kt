package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A tag of the community feed; users_can_post says whether non-admins may post in it. */
@Parcelize
data class CommunityTag(
    val id: Int? = null,
    val name: String? = null,
    val users_can_post: Boolean? = null,
    /** A tag of the private area. */
    val private: Boolean? = null,
    var isSelected: Boolean? = null,
    /** The tag's page header. */
    val title: String? = null,
    val shortDesc: String? = null,
    val image: String? = null
) : Parcelable {
    fun canCreatePost() = users_can_post == true
}

/** A page of the feed: from offset, under the tag tag_id (all with none). */
data class CommunityRequest(val offset: Int, val tag_id: Int?)

/** A new post: its type (TEXT or IMAGE), the uploaded image, the caption, its tag, and whether it is anonymous. */
data class CreatePostRequest(val type: String, val file: String?, val text: String, val tag_id: String, val anonymous: Boolean)
