package o4

import com.garreno.persistence.model.Notification

/** What the notifications list tells its screen: a notification was tapped. */
interface PlayerEventListener {
    fun openNotification(item: Notification)
}
