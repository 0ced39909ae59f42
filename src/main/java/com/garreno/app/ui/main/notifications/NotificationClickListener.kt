package com.garreno.app.ui.main.notifications

import com.garreno.persistence.model.Notification

/** What the notifications list tells its screen: a notification was tapped. */
interface NotificationClickListener {
    fun openNotification(item: Notification)
}
