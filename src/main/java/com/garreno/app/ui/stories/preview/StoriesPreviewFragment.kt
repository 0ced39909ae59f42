/*
 * Shows a picked image or video before it is posted as a story, and queues the upload as
 * background work. On resume the media's content type picks the path: images go to processImage,
 * and videos over a minute go to processVideo. The view model's result LiveData then put the
 * processed Uri into imageUri or videoUri, so later resumes skip that work. Videos play in a
 * looping ExoPlayer that startPlayback builds on demand and that onPause or onStop releases,
 * depending on API level. Tags load when the view is created and are picked through a bottom sheet
 * whose choice returns as a fragment result; publishing hands media, duration and tag to
 * WorkManager.
 */
package com.garreno.app.ui.stories.preview

import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.setFragmentResultListener
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.navArgs
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.Data
import androidx.work.impl.WorkManagerImpl
import com.garreno.app.R
import com.garreno.app.api.Resource
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.FragmentStoriesPreviewBinding
import com.garreno.app.ui.stories.StoriesImageWorker
import com.garreno.app.ui.stories.StoriesVideoWorker
import com.garreno.persistence.model.BottomSheetDialogOption
import com.garreno.persistence.model.BottomSheetDialogRequest
import com.garreno.persistence.model.CommunityTag
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Util
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialSharedAxis
import extensions.MediaUtils
import java.util.Locale
import kotlin.math.roundToLong
import app.logging.LogRegistry
import org.koin.androidx.viewmodel.ext.android.viewModel
import lessondetail.DataSourceFactory
import preview.StoriesPreviewFragmentArgs
import extensions.FileExtensions

class StoriesPreviewFragment : BaseFragment() {

