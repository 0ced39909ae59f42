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
    var polling_post_url: String? = null,
    var hls: String? = null,
    var image: String? = null,
    var appuser_id: Int? = null,
    var appuser: User? = null,
    var comments_count: Int? = null,
    /** Feed extras: hidden, how long ago, the last comment, the access label, the user's comment and vote, the poll. */
    var blocked: Boolean? = null,
    var ago: String? = null,
    var last_comment: PostComment? = null,
    var label_can_access: String? = null,
    var has_comment: Boolean? = null,
    var hasVote: Boolean? = null,
    var poll: Poll? = null
) : Parcelable

/** A poll's options with their votes, and the votes in all. */
@Parcelize
data class Poll(val votesCount: Int? = null, val result: List<PollResult>? = null) : Parcelable

/** An option of a poll: its text, its votes and their share in percent. */
@Parcelize
data class PollResult(val id: Int? = null, val option: String? = null, val votes: Int? = null, val percent: Int? = null) : Parcelable

/** A comment of a post, with its author (appuser) and its replies; a reply names its comment (comment_reply_id). */
@Parcelize
data class PostComment(
    val id: Int? = null,
    val post_id: Int? = null,
    var content: String? = null,
    val appuser: User? = null,
    var reply: ArrayList<PostComment>? = null,
    val comment_reply_id: Int? = null,
    /** A lesson comment's text. */
    val comment: String? = null,
    val ago: String? = null
) : Parcelable

/** The head of a post's comments list. */
data class PostCommentsHeader(val title: String = "Comentários")

/**
 * A page of a post's (or a lesson's) comments: from offset, after the comment group_comment_id.
 * The lesson screen names the same fields lessonId, size and lastCommentId.
 */
data class PostCommentsRequest(val post_id: Int, val offset: Int, val group_comment_id: Int?) {
    companion object {
        operator fun invoke(lessonId: Int, size: Int, lastCommentId: Int?) = PostCommentsRequest(post_id = lessonId, offset = size, group_comment_id = lastCommentId)
    }
}

data class CommentByIDRequest(val post_id: Int, val comment_id: Int)

/** Comment ids (or user ids) the user reported or blocked, kept on the device. */
data class ReportedComments(val ids: ArrayList<Int>)

/** Post ids (or user ids) the user reported or blocked, kept on the device. */
data class ReportedPosts(val ids: ArrayList<Int>)

/** One choice of the options sheet, with an optional icon. */
@Parcelize
data class BottomSheetDialogOption(val id: Int?, val title: String, val icon: Int? = null) : Parcelable

/** What the options sheet shows; the choice comes back under requestKey as "BottomSheetDialogOption". */
@Parcelize
data class BottomSheetDialogRequest(
    val type: Int,
    val title: String,
    val message: String? = null,
    val options: Array<BottomSheetDialogOption> = arrayOf(),
    val requestKey: String = "request_key_bottom_dialog"
) : Parcelable
