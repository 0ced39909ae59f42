package com.garreno.app.ui.stories

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.garreno.app.StubServerTest
import com.garreno.app.advanceBy
import com.garreno.app.mainFragment
import com.garreno.app.signIn
import com.garreno.app.startApp
import com.garreno.app.texts
import com.garreno.app.ui.main.community.CommunityFragment
import com.garreno.app.ui.main.home.HomeFragment
import com.garreno.app.ui.stories.camera.StoriesCameraFragment
import com.garreno.app.ui.stories.preview.StoriesPreviewFragment
import com.garreno.app.waitUntil
import com.garreno.app.withText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class StoriesTest : StubServerTest() {

    /** The stories camera, opened from the feed's row on a device with one back lens. */
    private fun openCamera(): Triple<com.garreno.app.ui.MainActivity, com.garreno.app.ui.main.MainFragment, StoriesCameraFragment> {
        val activity = startApp()
        signIn()
        com.garreno.app.setupFileProvider(activity)
        // WorkManager outlives a test: an earlier test's upload is dropped.
        androidx.work.WorkManager.getInstance(activity).apply { cancelAllWork().result.get(); pruneWork().result.get() }
        // The device's camera: one back lens, as Robolectric's camera service offers it.
        val characteristics = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, android.hardware.camera2.CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadowOf(characteristics).set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(characteristics).set(android.hardware.camera2.CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder().apply {
            for (format in listOf(android.graphics.ImageFormat.PRIVATE, android.graphics.ImageFormat.YUV_420_888, 0x21 /* JPEG as the camera HAL names it (BLOB) */)) {
                for (size in listOf(android.util.Size(1920, 1080), android.util.Size(1280, 720), android.util.Size(640, 480))) addOutputSize(format, size)
            }
        }.build())
        shadowOf(activity.getSystemService(android.hardware.camera2.CameraManager::class.java)).addCamera("0", characteristics)
        val main = activity.mainFragment()!!
        waitUntil { (main.getSelectedFragment() as? HomeFragment)?.contentView != null }
        main.selectTab(2)
        val feed = main.getSelectedFragment() as CommunityFragment
        waitUntil { feed.binding.recycler.texts().contains("Seu story") }
        (feed.binding.recycler.withText("Seu story")!!.parent as View).performClick()
        waitUntil { main.getSelectedFragment() is StoriesCameraFragment }
        val camera = main.getSelectedFragment() as StoriesCameraFragment
        return Triple(activity, main, camera)
    }

    /** Picks media from the camera's gallery: the system's picker hands back [file] through the app's provider. */
    private fun pickFromGallery(activity: com.garreno.app.ui.MainActivity, camera: StoriesCameraFragment, file: File) {
        camera.binding.galleryBtn.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(FileProvider.getUriForFile(activity, "com.garreno.app.fileprovider", file)))
    }

    /** Publishes from the preview: the success screen, back to the feed, then the enqueued work run as its worker runs it. */
    private fun publish(activity: com.garreno.app.ui.MainActivity, main: com.garreno.app.ui.main.MainFragment, preview: StoriesPreviewFragment, worker: Class<*>, uriKey: String, type: String): com.google.gson.JsonObject {
        preview.binding.publishBtn.performClick()
        // The success screen takes the camera's and the preview's place; "Concluir" returns to the feed.
        waitUntil { main.getSelectedFragment() is com.garreno.app.ui.stories.success.StoriesSuccessFragment }
        (main.getSelectedFragment() as com.garreno.app.ui.stories.success.StoriesSuccessFragment).binding.doneButton.performClick()
        waitUntil { main.getSelectedFragment() is CommunityFragment }
        // The upload waits in WorkManager for the network, which its scheduler doesn't track under Robolectric:
        // the work is run here as its worker runs it, with the input the screen enqueued.
        val work = androidx.work.WorkManager.getInstance(activity).getWorkInfosForUniqueWork("create_story_worker").get().single()
        assertEquals(androidx.work.WorkInfo.State.ENQUEUED to setOf("1", worker.name), work.state to work.tags)
        val result = java.util.concurrent.Executors.newSingleThreadExecutor().submit<androidx.work.ListenableWorker.Result> {
            val input = androidx.work.impl.WorkManagerImpl.getInstance(activity).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.input
            publishStory(activity, input.getString(uriKey), type, input)
        }
        waitUntil { result.isDone }
        assertEquals(androidx.work.ListenableWorker.Result.success(), result.get())
        return server.state.getAsJsonArray("stories").map { it.asJsonObject }.first { it["name"].asString == "Ana Souza" }.getAsJsonArray("stories").last().asJsonObject
    }

    @Test
    fun aPhotoFromTheCamerasGalleryIsPreviewedAndPublishedToTheFeedsRow() {
        val (activity, main, camera) = openCamera()
        // The camera is bound to the screen: its shutter shows (the device has one lens: no switch).
        waitUntil { advanceBy(100); camera.binding.captureBtn.visibility == View.VISIBLE }
        assertEquals(View.GONE, camera.binding.switchCameraBtn.visibility)
        // A tap on the view finder focuses there: the indicator shows, and hides half a second after.
        fun touch(action: Int) = camera.binding.viewFinder.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 100f, 100f, 0))
        touch(android.view.MotionEvent.ACTION_DOWN)
        assertEquals(View.VISIBLE, camera.binding.focusView.visibility)
        touch(android.view.MotionEvent.ACTION_UP)
        advanceBy(500)
        assertEquals(View.GONE, camera.binding.focusView.visibility)

        // The gallery: the system's picker hands back a photo, which the preview shows.
        pickFromGallery(activity, camera, File(activity.cacheDir, "foto.png").apply { writeBytes(File("stubs/data/files/images/user.png").readBytes()) })
        waitUntil { main.getSelectedFragment() is StoriesPreviewFragment }
        val preview = main.getSelectedFragment() as StoriesPreviewFragment
        waitUntil { preview.binding.imageView.visibility == View.VISIBLE && preview.binding.tagInput.visibility == View.VISIBLE }
        assertEquals("Geral", preview.binding.tagEditText.text.toString())

        // Ten seconds, then publish: the worker uploads it and creates the story; the feed shows its group.
        preview.binding.durationPicker.performClick()
        val story = publish(activity, main, preview, StoriesImageWorker::class.java, "file_uri_input", "IMAGE")
        assertEquals(10 to 1, story["duration"].asInt to story["tag_id"].asInt)
        assertEquals("IMAGE", story["type"].asString)
        waitUntil { (main.getSelectedFragment() as CommunityFragment).binding.recycler.texts().contains("Ana Souza") }
    }

    @Test
    fun aVideoFromTheGalleryLoopsInThePreviewAndIsPublishedAsAVideoStory() {
        val (activity, main, camera) = openCamera()
        waitUntil { advanceBy(100); camera.binding.captureBtn.visibility == View.VISIBLE }
        // A clip the player can read (sound only), named as the gallery names a video.
        pickFromGallery(activity, camera, File(activity.cacheDir, "clip.mp4").apply { writeBytes(File("stubs/data/files/audio/aula.wav").readBytes()) })
        waitUntil { main.getSelectedFragment() is StoriesPreviewFragment }
        val preview = main.getSelectedFragment() as StoriesPreviewFragment
        waitUntil { preview.binding.playerView.player != null && preview.binding.tagInput.visibility == View.VISIBLE }
        assertEquals(com.google.android.exoplayer2.Player.REPEAT_MODE_ALL, preview.binding.playerView.player!!.repeatMode)

        val story = publish(activity, main, preview, StoriesVideoWorker::class.java, "video_uri_input", "VIDEO")
        assertEquals("VIDEO", story["type"].asString)
    }
}
