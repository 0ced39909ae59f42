package com.garreno.app.ui.main.community.live

import android.content.Context
import android.view.OrientationEventListener

/** While the live shows, the orientation it asked for stays on the activity. */
class LiveOrientationListener(private val fragment: LiveFragment, context: Context) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        val requested = fragment.getRequestedOrientation() ?: return
        fragment.activity?.takeIf { it.requestedOrientation != requested }?.requestedOrientation = requested
    }
}
