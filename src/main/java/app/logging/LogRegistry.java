package app.logging;

import utils.KoinUtils;

import java.util.ArrayList;

public abstract class LogRegistry {
    private static final KoinUtils broadcaster;
    private static final ArrayList loggerList;
    /**
     * Volatile so readers see a replaced array without locking; while it stays empty, log forwards
     * to no one.
     */
    static volatile KoinUtils[] loggerArray;

    static {
        KoinUtils[] koinUtilsArr = {};
        loggerList = new ArrayList();
        loggerArray = koinUtilsArr;
        broadcaster = new BroadcastLogger();
    }

    public static int getLoggerCount() {
        int size;
        // Counts the list under its own lock, not the array that log uses.
        synchronized (loggerList) {
            size = loggerList.size();
        }
        return size;
    }

    public static void log(String str, Object... objArr) {
        broadcaster.log(str, objArr);
    }
}
