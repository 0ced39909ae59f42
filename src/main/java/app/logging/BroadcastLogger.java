/*
 * Forwards each log call, unchanged, to every logger in LogRegistry's current loggerArray.
 */
package app.logging;

final class BroadcastLogger extends Logger {
    @Override
    public final void log(String message, Object... args) {
        for (Logger logger : LogRegistry.loggerArray) {
            logger.log(message, args);
        }
    }
}
