/*
 * Routes static log calls through one BroadcastLogger to every logger in the volatile loggerArray,
 * which starts empty, so those calls reach no logger until another array is assigned;
 * getLoggerCount reads loggerList's size under its lock.
 */
package app.logging;

import java.util.ArrayList;

public abstract class LogRegistry {
    private static final Logger broadcaster;
    private static final ArrayList loggerList;
    static volatile Logger[] loggerArray;

    static {
        loggerList = new ArrayList();
        loggerArray = new Logger[0];
        broadcaster = new BroadcastLogger();
    }

    public static int getLoggerCount() {
        synchronized (loggerList) {
            return loggerList.size();
        }
    }

    public static void log(String message, Object... args) {
        broadcaster.log(message, args);
    }
}
