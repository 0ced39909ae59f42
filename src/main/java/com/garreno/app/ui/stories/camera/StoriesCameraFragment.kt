/*
 * Runs the stories camera screen: it shows a CameraX preview, takes photos and records videos into
 * MediaStore, and opens a media picker, then sends the chosen or captured URI to the stories
 * preview screen. onViewCreated calls startCamera, whose provider future calls
 * onCameraProviderReady, which builds the preview, image and video use cases and binds them to the
 * fragment's lifecycle. On devices where isLimitedLevelSupported is false, only the preview is
 * bound up front, and the capture listeners bind image or video capture just before use. The
 * recording field acts as the record toggle, and VideoRecordEvent callbacks drive the control
 * visibility and the navigation after recording.
 */
package com.garreno.app.ui.stories.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.base.BaseFragment
import com.garreno.app.databinding.FragmentStoriesCameraBinding
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.transition.MaterialSharedAxis
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.launch
import app.logging.LogRegistry
import org.koin.androidx.viewmodel.ext.android.viewModel
import stories.GetMediaContent
import stories.StoriesViewModel

class StoriesCameraFragment : BaseFragment() {
    companion object {
        private const val DEFAULT_INDEX = 0
    }

    /**
     * Camera returned by bindToLifecycle, used by tap-to-focus to reach its CameraControl; null
     * until binding succeeds.
     */
    private var cameraControl: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Null until the first onCameraProviderReady picks a default; after that it keeps the user's
     * choice across rebinds.
     */
    private var cameraSelector: CameraSelector? = null
    private var imageCapture: ImageCapture? = null
    private var preview: Preview? = null
    /**
     * Non-null while a recording is in progress; startRecording uses it to decide between starting
     * and stopping.
     */
    private var recording: Recording? = null
    private var videoCapture: VideoCapture<Recorder>? = null

    private val viewModel: StoriesViewModel by viewModel()

