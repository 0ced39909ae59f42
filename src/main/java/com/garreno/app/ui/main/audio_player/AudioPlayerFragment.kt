/*
 * Binds to SongPlayerService when the fragment is created and unbinds when it is destroyed. Once
 * connected, it plays the song from the arguments and starts a half-second refresh of the
 * controls. The play button and seeking reach the player only while a service is connected, so
 * taps made before the connection do nothing. Refreshes stop when the view is destroyed or when no
 * player is found.
 */
package com.garreno.app.ui.main.audio_player

import extensions.parcelable
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.android.player.service.SongPlayerService
import com.garreno.app.R
import com.garreno.app.databinding.AudioPlayerFragmentBinding
import com.garreno.persistence.model.ASong
import extensions.MediaUtils

/**
 * Plays an audio lesson (argument: an ASong under its class name) through SongPlayerService, with
 * a play/pause button and a seek bar that follows the position.
 */
class AudioPlayerFragment : Fragment() {

    private var binding: AudioPlayerFragmentBinding? = null
    private val handler = Handler(Looper.getMainLooper())
    var service: SongPlayerService? = null
        private set

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = (binder as SongPlayerService.SongBinder).service
            // With no song argument, the service is only bound and nothing plays.
            song()?.let { service?.play(it) }
            handler.post(::showPosition)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // After a disconnect, seekTo and the play button find no player, and the next refresh
            // returns without posting another.
            service = null
        }
    }

    private fun song(): ASong? = arguments?.parcelable(ASong::class.java.name)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The service is bound on the activity, so the connection lasts through view recreation
        // until onDestroy. BIND_AUTO_CREATE creates the service if needed.
        requireActivity().bindService(Intent(requireContext(), SongPlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AudioPlayerFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val song = song()
        binding!!.title.text = song?.title
        song?.cover?.let { MediaUtils.loadImage(binding!!.cover, it, placeholder = R.drawable.ic_audio_placeholder) }
        binding!!.seekBar.setOnSeekBarChangeListener(AudioPlayerSeekListener(this))
        binding!!.playPauseButton.setOnClickListener {
            service?.player?.let { player -> if (player.isPlaying) player.pause() else player.play() }
            showPosition()
        }
    }

    override fun onDestroyView() {
        // Drops pending refreshes so none runs after the binding is cleared.
        handler.removeCallbacksAndMessages(null)
        binding = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        requireActivity().unbindService(connection)
        super.onDestroy()
    }

    /**
     * Ignored while no service is connected.
     */
    fun seekTo(position: Long) {
        service?.player?.seekTo(position)
    }

    /** Keeps the seek bar, the time and the button in step with the player, twice a second. */
    private fun showPosition() {
        val player = service?.player ?: return
        binding?.let {
            // A negative duration is clamped to 0, which gives an empty bar.
            it.seekBar.max = player.duration.coerceAtLeast(0).toInt()
            it.seekBar.progress = player.currentPosition.toInt()
            // Minutes and seconds from milliseconds: for example, 125000 gives 125000 / 60000 = 2
            // and 125000 / 1000 % 60 = 5, shown as "2:05".
            it.position.text = "%d:%02d".format(player.currentPosition / 60000, player.currentPosition / 1000 % 60)
            it.playPauseButton.setImageResource(if (player.isPlaying) R.drawable.player_pause_button else R.drawable.player_play_button)
        }
        // Reposts itself every 500 ms; only a missing player or onDestroyView ends the chain.
        handler.postDelayed(::showPosition, 500)
    }
}
