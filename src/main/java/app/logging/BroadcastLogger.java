package app.logging;

import utils.KoinUtils;

final class BroadcastLogger extends KoinUtils {
    @Override
    public final void log(String str, Object... objArr) {
        // The array is read once per call, so a concurrent swap does not affect this loop.
        for (KoinUtils logger : LogRegistry.loggerArray) {
            logger.log(str, objArr);
        }
    }
}
