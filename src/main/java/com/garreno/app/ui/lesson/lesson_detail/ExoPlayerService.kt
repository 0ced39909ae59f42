package com.garreno.app.ui.lesson.lesson_detail

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

/** Holds the video player of the screen that binds it; the extra "video_uri" is the media (HLS or a file). */
class ExoPlayerService : Service() {

    inner class PlayerBinder : Binder() {
        val service: ExoPlayerService get() = this@ExoPlayerService
    }

    private var uri: Uri? = null
    private var player: ExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null

    override fun onBind(intent: Intent): IBinder {
        uri = Uri.parse(intent.getStringExtra("video_uri"))
        return PlayerBinder()
    }

    /** A new player for the media, prepared; a previous one is released. */
    fun preparePlayer() {
        release()
        val selector = DefaultTrackSelector(this).also { trackSelector = it }
        player = ExoPlayer.Builder(this).setTrackSelector(selector).build().apply {
            setMediaItem(MediaItem.fromUri(uri ?: Uri.EMPTY))
            prepare()
        }
    }

    fun getPlayer(): ExoPlayer? = player

    fun getTrackSelector(): DefaultTrackSelector? = trackSelector

    fun release() {
        player?.release()
        player = null
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }
}
