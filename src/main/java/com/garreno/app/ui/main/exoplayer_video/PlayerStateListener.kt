package com.garreno.app.ui.main.exoplayer_video

import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * The video fragment's player listener: states and the play/pause icon go to the fragment; a
 * "Reload" error prepares the media again, any other error goes to the screen around the player.
 */
class PlayerStateListener(private val fragment: ExoPlayerVideoFragment) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) = fragment.onPlaybackStateChanged(playbackState)

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) fragment.showPauseIcon() else fragment.showPlayIcon()
    }

    override fun onPlayerError(error: PlaybackException) {
        if (error.cause?.message == "Reload") fragment.onServiceReady() else fragment.mediaInterface?.onPlayerError()
    }
}
