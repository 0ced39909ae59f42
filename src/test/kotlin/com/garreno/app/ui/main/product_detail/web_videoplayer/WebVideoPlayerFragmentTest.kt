/*
 * This test loads a URL from the fragment's arguments into its WebView and checks it through
 * Robolectric's WebView shadow. It then presses play, which must run a script calling play() and
 * hide the button. Finally it switches to another URL and enters picture-in-picture, after which
 * the reload button is hidden.
 */
package com.garreno.app.ui.main.product_detail.web_videoplayer

import com.garreno.app.AppTest
import android.os.Bundle
import android.view.View
import com.garreno.app.R
import com.garreno.app.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WebVideoPlayerFragmentTest : AppTest() {

    @Test
    fun loadsTheUrlArgumentPlaysAndSwitchesUrl() {
        val fragment = launch(WebVideoPlayerFragment().apply {
            arguments = Bundle().apply { putString("url_param", "http://localhost:8089/video/1") }
        })
        // The shadow records the last loaded URL and the last evaluated script, so later
        // assertions read what the fragment most recently asked for.
        val web = shadowOf(fragment.webView!!)
        assertEquals("http://localhost:8089/video/1", web.lastLoadedUrl)

        fragment.requireView().findViewById<View>(R.id.playButton)!!.performClick()
        assertTrue(web.lastEvaluatedJavascript.contains("play()"))
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.playButton)!!.visibility)

        fragment.setActionUrl("http://localhost:8089/video/2")
        assertEquals("http://localhost:8089/video/2", web.lastLoadedUrl)
        fragment.onPipEnter()
        assertEquals(View.GONE, fragment.requireView().findViewById<View>(R.id.reloadButton)!!.visibility)
    }
}
