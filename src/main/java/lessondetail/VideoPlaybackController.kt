package lessondetail

import com.garreno.persistence.model.ASong

/**
 * What a screen that hosts a player hears from it. Every member but onPause has an empty default,
 * so a screen overrides only the ones it acts on; onPause is the screen's own (a Fragment's).
 */
interface VideoPlaybackController {
    /** percent of the media seen, the position in seconds, and whether it was completed. */
    fun saveProgress(percent: Int, seconds: Int, completed: Boolean) {}
    fun markCompleted() {}
    fun onPlay() {}
    fun onPause()
    fun onOptionsClick() {}
    fun onFullscreenClick() {}
    fun onLessonAction() {}
    fun onPlayerPrepared() {}
    fun onPlaybackStarted() {}
    fun onPlaybackPaused() {}
    fun onPlaybackStopped() {}
    fun onPlaybackEnded() {}
    fun onBufferingStarted() {}
    fun onBufferingFinished() {}
    fun onSeekStarted() {}
    fun onSeekFinished() {}
    fun onProgressChanged(position: Int, duration: Int, from_user: Boolean) {}
    fun onNextRequested() {}
    fun onPreviousRequested() {}
    fun onSongChanged(song: ASong) {}
    fun onPlayerError() {}
    fun onPlayerReleased() {}
}
