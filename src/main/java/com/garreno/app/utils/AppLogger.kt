package com.garreno.app.utils

import app.logging.LogRegistry

/** The app's log, as LogRegistry keeps it. */
object AppLogger {
    fun loggerCount() = LogRegistry.getLoggerCount()

    fun log(message: String) = LogRegistry.log(message)
}
