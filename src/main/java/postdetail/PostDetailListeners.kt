package postdetail

import com.garreno.app.ui.lesson.lesson_detail.ExoPlayerVideoInterface
import com.garreno.persistence.model.ASong
import com.garreno.persistence.model.PostComment

/** What the post detail's rows ask of the screen: comments, replies, edits and moderation. */
interface PostDetailActions {
    fun onAddCommentClicked()
    fun onReplyClicked(item: PostComment)
    fun onEditClicked(item: PostComment)
    fun confirmReportComment(item: PostComment)
    fun confirmReportUser(item: PostComment)
    fun confirmBlockUser(id: Int, item: PostComment)
}

/** The player's state as a screen hears it. */
interface VideoListener {
    fun onVideoReady()
    fun onVideoPaused()
    fun onVideoResumed()
    fun onVideoEnded()
    fun onVideoBuffering()
    fun onControlsVisible()
    fun onControlsHidden()
    fun onNextClicked()
    fun onPreviousClicked()
    fun onCloseClicked()
    fun onSongClicked(song: ASong)
    fun onVideoSizeChanged(width: Int, height: Int, portrait: Boolean)
}

/** The player's quality list and the help sheet for a video that does not play. */
interface PlaybackStateListener : ExoPlayerVideoInterface {
    fun showVideoHelp()
}

interface FullscreenListener {
    fun enterFullscreenMode()
    fun exitFullscreen()
}
