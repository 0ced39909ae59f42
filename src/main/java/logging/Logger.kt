package logging

import app.logging.LogRegistry

/** The app's log under the names the stories screens use; messages go to LogRegistry's loggers. */
object Logger {
    fun loggerCount() = LogRegistry.getLoggerCount()

    fun treeCount() = loggerCount()

    fun debug(message: String) = LogRegistry.log(message)
}
