package com.garreno.app.ui.main.community.post_detail_v2

import android.content.Context
import android.os.Bundle
import android.view.OrientationEventListener
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
import com.garreno.persistence.model.BottomSheetDialogOption
import com.garreno.persistence.model.PostComment
import extensions.parcelable

private fun Bundle.option(): BottomSheetDialogOption? = parcelable("BottomSheetDialogOption")

/** The quality chosen in the sheet goes to the video player (-1: automatic). */
class QualityResultListener(private val fragment: PostDetailFragmentV2) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, result: Bundle) {
        val option = result.option() ?: return
        (fragment.childFragmentManager.findFragmentByTag("video_player_fragment_post") as? ExoPlayerVideoFragment)
            ?.setVideoQuality(option.id ?: -1)
    }
}

/** The help sheet: 1 loads the video again, 2 plays it in the other (web) player. */
class HelpResultListener(private val fragment: PostDetailFragmentV2) : (String, Bundle) -> Unit {
    override fun invoke(requestKey: String, result: Bundle) {
        when (result.option()?.id) {
            1 -> {
                fragment.childFragmentManager.findFragmentByTag("video_player_fragment_post")?.let {
                    fragment.childFragmentManager.beginTransaction().remove(it).commitNow()
                }
                fragment.setPost(fragment.getPost())
            }
            2 -> fragment.onPlayerError()
        }
    }
}

/** While the post shows, the orientation it asked for stays on the activity. */
class OrientationListener(private val fragment: PostDetailFragmentV2, context: Context) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        val requested = fragment.requestedOrientation ?: return
        fragment.activity?.takeIf { it.requestedOrientation != requested }?.requestedOrientation = requested
    }
}

/** Back leaves fullscreen, then closes the comment popup, then returns the post to the feed. */
class BackPressedCallback(private val fragment: PostDetailFragmentV2) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when {
            fragment.fullscreen -> fragment.exitFullscreen()
            fragment.binding.commentPopup.root.visibility == View.VISIBLE -> fragment.hideCommentInput()
            else -> {
                fragment.setFragmentResult("request_post_detail", bundleOf("post" to fragment.getPost()))
                fragment.navigator().popBackStack()
            }
        }
    }
}

/** A tap on the (read-only) comment box opens the comment popup. */
class CommentInputClickHandler(private val fragment: PostDetailFragmentV2) : () -> Unit {
    override fun invoke() = fragment.openCommentInput()
}

/** Send in the popup: the edit of the comment being edited, else a new comment or a reply. */
class CommentSendHandler(private val fragment: PostDetailFragmentV2) : (String) -> Unit {
    override fun invoke(text: String) {
        val editing = fragment.commentTarget.value
        if (editing != null) {
            fragment.commentTarget.value = editing.copy(content = text)
            fragment.sendEditedComment()
        } else {
            fragment.viewModel.createComment(
                PostComment(post_id = fragment.getPost()?.id, content = text, comment_reply_id = fragment.replyTarget.value?.id)
            )
        }
    }
}

/** Once a page is listed, the next one may be asked for if this one was not empty. */
class AppendCommentsPageCallback(private val fragment: PostDetailFragmentV2, private val page: List<PostComment>) : Runnable {
    override fun run() {
        if (page.isNotEmpty()) fragment.addHeaderAdapter()
        fragment.viewModel.canLoadMore().value = page.isNotEmpty()
    }
}
