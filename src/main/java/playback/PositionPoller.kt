/*
 * Polling starts at construction. A main-thread Runnable reposts itself every intervalMs and
 * reports currentPosition only while the player is playing. Call release when done, or the loop
 * keeps running and keeps the player and listener referenced.
 */
package playback

import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.Player
import listeners.PlaybackProgressListener

/** Reports the player's position to listener every intervalMs while it plays, until released. */
class PositionPoller(
    private val player: Player,
    private val listener: PlaybackProgressListener,
    private val intervalMs: Long
) {
    private val handler = Handler(Looper.getMainLooper())
    private val poll = object : Runnable {
        override fun run() {
            if (player.isPlaying) listener.onProgress(player.currentPosition)
            // The Runnable reposts even while the player is paused, so reports resume by
            // themselves when playback does.
            handler.postDelayed(this, intervalMs)
        }
    }

    init {
        handler.postDelayed(poll, intervalMs)
    }

    fun release() = handler.removeCallbacks(poll)
}
