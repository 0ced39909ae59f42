package com.garreno.app.ui.main.exoplayer_video

import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.advanceBy
import com.garreno.app.showInTab
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.serveBinder
import com.garreno.app.ui.lesson.lesson_detail.ExoPlayerService
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import com.google.android.exoplayer2.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.io.File

/**
 * The lesson's video player over a minute of silence kept offline. Robolectric's audio track
 * takes the media at once, so the player runs to its end and the controls are tried from there.
 */
class ExoPlayerVideoFragmentTest : StubServerTest() {

    /** A 60 s, 8 kHz, 8-bit mono WAV file. */
    private fun minuteOfSilence(): File = File(RuntimeEnvironment.getApplication().filesDir, "aula.wav").apply {
        val data = ByteArray(8000 * 60) { 128.toByte() }
        java.io.DataOutputStream(outputStream()).use { out ->
            fun le(value: Int, bytes: Int) = repeat(bytes) { out.write((value shr (8 * it)) and 255) }
            out.writeBytes("RIFF"); le(36 + data.size, 4); out.writeBytes("WAVEfmt "); le(16, 4); le(1, 2); le(1, 2)
            le(8000, 4); le(8000, 4); le(1, 2); le(8, 2); out.writeBytes("data"); le(data.size, 4); out.write(data)
        }
    }

    private fun seen() = server.userState("seen", server.users()[0]).getAsJsonObject("11")?.get("percent_seen")?.asInt

    @Test
    fun theControlsSeekPauseAndChangeSpeedAndProgressReachesTheServer() {
        val activity = startApp()
        signIn()
        val lesson = server.product("1", server.users()[0])!!.getAsJsonArray("modules").flatMap { it.asJsonObject.getAsJsonArray("lessons") }
            .map { StubServer.gson.fromJson(it, Lesson::class.java) }.first { it.id == 11 }
        val file = minuteOfSilence()
        serveBinder(ExoPlayerService::class.java, Intent().putExtra("video_uri", file.path))
        val detail = activity.showInTab(LessonDetailFragment().apply {
            arguments = bundleOf("lesson" to lesson, "downloadItem" to DownloadItem(lesson_id = 11, download_status = 3, download_path = file.path))
        })
        val video = detail.childFragmentManager.findFragmentById(R.id.playerContainer) as ExoPlayerVideoFragment
        val controls = video.getViewBinding()!!
        waitUntil { advanceBy(100); video.player?.playbackState == Player.STATE_ENDED }
        assertEquals(View.VISIBLE, controls.forwardButton.visibility)

        // Play and pause go to the lesson's screen, which plays or pauses the player as the icon shows.
        do {
            controls.playPauseButton.performClick()
            val playing = shadowOf(controls.playPauseButton.drawable).createdFromResId == R.drawable.player_pause_button
            waitUntil { video.player?.playWhenReady == playing }
        } while (playing)
        // Each seek is read back at once from the player (its position stands for the pending seek).
        controls.rewindButton.performClick()
        controls.rewindButton.performClick()
        assertEquals(30_000L, video.player!!.currentPosition)
        controls.forwardButton.performClick()
        assertEquals(45_000L, video.player!!.currentPosition)
        controls.speedText.performClick()
        assertEquals("1.25x", controls.speedText.text.toString())
        assertEquals(1.25f, video.player!!.playbackParameters.speed)

        // Progress is saved in steps of ten percent; past 80 percent the lesson is completed once.
        val progress = ExoPlayerProgressListener(video)
        progress.onProgress(33_000)
        waitUntil { seen() == 50 }
        // The step's save and the completion go out together; the screen keeps the last answer.
        progress.onProgress(50_000)
        waitUntil { detail.viewModel.seenResult.value?.data?.percent_seen == 100 }
        assertEquals(80, video.savedIndex)

        // A reload prepares the media again in a new player.
        val before = video.player
        video.reloadMedia()
        assertNotSame(before, video.player)
        assertEquals(Player.STATE_BUFFERING, video.player!!.playbackState)
    }
}