    val navArgs: StoriesPreviewFragmentArgs by navArgs()
    val binding: FragmentStoriesPreviewBinding get() = viewBinding as FragmentStoriesPreviewBinding
    /**
     * Holds the trimmed copy once processVideo succeeds; while null, the original navArgs.mediaUri
     * is played and published untrimmed.
     */
    private var videoUri: Uri? = null
    /**
     * Non-null once the resize has finished, which makes onResume show the image directly instead
     * of resizing it again.
     */
    private var imageUri: Uri? = null
    /**
     * Set in onResume from the resolver's MIME type; onPublishClicked chooses the worker from it
     * and shows an error for any other value.
     */
    private var mediaType: String? = null
    /**
     * Deferred because requireContext only works once the fragment is attached; the first read
     * happens when publishing.
     */
    private val workManagerLazy = lazy { WorkManagerImpl.getInstance(requireContext().applicationContext) }
    val viewModel: StoriesPreviewViewModel by viewModel()
    private val dataSourceFactory = DataSourceFactory(1)
    /**
     * Kept so releasePlayer can detach the same listener instance that startPlayback added.
     */
    private var playerListener: PlayerEventListener? = null
    private var player: ExoPlayer? = null
    /**
     * The chosen tag; publishing is refused while this is null.
     */
    private var selectedTag: CommunityTag? = null
    /**
     * ExoPlayer content type of the Uri being played, recomputed on every startPlayback call.
     */
    private var contentType: Int = C.TYPE_OTHER

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Horizontal shared-axis motion, forward on enter and backward on return, both lasting 300
        // ms.
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.X, true).apply {
            duration = 300L
        }
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.X, false).apply {
            duration = 300L
        }
        // The picker's choice arrives under the key that showTagPicker puts in its request. Its id
        // is matched against the loaded tags, so an id not found in viewModel.tags leaves the
        // current selection unchanged.
        setFragmentResultListener("request_create_post_tags") { _, bundle ->
            val option: BottomSheetDialogOption? = if (bundle.containsKey("BottomSheetDialogOption")) {
                // API 33 offers the typed getParcelable; older levels use the untyped call with a
                // safe cast, so a value of another type becomes null and is dropped.
                if (Build.VERSION.SDK_INT >= 33) {
                    bundle.getParcelable("BottomSheetDialogOption", BottomSheetDialogOption::class.java)
                } else {
                    bundle.getParcelable<Parcelable>("BottomSheetDialogOption") as? BottomSheetDialogOption
                }
            } else {
                null
            }
            option ?: return@setFragmentResultListener
            val selected = viewModel.tags?.firstOrNull { it.id == option.id }
            if (selected != null) applyTag(selected)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentStoriesPreviewBinding.inflate(inflater, container, false)
        val view = binding.root

        return view
    }

    override fun onPause() {
        super.onPause()
        // Below API 24 the player is released as soon as the fragment pauses; from 24 on, onStop
        // does it, so video stays alive while the fragment is paused but still visible.
        if (Util.SDK_INT < 24) {
            releasePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the tag picker and from the background,
        // which is why the processed Uri fields decide whether work is repeated.
        val uri = Uri.parse(navArgs.mediaUri)
        // A null MIME type leads to nothing being shown. Matching is by substring, so types such
        // as image/jpeg or video/mp4 both qualify.
        requireContext().contentResolver.getType(uri)?.let { contentType ->
            if (contentType.contains("image")) {
                this.mediaType = "image"
                MediaUtils.getFileFromUri(requireContext(), uri)?.let { file ->
                    if (imageUri == null) {
                        // A timestamp in the name gives each resize its own file in app-private
                        // storage.
                        val resizedImagePath =
                            requireContext().filesDir.toString() + "/resized_${System.currentTimeMillis()}.jpg"
                        viewModel.processImage(file, resizedImagePath)
                    } else {
                        showImage()
                    }
                }
            } else if (contentType.contains("video")) {
                mediaType = "video"
                MediaUtils.getFileFromUri(requireContext(), uri)?.let { file ->
                    // Duration in seconds, -1 when it cannot be read
                    var duration = -1L
                    val retriever = MediaMetadataRetriever()
                    try {
                        retriever.setDataSource(requireContext(), Uri.fromFile(file))
                        val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        // Example: metadata "90500" gives 90.5 s, which rounds to 91. When the
                        // metadata is missing, "-1" gives -0.001, which rounds to zero, so an
                        // unreadable length never triggers trimming.
                        duration = ((durationMs ?: "-1").toFloat() / 1000f).roundToLong()
                    } catch (e: IllegalArgumentException) {
                        e.printStackTrace()
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                    } finally {
                        retriever.release()
                    }
                    // Videos longer than a minute are trimmed before playback
                    if (duration > 60L && videoUri == null) {
                        val trimmedVideoPath =
                            requireContext().filesDir.toString() + "/trimmed_${System.currentTimeMillis()}.mp4"
                        viewModel.processVideo(file, trimmedVideoPath)
                    } else {
                        // The local file only served the metadata read; playback uses videoUri or
                        // the navigation Uri, never this file.
                        file.delete()
                        startPlayback()
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Counterpart of onPause: from API 24 on, the player lives until the fragment stops.
        if (Util.SDK_INT >= 24) {
            releasePlayer()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (binding.loadingLayout.loadingText as TextView).text = "Processando.\nAguarde..."

        // Tied to viewLifecycleOwner, so the callback is removed with the view and not stacked
        // again when the view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            StoriesPreviewBackCallback(this)
        )

        binding.publishBtn.setOnClickListener {
            onPublishClicked()
        }
        binding.backButton.setOnClickListener { navController().popBackStack() }
        binding.tagSelectButton.setOnClickListener {
            onTagInputClicked()
        }
        binding.tagEditText.setOnFocusChangeListener { _, hasFocus ->
            onTagFocusChanged(hasFocus)
        }
        binding.tagEditText.setOnClickListener {
            onTagInputClicked()
        }
        // Without a key listener the field cannot be typed into, so a tap or focus only opens the
        // picker.
        binding.tagEditText.keyListener = null

        viewModel.converted.observe(viewLifecycleOwner) {
            if (it == true) {
                Snackbar.make(binding.playerView, "Convertido", Snackbar.LENGTH_LONG).show()
            }
        }

        // On success the content is the trimmed video Uri. Each final state is reset to null after
        // handling, because LiveData replays its last value to a new observer. Without the reset,
        // a recreated view would restart playback or pop the back stack again; null falls into the
        // else branch.
        viewModel.videoResult.observe(viewLifecycleOwner) {
            when (it?.status) {
                Resource.Status.SUCCESS -> {
                    videoUri = it?.content as Uri?
                    binding.loadingLayout.root.visibility = View.GONE
                    startPlayback()
                    viewModel.videoResult.value = null
                }
                // The loading overlay covers the screen while the trim runs; success, or
                // startPlayback itself, hides it.
                Resource.Status.LOADING -> binding.loadingLayout.root.visibility = View.VISIBLE
                Resource.Status.ERROR -> {
                    Snackbar.make(binding.playerView, "Ops, não foi possível utilizar esse vídeo", Snackbar.LENGTH_LONG).show()
                    // An unusable video leaves the screen instead of offering a preview.
                    navController().popBackStack()
                    viewModel.videoResult.value = null
                }
                else -> Unit
            }
        }
        // Mirrors videoResult for the resized image, including the reset to null after success or
        // error.
        viewModel.imageResult.observe(viewLifecycleOwner) {
            when (it?.status) {
                Resource.Status.SUCCESS -> {
                    imageUri = it?.content as Uri?
                    binding.loadingLayout.root.visibility = View.GONE
                    showImage()
                    viewModel.imageResult.value = null
                }
                Resource.Status.LOADING -> binding.loadingLayout.root.visibility = View.VISIBLE
                Resource.Status.ERROR -> {
                    Snackbar.make(binding.playerView, "Ops, não foi possível utilizar essa imagem", Snackbar.LENGTH_LONG).show()
                    navController().popBackStack()
                    viewModel.imageResult.value = null
                }
                else -> Unit
            }
        }
        viewModel.communityTags.observe(viewLifecycleOwner) {
            if (it.status == Resource.Status.SUCCESS) {
                // Only SUCCESS is handled; while tags load or after a failure, the tag input stays
                // hidden.
                var tags: ArrayList<CommunityTag>? = it.data as ArrayList<CommunityTag>?
                tags?.let {
                    // Non-admins see only tags whose users_can_post is true. A null flag hides the
                    // tag.
                    if (!session().isAdmin()) {
                        tags = ArrayList(it.filter { tag -> tag.users_can_post == true })
                    }
                    // Stored as a fresh list, because the picker and the fragment-result listener
                    // both look tags up here.
                    viewModel.tags = ArrayList(tags ?: listOf())
                    // A positive navigation tagId preselects that tag only if it survived the
                    // filter; otherwise nothing is selected. Without a tagId the first visible tag
                    // is chosen, or the placeholder shows when the list is empty.
                    if (navArgs.tagId > 0) {
                        val selected = viewModel.tags?.firstOrNull { tag -> tag.id == navArgs.tagId }
                        if (selected != null) applyTag(selected)
                    } else {
                        applyTag(tags!!.firstOrNull())
                    }
                    // The tag field appears only after a successful load, so the picker never
                    // opens on an empty tag list that was never filled.
                    binding.tagInput.visibility = View.VISIBLE
                }
            }
        }

        // Called after every observer above is registered.
        viewModel.loadTags()
    }

    /**
     * Null clears the choice and shows the placeholder prompt; otherwise the tag name fills the
     * read-only field. The keyboard is hidden in both cases.
     */
    private fun applyTag(tag: CommunityTag?) {
        selectedTag = tag
        binding.tagEditText.setText(selectedTag.let { if (it == null) "Selecione..." else it.name.toString() })
        MediaUtils.hideKeyboard(requireActivity())
    }

    private fun showTagPicker() {
        // Each option carries the tag id, which the result listener in onCreate matches back to a
        // CommunityTag.
        val tags = ArrayList<BottomSheetDialogOption>()
        viewModel.tags?.forEach {
            tags.add(BottomSheetDialogOption(it.id, it.name.toString()))
        }
        // The last argument is the result key that onCreate listens for; the two strings must stay
        // equal.
        val request = BottomSheetDialogRequest(
            2,
            "Escolha o tema",
            "Selecione uma das opções abaixo",
            tags.toTypedArray(),
            "request_create_post_tags"
        )
        val action = BottomSheetDialogLauncher(request)
        navigate(navController(), action)
    }

    private fun releasePlayer() {
        // The listener is removed before release, and player is set to null so the next
        // startPlayback builds a new instance.
        player?.let { p ->
            playerListener?.let { p.removeListener(it) }
            p.release()
            player = null
        }
    }

    private fun startPlayback() {
        // Prefers the trimmed copy and falls back to the Uri the screen was opened with.
        val uri = this.videoUri ?: Uri.parse(navArgs.mediaUri)

        binding.playerView.visibility = View.VISIBLE

        val uriExt = FileExtensions.getExtension(uri.toString())
        // Logging happens only when at least one logger is registered.
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("uri ext = $uriExt")
        }

        contentType = Util.inferContentType(uri)
        // Inference reads the path's extension, so a stream whose "m3u8" marker sits elsewhere in
        // the string comes back as TYPE_OTHER; the check on the raw navigation argument then
        // forces HLS.
        if (contentType == C.TYPE_OTHER && navArgs.mediaUri.lowercase(Locale.getDefault()).contains("m3u8")) {
            contentType = C.TYPE_HLS
        }
        // Adaptive formats get a dedicated factory over the shared dataSourceFactory; any other
        // type yields null and is played as a progressive MP4 further down.
        val mediaSourceFactory: MediaSource.Factory? = when (contentType) {
            C.TYPE_DASH -> {
                DashMediaSource.Factory(dataSourceFactory)
            }
            C.TYPE_SS -> {
                SsMediaSource.Factory(dataSourceFactory)
            }
            C.TYPE_HLS -> {
                HlsMediaSource.Factory(dataSourceFactory).setAllowChunklessPreparation(true)
                    .setExtractorFactory(DefaultHlsExtractorFactory())
            }
            else -> null
        }
        // The player is built once and reused across calls while it exists, so repeated calls only
        // swap the media.
        if (player == null) {
            val bandwidthMeter = DefaultBandwidthMeter.Builder(requireContext())
                .build()
            val renderersFactory = DefaultRenderersFactory(requireContext())
                .setEnableDecoderFallback(true)

            // Buffers up to 50 s, needs 2 s of media before starting and 4 s before resuming after
            // a stall.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    50000, // minbuffer ms
                    50000, // maxbuffer ms
                    2000, // playback
                    4000 // rebuffer
                )
                .build()
            player = ExoPlayer.Builder(requireContext(), renderersFactory)
                .setUseLazyPreparation(true)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build()

            binding.playerView.player = player
            // Mirrors the picture horizontally by negating the surface's scaleX; the media itself
            // is untouched, and publishing passes the flag on instead.
            if (navArgs.flipVideo) {
                (binding.playerView.getVideoSurfaceView() as View?)?.scaleX = -1f
            }

            // Set the repeat mode
            binding.playerView.player?.repeatMode = Player.REPEAT_MODE_ALL

            // Created only together with a new player, so one listener is attached per instance.
            playerListener = PlayerEventListener()
            playerListener?.let { player?.addListener(it) }
        }

        // Prepare the player with the source.
        if (mediaSourceFactory != null) {
            // Load errors are retried at least twice before they surface.
            mediaSourceFactory.setLoadErrorHandlingPolicy(
                DefaultLoadErrorHandlingPolicy(2)
            )
            player?.setMediaSource(mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri)))
        } else {
            // Progressive media are given an explicit MP4 MIME type instead of relying on
            // inference.
            val builder = MediaItem.Builder()
                .setUri(uri)
                .setMimeType("application/mp4")
            player?.setMediaItem(builder.build())
        }

        // Every call restarts from position 0 of the first item and plays as soon as the player is
        // ready.
        player?.playWhenReady = true
        player?.seekTo(0, 0L)
        player?.prepare()

        binding.playerView.hideController()
        binding.loadingLayout.root.visibility = View.GONE
    }

    private fun showImage() {
        binding.imageView.visibility = View.VISIBLE
        // FIT_CENTER keeps the whole image visible; the string form of imageUri is handed to the
        // loader.
        MediaUtils.loadImage(binding.imageView, imageUri.toString(), ImageView.ScaleType.FIT_CENTER)
    }

    /**
     * Publishing needs a selected tag. It queues one background job for video or image, then
     * leaves for the stories tab; the error case for unknown media also ends in that navigation.
     */
    fun onPublishClicked() {
        if (selectedTag == null) {
            Snackbar.make(binding.tagInput, "Seleciona uma tag", Snackbar.LENGTH_SHORT)
                .apply {
                    view.setBackgroundColor(ContextCompat.getColor(binding.tagInput.context, R.color.error))
                }.show()
            return
        }
        // Duration comes from the picker and is passed unchanged to whichever worker runs.
        val duration = binding.durationPicker.selectedDuration()
        val tagID = selectedTag?.id ?: -1
        if (mediaType == "video") {
            // Tells the worker whether the Uri points at the trimmed copy (true) or at the
            // original media (false).
            val trim = videoUri != null
            val videoUri = videoUri ?: Uri.parse(navArgs.mediaUri)
            val myData = Data.Builder().also {
                it.putString("video_uri_input", videoUri.toString())
                it.putBoolean("video_flip_input", navArgs.flipVideo)
                it.putBoolean("video_is_trimmed", trim)
                it.putInt("duration", duration)
                it.putInt("tag_id", tagID)
            }.build()

            // Runs only with network access; when expedited quota is exhausted, it runs as
            // ordinary work instead of failing.
            val filterWorker = OneTimeWorkRequestBuilder<StoriesVideoWorker>()
                .setConstraints(
                    Constraints.Builder().let {
                        it.setRequiredNetworkType(NetworkType.CONNECTED)
                        it.build()
                    }
                )
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(myData)
                .addTag(tagID.toString())
                .build()

            // Video and image jobs share one unique name, so a new story is appended behind any
            // pending one; if the existing chain failed or was cancelled, a new chain is started
            // instead.
            workManagerLazy.value
                .beginUniqueWork(
                    "create_story_worker",
                    ExistingWorkPolicy.APPEND_OR_REPLACE,
                    filterWorker
                )
                .enqueue()
        } else if (mediaType == "image") {
            // An image job carries only the resized Uri, duration and tag, with no flip or trim
            // flags.
            val myData = Data.Builder().also {
                it.putString("file_uri_input", imageUri.toString())
                it.putInt("duration", duration)
                it.putInt("tag_id", tagID)
            }.build()

            val filterWorker = OneTimeWorkRequestBuilder<StoriesImageWorker>()
                .setConstraints(
                    Constraints.Builder().let {
                        it.setRequiredNetworkType(NetworkType.CONNECTED)
                        it.build()
                    }
                )
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .setInputData(myData)
                .addTag(tagID.toString())
                .build()

            workManagerLazy.value
                .beginUniqueWork(
                    "create_story_worker",
                    ExistingWorkPolicy.APPEND_OR_REPLACE,
                    filterWorker
                )
                .enqueue()
        } else {
            Snackbar.make(binding.publishBtn, "Não foi possível reconhecer a mídia.", Snackbar.LENGTH_SHORT)
                .apply {
                    view.setBackgroundColor(ContextCompat.getColor(binding.publishBtn.context, R.color.error))
                }.show()
        }

        // Reached after every media branch; only a missing tag returns early and stays on this
        // screen.
        navigate(navController(), ActionOnlyNavDirections(R.id.action_storiesPreviewFragment_to_tabStories_navigation))
    }

    /**
     * Tapping the read-only tag field opens the same picker as the select button.
     */
    fun onTagInputClicked() {
        showTagPicker()
    }

    /**
     * Opening the picker on focus lets keyboard or accessibility navigation reach it without a
     * tap.
     */
    fun onTagFocusChanged(hasFocus: Boolean) {
        if (hasFocus) showTagPicker()
    }
}
