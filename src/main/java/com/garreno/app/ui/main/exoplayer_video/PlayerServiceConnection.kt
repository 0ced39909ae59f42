/*
 * Binds ExoPlayerVideoFragment to ExoPlayerService: on connect it stores the service, marks it
 * bound and starts the fragment's setup; on disconnect it clears both.
 */
package com.garreno.app.ui.main.exoplayer_video

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.garreno.app.ui.lesson.lesson_detail.ExoPlayerService

/** The video fragment's connection to ExoPlayerService: once bound, the fragment takes its player. */
class PlayerServiceConnection(private val fragment: ExoPlayerVideoFragment) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        // Throws if the binder is not ExoPlayerService's PlayerBinder.
        fragment.exoPlayerService = (binder as ExoPlayerService.PlayerBinder).service
        fragment.serviceBound = true
        // Called only after the service and the flag are set.
        fragment.onServiceReady()
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        fragment.serviceBound = false
        fragment.exoPlayerService = null
    }
}
