/*
 * Checks the notifications screen against the stub server. It must list the user's two
 * notifications in order, mark only the first one read on the server, and show the notification
 * permission prompt. Tapping a notification must open its link as an ACTION_VIEW intent.
 */
package com.garreno.app.ui.main

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.showInTab
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.texts
import com.garreno.app.ui.main.notifications.NotificationsFragment
import com.garreno.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NotificationsTest : StubServerTest() {

    @Test
    fun theUsersNotificationsAreListedMarkedReadAndOpened() {
        val activity = startApp()
        signIn()
        val screen = activity.showInTab(NotificationsFragment())
        val list = screen.requireView().findViewById<RecyclerView>(R.id.recycler)!!
        waitUntil { list.texts() == listOf("Nova aula disponível", "Podcast já está no ar.") }
        // Only the first stored notification becomes read; the second stays unread.
        waitUntil { server.state.getAsJsonArray("notifications")[0].asJsonObject["read"].asBoolean }
        assertEquals(false, server.state.getAsJsonArray("notifications")[1].asJsonObject["read"].asBoolean)
        // The tabs are on top, so the permission prompt shows.
        assertTrue(activity.window.decorView.texts().contains("Aceite a permissão para receber notificações"))

        list.getChildAt(0).performClick()
        // shadowOf returns the intent the tap started without launching anything, so its action
        // and data can be compared as one pair.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://garreno.test/cursos/501", opened.action to opened.dataString)
    }
}
