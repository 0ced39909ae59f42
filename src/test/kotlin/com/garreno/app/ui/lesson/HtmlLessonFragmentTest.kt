/*
 * Checks that the HTML lesson's button is forwarded to its parent through VideoPlaybackController.
 * The nested Parent fragment implements the controller and counts calls. The HTML lesson is added
 * as its child in the authHost container, and one click must bring the count to one.
 */
package com.garreno.app.ui.lesson

import android.view.View
import androidx.fragment.app.Fragment
import com.garreno.app.AppTest
import com.garreno.app.R
import com.garreno.app.launch
import com.garreno.app.ui.lesson.lesson_detail.html.HtmlLessonFragment
import lessondetail.VideoPlaybackController
import org.junit.Assert.assertEquals
import org.junit.Test

class HtmlLessonFragmentTest : AppTest() {

    /** A lesson screen as the HTML lesson sees it: the parent that hears its button. */
    class Parent : Fragment(R.layout.auth_fragment), VideoPlaybackController {
        /**
         * Counts onLessonAction calls received from the child.
         */
        var actions = 0
        override fun onLessonAction() {
            actions++
        }
    }

    @Test
    fun theButtonReachesTheParentsLessonAction() {
        val parent = launch(Parent())
        val html = HtmlLessonFragment()
        // commitNow attaches the child synchronously, so requireView succeeds on the next line.
        parent.childFragmentManager.beginTransaction().add(R.id.authHost, html).commitNow()
        html.requireView().findViewById<View>(R.id.lesson_button)!!.performClick()
        assertEquals(1, parent.actions)
    }
}
