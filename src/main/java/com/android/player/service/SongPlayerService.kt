/*
 * Keeps one ExoPlayer for the current song. play builds it on first use and swaps in each new
 * song's path, stop releases it and stops the service, and onDestroy releases whatever is left.
 * Bound clients reach the service through SongBinder.
 */
package com.android.player.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import com.garreno.persistence.model.ASong
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem

/**
 * Plays an audio lesson (an ASong) with ExoPlayer while it is bound or started. "action_stop_listen"
 * stops it; "action_stop_if_deleted" stops it when the given song is the one playing.
 */
class SongPlayerService : Service() {

    inner class SongBinder : Binder() {
        val service: SongPlayerService get() = this@SongPlayerService
    }

    var player: ExoPlayer? = null
        private set
    var song: ASong? = null
        private set

    override fun onBind(intent: Intent?) = SongBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "action_stop_listen" -> stop()
            "action_stop_if_deleted" -> {
                // Android 13 and later pass the class to the typed getParcelableExtra; older
                // versions use the untyped call. Both read the extra stored under the class's
                // name.
                val deleted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    intent.getParcelableExtra(ASong::class.java.name, ASong::class.java)
                else intent.getParcelableExtra(ASong::class.java.name)
                if (deleted != null && deleted.id == song?.id) stop()
            }
        }
        // START_NOT_STICKY: if the system kills the service, it isn't started again without a new
        // intent.
        return START_NOT_STICKY
    }

    fun play(song: ASong) {
        this.song = song
        val player = player ?: ExoPlayer.Builder(this).build().also { player = it }
        player.setMediaItem(MediaItem.fromUri(song.path.toString()))
        player.prepare()
        player.play()
    }

    fun stop() {
        player?.release()
        player = null
        song = null
        stopSelf()
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }
}
