/*
 * Handles opened OneSignal notifications, with one handler for signed-out use and one for a
 * signed-in user. Each only writes a log line, and only when LogRegistry reports at least one
 * logger.
 */
package callbacks

import app.logging.LogRegistry
import com.garreno.persistence.model.User
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal

/** Opened notifications while signed out. */
class OneSignalLogoutHandler : OneSignal.OSNotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        if (LogRegistry.getLoggerCount() > 0) LogRegistry.log("notification opened, signed out")
    }
}

/** Opened notifications of the signed-in user. */
class OneSignalUserHandler(private val user: User) : OneSignal.OSNotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenedResult?) {
        if (LogRegistry.getLoggerCount() > 0) LogRegistry.log("notification opened for ${user.id}")
    }
}
