package com.garreno.app.ui.stories.preview

import com.google.android.exoplayer2.PlaybackException
import logging.Logger

/** The preview player's listener: its errors go to the log. */
internal class PlayerEventListener : ForwardingPlayerListener() {
    override fun onPlayerError(error: PlaybackException) {
        if (Logger.loggerCount() > 0) Logger.debug("preview error: ${error.message}")
    }
}
