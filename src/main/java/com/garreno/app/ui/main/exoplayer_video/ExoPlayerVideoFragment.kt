/*
 * Plays one video in a fragment, using a player that comes from a bound ExoPlayerService and
 * showing a loading layout until the player is ready. Arguments are read in onCreate, which then
 * binds the service. Once the service is ready, onServiceReady prepares the service's player and
 * passes it to startPlayback. startPlayback attaches the player to the view, installs listeners
 * through setupPlayer and arms a load timeout. The first STATE_READY in onPlaybackStateChanged
 * cancels that timeout, reveals the controls and seeks to the resume position. onStop reports
 * progress to the parent and removes the listeners, and onResume installs them again. Callbacks
 * reach the parent fragment only when it implements the matching interfaces.
 */
package com.garreno.app.ui.main.exoplayer_video

import com.garreno.app.R
import com.garreno.app.ui.lesson.lesson_detail.ExoPlayerVideoInterface
import lessondetail.VideoPlaybackController as MediaInterface
import config.PlaybackTimeouts
import com.garreno.app.databinding.LoadingLayoutBinding
import com.garreno.app.databinding.PlayerControlsBinding
import extensions.FileExtensions
import app.logging.LogRegistry
import extensions.MediaUtils
import playback.PositionPoller

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.lesson.lesson_detail.ExoPlayerService
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Post
import com.garreno.persistence.model.User
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.StyledPlayerView as PlayerView
import com.google.gson.Gson

import kotlin.math.roundToInt

/**
 * The host for callbacks is parentFragment, not the activity, so this fragment has to be added as
 * a child fragment for play, pause, progress and quality callbacks to reach anyone.
 */
class ExoPlayerVideoFragment : Fragment() {

