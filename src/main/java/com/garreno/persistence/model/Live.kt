package com.garreno.persistence.model

/**
 * One poll of a live chat: the comments newer than the last one the app has, the views, the
 * messages sent to single users, whether the chat is switched off, and when to poll next.
 */
data class CommentsPollingData(
    val comments: List<PostComment>? = null,
    val messages: List<LiveMessage?>? = null,
    val views_count: Int? = null,
    val hide: Boolean? = null,
    val refreshInMillis: Long = 5000L
)

/** A message from the live's host to one user (to_appuser_id), with an optional link. */
data class LiveMessage(val id: Int? = null, val to_appuser_id: Int? = null, val message: String? = null, val url: String? = null)

data class CommentsPollingRequest(val post_id: Int, val polling_url: String)

data class SendLiveCommentRequest(val comment: PostComment, val polling_post_url: String)

data class LiveCommentsVisibilityRequest(val post_id: String)