    /**
     * Holds the delayed runnable posted after a focus tap; a new touch and onStop clear it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True when, for every camera id, the first entry of the LEGACY, LIMITED, FULL list that
     * matches LIMITED or the device level is LIMITED. Only a LEGACY camera yields false: FULL
     * matches LIMITED first, and levels outside the list also reach LIMITED first. An empty id
     * list gives true, and a missing level throws on the non-null assertion.
     */
    private val isLimitedLevelSupported by lazy {
        run {
            val manager = requireActivity().getSystemService(Context.CAMERA_SERVICE) as CameraManager

            return@run manager.cameraIdList
                .all { id ->
                    val requiredLevel = CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED
                    val deviceLevel =
                        manager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)!!

                    // Levels from lowest to highest; the first match decides
                    deviceLevel == requiredLevel ||
                        intArrayOf(
                            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY,
                            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED,
                            CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL,
                        ).first { it == requiredLevel || it == deviceLevel } == requiredLevel
                }
        }
    }

    /**
     * Casts the viewBinding that onCreateView assigns, so it is only usable after that call.
     */
    val binding: FragmentStoriesCameraBinding
        get() = viewBinding as FragmentStoriesCameraBinding

    /**
     * Receives recorder events on the main executor, as set up in startRecording; only Start and
     * Finalize change the UI.
     */
    private fun onVideoRecordEvent(event: VideoRecordEvent) {
        when (event) {
            is VideoRecordEvent.Start -> {
                // Hides switch, gallery and back while recording and marks the capture button as
                // recording; resetControls reverses both.
                binding.switchCameraBtn.isGone = true
                binding.galleryBtn.isGone = true
                binding.captureBtn.setRecording(true)
                binding.storiesBackBtn.isGone = true
            }

            is VideoRecordEvent.Finalize ->
                when {
                    !event.hasError() -> {
                        // A Finalize without an error means the file was written, so its
                        // MediaStore URI goes to the preview screen.
                        val msg =
                            "Video capture succeeded: ${event.outputResults.outputUri}"
                        // The message is logged only when at least one logger is registered.
                        if (LogRegistry.getLoggerCount() > 0) {
                            LogRegistry.log(msg)
                        }
                        // The back-camera flag comes from the current selector, so a front
                        // recording passes false.
                        openPreview(
                            event.outputResults.outputUri,
                            cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA
                        )
                    }

                    else ->
                        recording
                            ?.stop()
                            .let {
                                // On error the recording is stopped if still present and cleared,
                                // so the next capture press starts a new recording.
                                recording = null
                            }
                }.let {
                    // Applied to the result of either branch, so every Finalize restores the
                    // controls.
                    resetControls()
                }
            else -> Unit
        }
    }

    private fun onSwitchCameraClick(view: View) {
        // Returns early while the button is INVISIBLE.
        if (binding.switchCameraBtn.visibility == View.INVISIBLE) {
            return
        }

        // Toggles the selector: front becomes back, while back or null becomes front; so the first
        // tap before any selector is set chooses the front camera.
        cameraSelector =
            cameraSelector
                ?.takeIf { it == CameraSelector.DEFAULT_FRONT_CAMERA }
                ?.run {
                    CameraSelector.DEFAULT_BACK_CAMERA
                } ?: CameraSelector.DEFAULT_FRONT_CAMERA

        // Rebinds through the provider; onCameraProviderReady keeps this selector because it is no
        // longer null.
        startCamera()

        // Rotates the button by a further 180 degrees over 400 ms on each switch.
        view
            .animate()
            .rotationBy(180f)
            .setDuration(400)
            .start()
    }

    /**
     * Acts as a toggle: with an active recording it stops and clears it; otherwise it creates a
     * MediaStore video entry and starts recording into it.
     */
    @SuppressLint("MissingPermission")
    private fun startRecording() {
        // Does nothing until onCameraProviderReady has created the video use case.
        val videoCapture = this.videoCapture ?: return
        val movies = Environment.DIRECTORY_MOVIES
        recording
            ?.let {
                // Controls are reset here as well as by the later Finalize event, which resets
                // them again.
                it.stop()
                resetControls()
                recording = null
            } ?: run {
            // The name is built from the current millisecond time, e.g. video_1700000000000.
            val name = "video_${System.currentTimeMillis()}"
            val contentValues =
                ContentValues().apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, name)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                    // RELATIVE_PATH is only set above API 28, since that MediaStore column exists
                    // from Android 10.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        put(MediaStore.Video.Media.RELATIVE_PATH, movies)
                    }
                }

            val outputOptions =
                MediaStoreOutputOptions.Builder(
                    requireContext().contentResolver,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                )

            val mediaOutput =
                outputOptions
                    .apply {
                        setContentValues(contentValues)
                    }.build()

            // Recorder events go to onVideoRecordEvent on the main thread.
            recording =
                videoCapture.output
                    .prepareRecording(
                        requireContext(),
                        mediaOutput,
                    ).apply {
                        // Audio is added only when RECORD_AUDIO is granted; without it the
                        // recording is silent instead of failing.
                        if (PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) ==
                            PermissionChecker.PERMISSION_GRANTED
                        ) {
                            withAudioEnabled()
                        }
                    }.start(
                        ContextCompat.getMainExecutor(requireContext()),
                        ::onVideoRecordEvent,
                    )
        }
    }

    /**
     * Saves a JPEG into MediaStore under a time-based name; success continues in onPhotoSaved and
     * failure shows an error Snackbar.
     */
    private fun takePhoto() {
        val imageCapture = imageCapture ?: return
        val picturesFolder = Environment.DIRECTORY_PICTURES
        val name = "camera_${System.currentTimeMillis()}"
        val contentValues =
            ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, picturesFolder)
                }
            }
        // Saves the reversed-horizontal flag with the image only for the front camera selector.
        val meta =
            ImageCapture
                .Metadata()
                .apply {
                    // Marks the photo as horizontally reversed when the front camera is selected.
                    isReversedHorizontal = cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA
                }
        val outputOptions =
            ImageCapture
                .OutputFileOptions
                .Builder(
                    requireContext().contentResolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues,
                ).apply {
                    setMetadata(meta)
                }.build()

        // Both callbacks run on the main executor, so they may touch binding directly.
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(requireContext()),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Snackbar
                        .make(binding.viewFinder, "Ops, algo deu errado", Snackbar.LENGTH_SHORT)
                        .apply {
                            view.setBackgroundColor(ContextCompat.getColor(binding.viewFinder.context, R.color.error))
                        }.show()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // onPhotoSaved is run as a coroutine tied to the fragment lifecycle.
                    lifecycleScope.launch {
                        onPhotoSaved(output)
                    }
                }
            },
        )
    }

    /**
     * Undoes the changes of VideoRecordEvent.Start.
     */
    private fun resetControls() {
        binding.captureBtn.setRecording(false)
        binding.switchCameraBtn.isVisible = true
        binding.galleryBtn.isVisible = true
        binding.storiesBackBtn.isVisible = true
    }

    /**
     * Each call requests the provider again, and its listener rebuilds and rebinds every use case.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        cameraProviderFuture.addListener(
            {
                onCameraProviderReady(cameraProviderFuture)
            },
            ContextCompat.getMainExecutor(requireContext()),
        )
    }

    /**
     * Finger down moves the focus indicator; finger up requests focus and metering at that point.
     * Any other action performs a click and is not consumed.
     */
    private fun onViewFinderTouch(
        view: View,
        motionEvent: MotionEvent,
    ): Boolean =
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                // Cancels the delayed runnable left by a previous tap.
                mainHandler.removeCallbacksAndMessages(null)
                // Centres the indicator on the touch: with a width of 100 and x of 300, its x
                // becomes 250.
                binding.focusView.x = motionEvent.x - binding.focusView.width / 2
                binding.focusView.y = motionEvent.y - binding.focusView.height / 2
                binding.focusView.isVisible = true
                true
            }

            MotionEvent.ACTION_UP -> {
                true
                    .also {
                        // The point comes from the preview view's own factory, so view coordinates
                        // map onto the camera sensor.
                        val factory = binding.viewFinder.meteringPointFactory
                        val point =
                            factory
                                .createPoint(
                                    motionEvent.x,
                                    motionEvent.y,
                                )

                        val action =
                            FocusMeteringAction
                                .Builder(point)
                                .build()

                        // Skipped when no camera is bound yet.
                        cameraControl
                            ?.also {
                                it.cameraControl?.run {
                                    startFocusAndMetering(action)
                                }
                            }

                        // Posts a runnable 500 ms after the finger is lifted; the next ACTION_DOWN
                        // or onStop cancels it.
                        mainHandler.postDelayed(androidx.camera.core.impl.TaggedRunnable(this@StoriesCameraFragment, 18), 500)
                    }
            }

            else -> {
                // Other actions are passed to performClick and return false.
                view.performClick()
                false
            }
        }

    /**
     * Rebuilds every use case, chooses a selector if none is set, unbinds everything and binds
     * again; it then shows the capture button and shows the switch button only when both cameras
     * exist.
     */
    fun onCameraProviderReady(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // get() returns at once here, because startCamera only calls this after the future is
        // done.
        cameraProvider = cameraProviderFuture.get()

        // Image
        imageCapture =
            ImageCapture.Builder().apply {
                // The requested size is 720 by 1280, a portrait shape; CameraX can pick a nearby
                // supported size.
                val expectedHeight = 1280
                val expectedWidth = 720

                val portraitSize = Size(expectedWidth, expectedHeight)
                setTargetResolution(portraitSize)
            }.build()

        val recorder =
            Recorder
                .Builder()
                .apply {
                    // Asks for HD, falling back first to a higher quality and then to a lower one
                    // if HD is not supported.
                    setQualitySelector(
                        QualitySelector.from(
                            Quality.HD,
                            FallbackStrategy.higherQualityOrLowerThan(Quality.HD),
                        ),
                    )
                }.build()

        videoCapture = VideoCapture.withOutput(recorder)

        // Preview
        preview =
            Preview
                .Builder()
                .apply {
                    // The preview target rotation is fixed to 90 degrees instead of following the
                    // display.
                    setTargetRotation(Surface.ROTATION_90)
                }.build()
                .apply {
                    setSurfaceProvider(binding.viewFinder.surfaceProvider)
                }

        // CameraSelector, preferring the back camera when none was chosen yet
        cameraSelector =
            cameraSelector
                ?: run {
                    // The back camera is preferred and the front one used only when back is
                    // missing.
                    if (cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) == true) {
                        CameraSelector.DEFAULT_BACK_CAMERA
                    } else if (cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) == true) {
                        CameraSelector.DEFAULT_FRONT_CAMERA
                    } else {
                        // This throw is outside the try below, so it propagates to the caller.
                        throw IllegalStateException("Back and front camera are unavailable")
                    }
                }

        try {
            // Unbind all use cases before binding to the lifecycle
            cameraProvider?.unbindAll()

            cameraControl =
                when {
                    // Devices passing the check bind preview, image and video together; the others
                    // bind the preview only and add a capture use case on demand.
                    isLimitedLevelSupported ->
                        cameraProvider?.bindToLifecycle(
                            this,
                            cameraSelector!!,
                            preview,
                            imageCapture,
                            videoCapture,
                        )

                    else ->
                        cameraProvider?.bindToLifecycle(
                            this,
                            cameraSelector!!,
                            preview,
                        )
                }
        } catch (e: Exception) {
            // A binding failure leaves cameraControl unchanged and only shows an error Snackbar.
            Snackbar
                .make(binding.viewFinder, "Ops, algo deu errado", Snackbar.LENGTH_SHORT)
                .apply {
                    view.setBackgroundColor(ContextCompat.getColor(binding.viewFinder.context, R.color.error))
                }.show()
        }

        // Always show button
        binding.captureBtn.isVisible = true

        // Toggle based on availability
        binding.switchCameraBtn.isVisible =
            arrayOf(
                cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA),
                cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA),
            ).all {
                // A null provider makes hasCamera null, which counts as false and hides the
                // button.
                it == true
            }
    }

    private fun openMediaPicker() {
        when {
            // From API 33 the system photo picker is launched through a result contract; older
            // versions use GetMediaContent with an image and video MIME string.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                pickImagesLauncher.launch(Intent(MediaStore.ACTION_PICK_IMAGES))
            }

            else -> {
                galleryLauncher.launch("image/*;video/*")
            }
        }
    }

    /**
     * A null savedUri does nothing; a saved photo always opens the preview with isBackCamera
     * false.
     */
    private fun onPhotoSaved(outputResults: ImageCapture.OutputFileResults) {
        outputResults
            .savedUri
            ?.also { uri: Uri ->
                openPreview(uri, false)
            }
    }

    fun openPreview(
        uri: Uri,
        isBackCamera: Boolean,
    ) {
        // The selected tag id is passed as -1 when the view model has none.
        navigate(
            navController,
            StoriesCameraFragmentDirections
                .actionStoriesCameraFragmentToStoriesPreviewFragment(
                    uri = uri.toString(),
                    tagIdParam = viewModel.getSelectedTagId() ?: -1,
                    isBackCamera = isBackCamera,
                ),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 when the key is absent; null is passed only when there are no
        // arguments.
        viewModel.setSelectedTagId(arguments?.getInt("selected_tag_id_param"))
        // Enter and return use a Z-axis shared transition of 300 ms each way.
        enterTransition =
            MaterialSharedAxis(MaterialSharedAxis.Z, true).apply {
                duration = 300
            }
        returnTransition =
            MaterialSharedAxis(MaterialSharedAxis.Z, false).apply {
                duration = 300
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Stores the binding in the base class field that the binding getter reads.
        viewBinding = FragmentStoriesCameraBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStop() {
        // Drops pending focus runnables so none run after the fragment stops.
        mainHandler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Camera setup starts once the view exists, because the preview needs binding.viewFinder.
        startCamera()

        binding.storiesBackBtn.setOnClickListener {
            view.findNavController().popBackStack()
        }

        binding.captureBtn.setOnTakePhotoListener {
            // Presses are ignored while the capture button is INVISIBLE.
            when (binding.captureBtn.visibility) {
                View.INVISIBLE -> Unit
                else ->
                    try {
                        // Without the level check passing, video capture is swapped out for image
                        // capture before every photo.
                        if (!isLimitedLevelSupported) {
                            cameraProvider?.unbind(videoCapture)
                            cameraProvider?.bindToLifecycle(
                                this@StoriesCameraFragment,
                                cameraSelector!!,
                                preview,
                                imageCapture,
                            )
                        }
                        takePhoto()
                    } catch (e: Exception) {
                        Snackbar
                            .make(binding.viewFinder, "Ops, algo deu errado", Snackbar.LENGTH_SHORT)
                            .apply {
                                this.view.setBackgroundColor(
                                    ContextCompat.getColor(
                                        binding.viewFinder.context,
                                        R.color.error,
                                    ),
                                )
                            }.show()
                    }
            }
        }
        binding.switchCameraBtn.setOnClickListener {
            onSwitchCameraClick(it)
        }
        binding.viewFinder.setOnTouchListener { view: View, motionEvent: MotionEvent ->
            onViewFinderTouch(view, motionEvent)
        }
        binding.captureBtn.setOnStartRecordingListener {
            when {
                // Only starts when nothing is recording; before that, image capture is swapped for
                // video capture on devices that did not bind all use cases.
                recording == null ->
                    try {
                        if (!isLimitedLevelSupported) {
                            cameraProvider?.unbind(imageCapture)
                            cameraProvider?.bindToLifecycle(
                                this@StoriesCameraFragment,
                                cameraSelector!!,
                                preview,
                                videoCapture,
                            )
                        }
                        startRecording()
                    } catch (e: Exception) {
                        Snackbar
                            .make(binding.viewFinder, "Ops, algo deu errado", Snackbar.LENGTH_SHORT)
                            .apply {
                                this.view.setBackgroundColor(
                                    ContextCompat.getColor(
                                        binding.viewFinder.context,
                                        R.color.error,
                                    ),
                                )
                            }.show()
                    }
                else -> Unit
            }
        }
        binding.captureBtn.setOnStopRecordingListener {
            // With a recording active, startRecording stops it; the Finalize event then opens the
            // preview.
            startRecording()
        }
        binding.galleryBtn.setOnClickListener {
            openMediaPicker()
        }
    }

    /**
     * Registered as a property at construction, since result launchers must be registered before
     * the fragment is created; a null or empty URI is ignored.
     */
    private val galleryLauncher =
        registerForActivityResult(GetMediaContent()) { uri ->
            uri?.toString()?.takeUnless(TextUtils::isEmpty)?.let {
                navigate(
                    findNavController(),
                    StoriesCameraFragmentDirections
                        .actionStoriesCameraFragmentToStoriesPreviewFragment(
                            uri = it,
                            tagIdParam = -1,
                            isBackCamera = false,
                        ),
                )
            }
        }

    /**
     * A cancelled result or one without a data URI does nothing; picked items open the preview
     * with no tag and isBackCamera false.
     */
    private val pickImagesLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result?.data?.data?.let {
                navigate(
                    findNavController(),
                    StoriesCameraFragmentDirections
                        .actionStoriesCameraFragmentToStoriesPreviewFragment(
                            uri = it.toString(),
                            tagIdParam = -1,
                            isBackCamera = false,
                        ),
                )
            }
        }
}
