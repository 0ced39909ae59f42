/*
 * Runs the audio player fragment against a real SongPlayerService that Robolectric builds and that
 * binds through the shadow application. The test checks that the song passed in the fragment's
 * arguments reaches the service. It checks that only user-driven seek bar changes move the player,
 * and that a stop-if-deleted command stops playback only for the matching song.
 */
package com.garreno.app.ui.main.audio_player

import com.garreno.app.StubServerTest
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.SeekBar
import com.android.player.service.SongPlayerService
import com.garreno.app.R
import com.garreno.app.launch
import com.garreno.persistence.model.ASong
import com.garreno.persistence.model.DownloadItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

class AudioPlayerFragmentTest : StubServerTest() {

    @Test
    fun playsSeeksByUserOnlyAndStopsWhenItsDownloadIsDeleted() {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(SongPlayerService::class.java).create().get()
        // Registering this service's binder makes the fragment's bindService call connect to the
        // same instance, so the test can inspect its song and player directly.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SongPlayerService::class.java), service.onBind(null)
        )
        // The download points at a file the stub server serves, and toSong turns it into the ASong
        // the fragment reads from its arguments under the class name key.
        val download = DownloadItem(lesson_id = 20, lesson_name = "Podcast", download_path = "http://localhost:8089/files/audio/aula.wav")
        val fragment = launch(AudioPlayerFragment().apply {
            arguments = Bundle().apply { putParcelable(ASong::class.java.name, download.toSong()) }
        })
        assertEquals("Podcast", service.song?.title)

        val seekBar = fragment.requireView().findViewById<SeekBar>(R.id.seekBar)!!
        // The last argument is fromUser: this change of 1500 comes from the user and seeks the
        // player.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 1500, true)
        assertEquals(1500L, service.player!!.currentPosition)
        // A change of 200 that did not come from the user must leave the position at 1500.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 200, false)
        assertEquals(1500L, service.player!!.currentPosition)

        fun deleted(song: ASong) = Intent("action_stop_if_deleted").putExtra(ASong::class.java.name, song)
        // A deleted song with id 21, unlike the download's 20, leaves the player running.
        service.onStartCommand(deleted(ASong(21, "Outra", null, null)), 0, 1)
        assertNotNull(service.player)
        // The download's own song arrives with a new start id and clears the player to null.
        service.onStartCommand(deleted(download.toSong()), 0, 2)
        assertNull(service.player)
    }
}
