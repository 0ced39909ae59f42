/*
 * Robolectric tests for four custom views. Each view is built in code under the app theme and
 * driven by clicks or setters. The tests then check what reaches the listeners, which drawable
 * resource each image was created from (as Robolectric's shadows record it), and which spans the
 * text holds. The bottom-navigation test needs the stub HTTP server on port 8089 and polls until
 * the remote image has been applied.
 */
package com.garreno.app.utils.views

import com.garreno.app.AppTest
import android.text.Spanned
import android.text.style.URLSpan
import android.view.ContextThemeWrapper
import android.widget.ImageView
import org.robolectric.RuntimeEnvironment
import com.garreno.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ViewsTest : AppTest() {

    /**
     * AppTheme is wrapped over the Robolectric application, so the views are inflated with the
     * app's styles.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun commentInputSendsTrimmedTextAndNothingWhileLocked() {
        val input = CommentInput(context, null)
        val send = input.findViewById<ImageView>(R.id.sendButton)!!
        var sent: String? = null
        input.setOnSendListener { sent = it }

        // The spaces around the text still enable the button, but the listener receives the text
        // trimmed.
        input.text.setText("  olá  ")
        assertTrue(send.isEnabled)
        send.performClick()
        assertEquals("olá", sent)

        // Once locked, new text neither enables sending nor stays in the field, which reads back
        // empty.
        input.lock()
        input.text.setText("outro")
        assertFalse(send.isEnabled)
        assertEquals("", input.text.text.toString())
    }

    @Test
    fun ratingBarFillsStarsUpToTheTappedOne() {
        val bar = LessonRatingBar(context, null)
        var rated = 0
        bar.setOnRatingListener { rated = it }
        // Tapping the third star reports 3. Stars up to it show ic_star and the fourth shows
        // ic_star_disable.
        bar.findViewById<ImageView>(R.id.star3)!!.performClick()
        assertEquals(3, rated)
        fun star(id: Int) = shadowOf(bar.findViewById<ImageView>(id)!!.drawable).createdFromResId
        assertEquals(R.drawable.ic_star, star(R.id.star3))
        assertEquals(R.drawable.ic_star_disable, star(R.id.star4))
    }

    @Test
    fun bottomNavigationShowsSettingsWithoutPhotoAndTheRoundPhotoOtherwise() {
        // Port 8089 must match the URL loaded below. The server is stopped in finally so a failed
        // assertion does not leave the port taken.
        val server = stubs.StubServer().start()
        try {
            val navigation = CustomBottomNavigation(context, null).apply { inflateMenu(R.menu.bottom_navigation) }
            val item = navigation.menu.findItem(R.id.navigation_user_detail)
            // An empty URL leaves the settings icon in place of a photo.
            navigation.loadProfileImage("")
            assertEquals(R.drawable.ic_settings, shadowOf(item.icon).createdFromResId)
            navigation.loadProfileImage("http://localhost:8089/files/images/user.png")
            // The image arrives asynchronously, so the test waits for the icon to change type
            // before checking that it is circular.
            com.garreno.app.waitUntil { item.icon is androidx.core.graphics.drawable.RoundedBitmapDrawable }
            assertTrue((item.icon as androidx.core.graphics.drawable.RoundedBitmapDrawable).isCircular)
        } finally {
            server.stop()
        }
    }

    @Test
    fun htmlTextKeepsMarkupLinksBesideDetectedOnes() {
        val view = HtmlTextView(context, null)
        // Both the anchor's href and the bare URL must end up as URLSpans, while the tags are
        // stripped from the visible text.
        view.text = "<p><a href=\"https://garreno.test/aula\">aula</a> e https://garreno.test/curso</p>"
        val text = view.text as Spanned
        assertEquals("aula e https://garreno.test/curso", text.toString())
        val urls = text.getSpans(0, text.length, URLSpan::class.java).map { it.url }.toSet()
        assertEquals(setOf("https://garreno.test/aula", "https://garreno.test/curso"), urls)
    }
}
