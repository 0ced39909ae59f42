package com.garreno.app.ui.stories.preview

import com.google.android.exoplayer2.PlaybackException
import app.logging.LogRegistry

/** The preview player's listener: its errors go to the log. */
internal class PlayerEventListener : ForwardingPlayerListener() {
    override fun onPlayerError(error: PlaybackException) {
        if (LogRegistry.getLoggerCount() > 0) LogRegistry.log("preview error: ${error.message}")
    }
}
