package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A community post. A live post has polling_url (its chat, polled) and polling_post_url (where a
 * comment is sent); action says whether the user can access it and what opens otherwise.
 */
@Parcelize
data class Post(
    var id: Int? = null,
    var video_portrait: Boolean? = null,
    var type: String? = null,
    var is_live: Boolean? = null,
    var desc: String? = null,
    var thumb: String? = null,
    var action: Action? = null,
    var has_like: Boolean? = null,
    var likes_count: Int? = null,
    var has_view: Boolean? = null,
    var views_count: Int? = null,
    var url_share: String? = null,
    var call_to_action_title: String? = null,
    var call_to_action_link: String? = null,
    var polling_url: String? = null,
    var polling_post_url: String? = null
) : Parcelable

/** A comment of a post, with its author (appuser) and its replies. */
@Parcelize
data class PostComment(
    val id: Int? = null,
    val post_id: Int? = null,
    val content: String? = null,
    val appuser: User? = null,
    val reply: ArrayList<PostComment>? = null
) : Parcelable
