package com.garreno.app.ui.lesson

import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.android.player.service.SongPlayerService
import com.garreno.app.ui.lesson.lesson_detail.ExoPlayerService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import androidx.core.os.bundleOf
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.showInTab
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.texts
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.garreno.app.ui.lesson.lesson_detail.html.HtmlLessonFragment
import com.garreno.app.ui.main.audio_player.AudioPlayerFragment
import com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.Lesson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.StubServer

class LessonDetailTest : StubServerTest() {

    /** The lesson as the product's list hands it to the screen. */
    private fun lesson(id: Int): Lesson = server.product("1", server.users()[0])!!.getAsJsonArray("modules")
        .flatMap { it.asJsonObject.getAsJsonArray("lessons") }.map { StubServer.gson.fromJson(it, Lesson::class.java) }.first { it.id == id }

    /** Robolectric hands a bound service's binder only when told which: the players' services. */
    private fun <S : android.app.Service> serve(service: Class<S>, intent: Intent = Intent()) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, service), Robolectric.buildService(service).create().get().onBind(intent))
    }

    private fun lessonDetail(lesson: Lesson) = LessonDetailFragment().apply { arguments = bundleOf("lesson" to lesson) }

    @Test
    fun aVideoLessonPlaysInItsContainerAndItsProgressReachesTheServer() {
        val activity = startApp()
        signIn()
        serve(ExoPlayerService::class.java, Intent().putExtra("video_uri", lesson(11).file))
        val detail = activity.showInTab(lessonDetail(lesson(11)))
        assertTrue(detail.childFragmentManager.findFragmentById(R.id.playerContainer) is ExoPlayerVideoFragment)
        assertTrue(detail.getBinding().root.texts().containsAll(listOf("Boas-vindas", "Vídeo - 3 min")))
        detail.saveProgress(50, 90, false)
        waitUntil { server.userState("seen", server.users()[0]).getAsJsonObject("11")?.get("percent_seen")?.asInt == 50 }
    }

    @Test
    fun eachTypeGetsItsPlayerAndALockedLessonNone() {
        signIn()
        serve(SongPlayerService::class.java)
        val audio = launch(lessonDetail(lesson(12)))
        assertTrue(audio.childFragmentManager.findFragmentById(R.id.playerContainer) is AudioPlayerFragment)

        val pdf = launch(lessonDetail(lesson(10)))
        val nav = attachNavController(pdf, R.navigation.nav_product, R.id.lessonDetailFragment)
        val button = pdf.childFragmentManager.findFragmentById(R.id.playerContainer) as HtmlLessonFragment
        button.requireView().findViewById<View>(R.id.lesson_button)!!.performClick()
        assertEquals(R.id.pdfReaderFragment, nav.currentDestination?.id)

        val locked = launch(lessonDetail(lesson(11).apply { action?.can_access = false }))
        assertEquals(View.VISIBLE, locked.getBinding().lockedButton.visibility)
        assertEquals(null, locked.childFragmentManager.findFragmentById(R.id.playerContainer))
    }
}
