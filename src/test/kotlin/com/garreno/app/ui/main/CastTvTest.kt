/*
 * Checks pairing with a TV by code, and sending lessons to a paired TV, against the stub server. A
 * fresh server before each test means the seeded TV starts unpaired every time. The first test
 * drives the code screen directly. A rejected code shows an error and hides the loading layout. An
 * accepted code is saved in session storage, returns the lesson through the cast-TV fragment
 * result and leaves the screen. The second test goes through the video player's extra action
 * button. The first send opens the code screen inside the main fragment, and later sends reach the
 * TV without it.
 */
package com.garreno.app.ui.main

import androidx.core.os.bundleOf
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.attachNavController
import com.garreno.app.await
import com.garreno.app.launch
import com.garreno.app.texts
import com.garreno.app.repository.AccountRepository
import com.garreno.app.ui.main.cast_tv.CastTVFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.LoginRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import android.content.Intent
import android.view.View
import com.garreno.app.serveBinder
import com.garreno.app.showInTab
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.mainFragment
import com.garreno.app.ui.lesson.lesson_detail.ExoPlayerService
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
import org.junit.Test
import org.koin.core.context.GlobalContext
import session.SessionStorage

class CastTvTest : StubServerTest() {

    /** Each test starts from the seed: a TV pairs once. */
    @org.junit.Before
    fun freshServer() {
        // The old server is stopped before a new one is started and assigned to the shared server
        // field that every helper reads.
        server.stop()
        server = stubs.StubServer().start()
    }

    @Test
    fun aGoodCodeIsSavedAndReturnedABadOneIsRefused() {
        val koin = GlobalContext.get()
        koin.get<AccountRepository>().login(LoginRequest("ana@garreno.test", "segredo123")).await()
        val fragment = launch(CastTVFragment().apply { arguments = bundleOf("lesson" to Lesson(id = 11)) })
        val nav = attachNavController(fragment, R.navigation.nav_main)
        var returned: Lesson? = null
        // Listens on the parent fragment manager with the fragment as lifecycle owner, and keeps
        // the last lesson returned.
        fragment.parentFragmentManager.setFragmentResultListener("request_key_cast_tv", fragment) { _, bundle ->
            @Suppress("DEPRECATION")
            returned = bundle.getParcelable("lesson")
        }

        fragment.binding.codeEdt.setText("XYZ999")
        fragment.binding.submitButton.performClick()
        val window = fragment.requireActivity().window.decorView
        // The error text is searched in the whole window, not only in the fragment's views.
        waitUntil { window.texts().contains("Código inválido") }
        assertEquals(android.view.View.GONE, fragment.binding.loadingPlayerLayout.visibility)

        fragment.binding.codeEdt.setText("abc123")
        fragment.binding.submitButton.performClick()
        // An accepted code leaves the screen. With nothing left on this controller's back stack,
        // its current destination becomes null.
        waitUntil { nav.currentDestination == null }
        assertEquals("abc123", koin.get<SessionStorage>().get(String::class.java, "cast_code"))
        assertEquals(11, returned?.id)
        // The first TV in the server state must now record a pairing with value 1.
        assertEquals(1, server.state.getAsJsonArray("tvs")[0].asJsonObject["paired_with"].asInt)
    }

    @Test
    fun theLessonPlayersTvActionPairsOnceThenSendsEachLesson() {
        val activity = startApp()
        signIn()
        serveBinder(ExoPlayerService::class.java, Intent().putExtra("video_uri", "/offline/aula.wav"))
        // Shows a new lesson detail in a tab for each send and taps its player's extra action
        // button.
        fun sendToTv(lesson: Lesson) {
            val detail = activity.showInTab(LessonDetailFragment().apply { arguments = bundleOf("lesson" to lesson) })
            (detail.childFragmentManager.findFragmentById(R.id.playerContainer) as ExoPlayerVideoFragment).requireView().findViewById<View>(R.id.extraActionButton)!!.performClick()
        }
        // Reads lesson_id from the first TV's playing object, or null when playing is missing or
        // JSON null.
        val playing = { server.state.getAsJsonArray("tvs")[0].asJsonObject["playing"]?.takeIf { !it.isJsonNull }?.asJsonObject?.get("lesson_id")?.asInt }
        val lesson = Lesson(id = 11, name = "Boas-vindas", type = "VIDEO", file = "/offline/aula.wav")

        sendToTv(lesson)
        var pairing: CastTVFragment? = null
        // The assignment inside the wait keeps the last selected fragment, and polling stops once
        // it is the code screen with its view created.
        waitUntil { pairing = activity.mainFragment()!!.getSelectedFragment() as? CastTVFragment; pairing?.view != null }
        pairing!!.binding.codeEdt.setText("abc123")
        pairing!!.binding.submitButton.performClick()
        waitUntil { playing() == 11 }

        // The same lesson under id 14 reaches the TV directly, and the code screen does not open.
        sendToTv(lesson.copy(id = 14))
        waitUntil { playing() == 14 }
        assertFalse(activity.mainFragment()!!.getSelectedFragment() is CastTVFragment)
    }
}