    companion object {
        const val INITIAL_INDEX: Int = 0
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so the many !! accesses below assume the
     * view currently exists.
     */
    private var viewBinding: LoadingLayoutBinding? = null
    private var layoutBinding: PlayerControlsBinding? = null
    /**
     * Holds the pending load-timeout callback; releasePlayer and the first STATE_READY both clear
     * it.
     */
    private val delayHandler = Handler(Looper.getMainLooper())
    /**
     * Cleared together with delayHandler in releasePlayer.
     */
    private val uiHandler = Handler(Looper.getMainLooper())
    //region fields
    var mediaInterface: MediaInterface? = null
        private set
    var videoInterface: ExoPlayerVideoInterface? = null
        private set
    /**
     * Read from the arguments in onCreate and sent to the service as a string, so a missing Uri is
     * sent as the text "null" by Kotlin's nullable toString.
     */
    internal var mediaUri: Uri? = null
    var post: Post? = null
        private set
    var lesson: Lesson? = null
        private set
    private var user: User? = null
    /**
     * Comes from "arg.watermark" and gates every place the watermark can become visible.
     */
    private var showWatermark = false
    var player: ExoPlayer? = null
        private set
    private var playbackSpeed = 1f
    internal var trackSelector: DefaultTrackSelector? = null
    /**
     * Mirrors the play/pause icon: showPlayIcon sets it and showPauseIcon clears it, and
     * togglePlayPause reads it to choose the next action.
     */
    private var paused = false
    /**
     * Becomes true on the first STATE_READY of a prepared player and is reset in onServiceReady;
     * it stops the timeout from firing and the resume seek from repeating.
     */
    private var playbackStarted: Boolean = false
    private var controllerListener: PlayerView.ControllerVisibilityListener? = null
    private var playerListener: PlayerStateListener? = null
    private var positionPoller: PositionPoller? = null
    /**
     * Resume point in milliseconds, taken from "arg.position".
     */
    private var startPosition: Long = 0L
    private var loadStartTime: Long = System.currentTimeMillis()
    /**
     * Saved by pausePlayback and applied to the next player in startPlayback, so a paused video
     * stays paused when its player is handed over again.
     */
    private var playWhenReady: Boolean = true
    private val serviceConnection: PlayerServiceConnection = PlayerServiceConnection(this)
    internal var exoPlayerService: ExoPlayerService? = null
    /**
     * Checked before unbinding in onDestroy and before reusing an existing player in
     * onViewCreated.
     */
    internal var serviceBound = false
    var isReloadRequested: Boolean = false
        private set
    var savedIndex: Int = 0
    //endregion

    //region public
    /**
     * Detaches the player listeners and clears pending callbacks in a single place.
     */
    private fun releasePlayer() {
        // Only the listeners, the poller and the handler callbacks are removed here; the ExoPlayer
        // itself is left to the service. Each field is nulled because setupPlayer recreates only
        // the ones that are null.
        playerListener?.let { listener ->
            player?.removeListener(listener)
            playerListener = null
        }
        viewBinding!!.playerView.setControllerVisibilityListener(null as PlayerView.ControllerVisibilityListener?)
        controllerListener = null
        positionPoller?.release()
        positionPoller = null
        delayHandler.removeCallbacksAndMessages(null)
        uiHandler.removeCallbacksAndMessages(null)
    }

    private fun setupPlayer() {
        // Does nothing until a player exists, so onResume before the service is ready has no
        // effect and startPlayback calls this again later.
        val playerInstance = player ?: return
        if (positionPoller == null) {
            // Polls the player's position every 5000 ms and reports it to an
            // ExoPlayerProgressListener bound to this fragment.
            positionPoller = PositionPoller(
                playerInstance,
                ExoPlayerProgressListener(this),
                5000L
            )
        }
        if (controllerListener == null) {
            // The watermark is shown while the controller is hidden
            controllerListener = PlayerView.ControllerVisibilityListener { visibility ->
                try {
                    viewBinding!!.watermark.root.visibility =
                        if (visibility != View.VISIBLE && showWatermark) View.VISIBLE else View.GONE
                } catch (e: Exception) {
                }
            }
            viewBinding!!.playerView.setControllerVisibilityListener(controllerListener)
        }
        if (playerListener == null) {
            // The quality label appears only when more than one handled video format exists; with
            // no mapped tracks yet the list is empty and the label stays hidden.
            layoutBinding?.qualityText?.visibility =
                if (getAvailableTrackFormats().size > 1) View.VISIBLE else View.GONE
            PlayerStateListener(this).also { listener ->
                playerListener = listener
                player?.addListener(listener)
            }
        }
    }

    fun hideOverlays() {
        viewBinding!!.playerView.hideController()
        viewBinding!!.watermark.root.visibility = View.GONE
    }

    fun pausePlayback() {
        // Remembers the current playWhenReady before pausing, or true when there is no player, so
        // startPlayback can restore it.
        playWhenReady = player?.playWhenReady ?: true
        player?.pause()
    }

    fun onServiceReady() {
        // Old listeners are detached before a new player is taken, so none stays attached to a
        // player the service replaced.
        releasePlayer()
        playbackStarted = false
        exoPlayerService?.preparePlayer()
        trackSelector = exoPlayerService?.getTrackSelector()
        startPlayback(exoPlayerService?.getPlayer())
    }

    fun startPlayback(receivedPlayer: ExoPlayer?) {
        if (null == receivedPlayer) return
        try {
            loadStartTime = System.currentTimeMillis()
            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("uri = $mediaUri")
            }
            // The extension is only logged and does not affect playback.
            val extension = FileExtensions.getExtension(mediaUri.toString())
            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("uri ext = $extension")
            }
            player = receivedPlayer
            viewBinding!!.playerView.player = player
            viewBinding!!.playerView.hideController()
            player?.playWhenReady = playWhenReady
            setupPlayer()
            // Replays the current state at once, because the player may already be READY or ENDED
            // before the listener was added and no change event would arrive.
            onPlaybackStateChanged(player?.playbackState ?: Player.STATE_IDLE)
            // If STATE_READY has not been seen by the time PlaybackTimeouts.loadTimeout() expires,
            // onLoadTimeout reports an error through the state listener.
            delayHandler.postDelayed(
                { onLoadTimeout() },
                PlaybackTimeouts.loadTimeout()
            )
        } catch (e: Exception) {
        }
    }

    fun onPlaybackStateChanged(state: Int) {
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("Fragment: state:" + state + "    -   playWhenReady: " + player?.playWhenReady)
        }
        when (state) {
            Player.STATE_IDLE -> layoutBinding?.stateIcon?.setImageResource(R.drawable.ic_baseline_replay_logo)
            // During buffering the state icon is cleared by using resource 0.
            Player.STATE_BUFFERING -> layoutBinding?.stateIcon?.setImageResource(0)
            Player.STATE_ENDED -> {
                layoutBinding?.stateIcon?.setImageResource(R.drawable.ic_baseline_replay_logo)
                mediaInterface?.onPlaybackEnded()
            }
            Player.STATE_READY -> {
                layoutBinding?.stateIcon?.setImageResource(R.drawable.ic_baseline_replay_logo)
                viewBinding!!.loadingPlayerLayout.visibility = View.GONE
                viewBinding!!.playerView.visibility = View.VISIBLE
                // isInPictureInPictureMode exists only on API 24 and above; the short-circuit
                // skips the call on older devices, which always show the controller.
                if (Build.VERSION.SDK_INT < 24 || !requireActivity().isInPictureInPictureMode) {
                    viewBinding!!.playerView.showController()
                }
                layoutBinding?.forwardButton?.visibility = View.VISIBLE
                layoutBinding?.speedText?.visibility = View.VISIBLE
                layoutBinding?.optionsButton?.visibility = View.VISIBLE
                layoutBinding?.extraActionButton?.visibility =
                    if ((requireActivity() as MainActivity).isExtraActionEnabled()) View.VISIBLE else View.GONE
                layoutBinding?.fullscreenButton?.visibility =
                    if (parentFragment is LessonDetailFragment && user != null) View.VISIBLE else View.GONE
                // This block runs once per prepared player: it cancels the timeout and does the
                // single resume seek.
                if (!playbackStarted) {
                    delayHandler.removeCallbacksAndMessages(null)
                    playbackStarted = true
                    val loadingTimeInSecs =
                        (System.currentTimeMillis() - loadStartTime) / 1000f
                    if (LogRegistry.getLoggerCount() > 0) {
                        LogRegistry.log("time to load = $loadingTimeInSecs")
                    }
                    // The seek happens only with more than 15 s left. Example: a duration of
                    // 600000 with a start of 590000 gives 10000 left, so there is no seek; a start
                    // of 120000 gives 480000 left, so it seeks. An unset, negative duration also
                    // yields no seek.
                    val positionLeft = (player?.duration ?: 0L) - startPosition
                    if (LogRegistry.getLoggerCount() > 0) {
                        LogRegistry.log("position Start = $startPosition")
                    }
                    if (startPosition > 0 && positionLeft > 15000) player?.seekTo(
                        startPosition
                    )
                }
            }
            else -> layoutBinding?.stateIcon?.setImageResource(R.drawable.ic_baseline_replay_logo)
        }
    }

    /**
     * -1 selects automatic quality; any other value indexes the list from
     * getAvailableTrackFormats, and an index out of range throws and is swallowed below.
     */
    fun setVideoQuality(i: Int) {
        try {
            if (i == -1) {
                trackSelector?.let { selector ->
                    selector.setParameters(
                        selector.getParameters()
                            .buildUpon()
                            .clearVideoSizeConstraints()
                    )
                    layoutBinding?.qualityText?.text = "AUTO"
                }
                return
            }
            val trackFormats = getAvailableTrackFormats()
            val selectedTrack = trackFormats.get(i)
            // Max and min are set to the same width and height, which pins selection to that one
            // size. The label uses the track height: a 1280x720 format shows "720p".
            val w = selectedTrack.height
            val h = selectedTrack.width
            trackSelector?.let { selector ->
                selector.setParameters(
                    selector.getParameters()
                        .buildUpon()
                        .setMaxVideoSize(h, w)
                        .setMinVideoSize(h, w)
                )
                layoutBinding?.qualityText?.text = "${w}p"
            }
        } catch (e: Exception) {
        }
    }

    fun reloadMedia() {
        // A reload is triggered by feeding a synthetic error into the state listener's error path,
        // the same route the load timeout uses.
        playerListener?.onPlayerError(
            ExoPlaybackException.createForUnexpected(
                RuntimeException("Reload"),
                0
            )
        )
    }

    /**
     * Shows the document number, or the email when that number is null or empty; the watermark
     * root is visible only with both a user and showWatermark.
     */
    fun bindUserWatermark() {
        viewBinding!!.watermark.licenseText.text = "Licenciado para"
        viewBinding!!.watermark.nameText.text = user?.name
        viewBinding!!.watermark.documentText.text =
            if (user?.doc_number.isNullOrEmpty()) user?.email else user?.doc_number
        viewBinding!!.watermark.root.visibility =
            if (user != null && showWatermark) View.VISIBLE else View.GONE
    }

    //endregion
    //region override
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each interface is taken from the parent independently, so a parent can provide either,
        // both or neither.
        if (parentFragment is MediaInterface) {
            mediaInterface = parentFragment as MediaInterface
        }
        if (parentFragment is ExoPlayerVideoInterface) {
            videoInterface = parentFragment as ExoPlayerVideoInterface
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP: watermark text is 10sp in landscape and 8sp
        // otherwise.
        val textSize = if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 10f else 8f
        viewBinding!!.watermark.licenseText.setTextSize(2, textSize)
        viewBinding!!.watermark.nameText.setTextSize(2, textSize)
        viewBinding!!.watermark.documentText.setTextSize(2, textSize)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 33 and above the typed getParcelable is used; older versions use the untyped call
        // with a safe cast, so a wrong type becomes null. The keys are the class names.
        arguments?.let { args ->
            mediaUri =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getParcelable(Uri::class.java.name, Uri::class.java)
                else args.getParcelable<Parcelable>(Uri::class.java.name) as? Uri
            user =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getParcelable(User::class.java.name, User::class.java)
                else args.getParcelable<Parcelable>(User::class.java.name) as? User
            showWatermark = args.getBoolean("arg.watermark", false)
            startPosition = args.getLong("arg.position", 0L)
            lesson =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getParcelable(Lesson::class.java.name, Lesson::class.java)
                else args.getParcelable<Parcelable>(Lesson::class.java.name) as? Lesson
            post =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) args.getParcelable(Post::class.java.name, Post::class.java)
                else args.getParcelable<Parcelable>(Post::class.java.name) as? Post
        }
        // Binding goes through the activity with BIND_AUTO_CREATE, which creates the service if
        // needed; the matching unbind in onDestroy also uses the activity.
        val serviceIntent = Intent(requireContext(), ExoPlayerService::class.java).apply {
            putExtra("video_uri", mediaUri.toString())
        }
        requireActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = LoadingLayoutBinding.inflate(inflater, container, false)
        // The controls layout is found inside the inflated root by R.id.controller, so it exists
        // only after this line runs.
        layoutBinding = PlayerControlsBinding.bind(viewBinding!!.root.findViewById(R.id.controller))
        return viewBinding!!.root
    }

    override fun onDestroy() {
        // The service is asked to release before unbinding, while the reference is still held.
        exoPlayerService?.release()
        if (serviceBound) {
            requireActivity().unbindService(serviceConnection)
            serviceBound = false
        }
        trackSelector = null
        exoPlayerService = null
        super.onDestroy()
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("onDestroy")
        }
    }

    override fun onDestroyView() {
        // After this runs, methods that use viewBinding!! throw until onCreateView runs again.
        viewBinding = null
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("onDestroyView")
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("onDetach")
        }
        mediaInterface = null
        videoInterface = null
    }

    override fun onPictureInPictureModeChanged(isInPip: Boolean) {
        super.onPictureInPictureModeChanged(isInPip)
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("isInPip = $isInPip")
        }
        // In picture-in-picture the controller no longer pops up on its own.
        viewBinding!!.playerView.setControllerAutoShow(!isInPip)
    }

    override fun onResume() {
        super.onResume()
        // Restores the listeners and poller removed by releasePlayer in onStop.
        setupPlayer()
    }

    override fun onStop() {
        super.onStop()
        mediaInterface?.let {
            val position = player?.currentPosition ?: 0L
            val duration = player?.duration ?: 0L
            // Progress is a rounded percentage: 30000 of 120000 ms gives 25, and an unknown or
            // zero duration gives 0. The position is sent in whole seconds, so 95500 ms becomes
            // 95.
            val progress = if (duration > 0) {
                (position.toFloat() / duration * 100f).roundToInt()
            } else 0
            it.saveProgress(
                progress,
                ((player?.currentPosition ?: 0L) / 1000).toInt(),
                false
            )
        }
        // Runs after progress is read, because progress needs the player position.
        releasePlayer()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindUserWatermark()
        // When the view is recreated while a player already exists, that player is attached again
        // without waiting for the service.
        player?.takeIf { serviceBound }?.let { startPlayback(it) }
        layoutBinding?.playPauseButton?.setOnClickListener {
            togglePlayPause()
        }
        layoutBinding?.rewindButton?.setOnClickListener {
            seekBackward()
        }
        layoutBinding?.speedText?.setOnClickListener {
            cyclePlaybackSpeed()
        }
        layoutBinding?.qualityText?.setOnClickListener {
            showQualityOptions()
        }
        layoutBinding?.fullscreenButton?.setOnClickListener {
            onFullscreenButtonClick()
        }
        layoutBinding?.extraActionButton?.setOnClickListener { videoInterface?.onExtraActionClick() }
        layoutBinding?.forwardButton?.setOnClickListener {
            seekForward()
        }
        layoutBinding?.optionsButton?.setOnClickListener { mediaInterface?.onOptionsClick() }
    }
    //endregion

    //region local
    fun showPlayIcon() {
        layoutBinding?.playPauseButton?.setImageResource(R.drawable.player_play_button)
        paused = true
    }

    fun showPauseIcon() {
        paused = false
        layoutBinding?.playPauseButton?.setImageResource(R.drawable.player_pause_button)
    }

    fun getViewBinding(): PlayerControlsBinding? {
        return layoutBinding
    }

    fun requestReload() {
        isReloadRequested = true
    }

    private fun onLoadTimeout() {
        if (!playbackStarted) {
            playerListener?.onPlayerError(
                ExoPlaybackException.createForUnexpected(
                    RuntimeException("Timeout - ${PlaybackTimeouts.loadTimeout()} - Uri: $mediaUri"),
                    0
                )
            )
        }
    }

    /**
     * Only the icon and flag change here; actual play or pause is left to the parent through
     * mediaInterface.
     */
    private fun togglePlayPause() {
        if (paused) {
            showPauseIcon()
            mediaInterface?.onPlay()
        } else {
            showPlayIcon()
            mediaInterface?.onPause()
        }
    }

    private fun seekBackward() {
        // Jumps 15 s back in media item 0 and clamps at 0: at 9000 ms the target of -6000 becomes
        // 0.
        val target = (player?.currentPosition ?: 0L) - 15000
        player?.seekTo(0, if (target >= 0L) target else 0L)
    }

    private fun seekForward() {
        val position = player?.currentPosition ?: 0L
        val duration = player?.duration ?: 0L
        val target = position + 15000
        // Clamped to the duration so a jump near the end lands on the end. An unknown duration
        // (negative) does not clamp.
        player?.seekTo(0, if (target <= duration || duration < 0) target else duration)
    }

    private fun cyclePlaybackSpeed() {
        // Cycles 0.8 → 1 → 1.25 → 1.5 → 2 → 0.8; any other value falls back to 1.
        playbackSpeed = when (playbackSpeed) {
            0.8f -> 1f
            1f -> 1.25f
            1.25f -> 1.5f
            1.5f -> 2f
            2f -> 0.8f
            else -> 1f
        }
        layoutBinding?.speedText?.text = "${playbackSpeed}x"
        player?.setPlaybackSpeed(playbackSpeed)
    }

    private fun showQualityOptions() {
        // Does nothing until the track selector has mapped tracks for the current media.
        if (trackSelector?.currentMappedTrackInfo == null) return
        val formats = getAvailableTrackFormats()
        MediaUtils.prepareActivity(requireActivity())
        videoInterface?.showQualityOptions(formats)
    }

    private fun onFullscreenButtonClick() {
        hideOverlays()
        mediaInterface?.onFullscreenClick()
    }

    /**
     * Collects, in renderer, group and track order, the formats that video renderers report as
     * FORMAT_HANDLED. setVideoQuality indexes this same list, so its order has to match the order
     * the options were shown in.
     */
    private fun getAvailableTrackFormats(): ArrayList<Format> {
        val selectedTrackArray = ArrayList<Format>()
        // An empty list is returned when no tracks are mapped yet.
        val mappedTrackInfo = trackSelector?.currentMappedTrackInfo ?: return selectedTrackArray
        val rendererCount = mappedTrackInfo.rendererCount
        for (rendererIndex in 0 until rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            val trackType = mappedTrackInfo.getRendererType(rendererIndex)
            if (trackGroups.length > 0 && trackType == C.TRACK_TYPE_VIDEO) {
                for (groupIndex in 0 until trackGroups.length) {
                    val trackGroup = trackGroups[groupIndex]
                    for (trackIndex in 0 until trackGroup.length) {
                        if (mappedTrackInfo.getTrackSupport(
                                rendererIndex,
                                groupIndex,
                                trackIndex
                            ) == C.FORMAT_HANDLED
                        ) {
                            selectedTrackArray.add(trackGroup.getFormat(trackIndex))
                        }
                    }
                }
                if (LogRegistry.getLoggerCount() > 0) {
                    LogRegistry.log(
                        "trackGroupArray = ${
                            Gson().toJson(trackGroups)
                        } "
                    )
                }
            }
        }
        return selectedTrackArray
    }
}
//endregion
