/*
 * Launches MainActivity on Robolectric with the stub server behind it and checks how the activity
 * uses its integrations. It covers the first screen and its tabs, rendered to a PNG, and the
 * OneSignal app id, with the signed-in user's external id queued while OneSignal waits for init.
 * It also covers account deletion clearing the session and downloads, the download limit, deferred
 * app links, picture-in-picture, flexible in-app updates and the review prompt. Most tests start
 * through startApp and then poll with waitUntil, because the activity works asynchronously;
 * results are read back from SessionStorage, the download table or Robolectric's shadows.
 */
package com.garreno.app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.texts
import com.garreno.app.withText
import com.garreno.app.ui.main.MainFragment
import com.garreno.app.ui.main.home.HomeFragment
import com.garreno.app.waitUntil
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.FrameLayout
import com.android.player.service.SongPlayerService
import android.widget.TextView
import extensions.parcelable
import com.garreno.app.di.download.DownloadFileService
import com.garreno.app.startApp
import com.garreno.persistence.download.getDownloadByLessonID
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import downloads.DownloadLimiter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start (README): the app as launched, its texts printed and its screen written to target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : StubServerTest() {

    @Test
    fun theAppStartsOnTheMainFragmentWithItsTabs() {
        // On a device the SDK's init provider runs with the app; Robolectric creates providers when asked.
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider::class.java, "com.garreno.app.FacebookInitProvider")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A lambda rather than a value, because the nav host's child fragments are replaced while
        // the app starts and each poll must look them up again.
        val main = { activity.supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.firstOrNull() as? MainFragment }
        val screen = activity.window.decorView
        waitUntil { main()?.getSelectedFragment() is HomeFragment && screen.texts().contains("Primeiras aulas") }
        println("Screen texts: " + screen.texts().filter { it.isNotBlank() })
        assertTrue(screen.texts().contains("Bem-vinda à escola"))
        assertTrue(activity.findViewById<View>(R.id.bottomNavigation)!!.isShown)

        val png = File("target/start.png").absoluteFile
        // The bitmap matches the decor view's laid-out size, and NATIVE graphics mode makes draw
        // render real pixels into it.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen image: $png")
    }

    @Test
    fun theSignedInUsersIdGoesToOneSignalAndADeletedAccountLeavesNoSessionOrDownloads() {
        val activity = startApp()
        // The app started OneSignal with its app id; its server is not here, so the init and the id wait for its remote parameters.
        val delayedInit = ReflectionHelpers.getStaticField<Any>(com.onesignal.OneSignal::class.java, "delayedInitParams")
        assertEquals(activity.getString(R.string.onesignal_app_id), ReflectionHelpers.getField<String>(delayedInit, "appId"))
        // Reads the queue of tasks OneSignal holds until init completes, keeps only the tasks of
        // one anonymous class, picked by name, and returns their captured externalId values.
        fun pendingIds() = ReflectionHelpers.callInstanceMethod<java.util.Queue<Runnable>>(
            ReflectionHelpers.getStaticField<Any>(com.onesignal.OneSignal::class.java, "taskRemoteController"), "getTaskQueueWaitingForInit"
        ).map { ReflectionHelpers.getField<Any>(it, "innerTask") }.filter { it.javaClass.name == "com.onesignal.OneSignal\$17" }.map { ReflectionHelpers.getField<String>(it, "val\$externalId") }
        com.garreno.app.signIn()
        waitUntil { pendingIds().lastOrNull() == "1" }

        val app = RuntimeEnvironment.getApplication()
        com.garreno.persistence.download.insertDownload(app, DownloadItem(lesson_id = 11, download_status = 3))
        // The wait makes sure the row is present before onAccountDeleted runs, so its later
        // absence comes from the deletion.
        waitUntil { runBlocking { getDownloadByLessonID(app, 11) } != null }
        activity.onAccountDeleted()
        waitUntil { runBlocking { getDownloadByLessonID(app, 11) } == null }
        assertEquals(null, org.koin.core.context.GlobalContext.get().get<session.SessionStorage>().token)
    }

    @Test
    fun aLessonDownloadIsSavedAndHandedToTheServiceUnderTheLimitOnly() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
        val activity = startApp()
        val lesson = Lesson(id = 11, name = "Boas-vindas", type = "VIDEO", file = "http://localhost:8089/files/audio/aula.wav", downloadable = true)

        fun downloadServices() = shadowOf(app).allStartedServices.filter { it.component?.className == DownloadFileService::class.java.name }
        // At DEFAULT_LIMIT the request is refused with the limit dialog and no service is started;
        // at 0, which is under the limit, exactly one start follows.
        activity.requestDownload(DownloadLimiter.DEFAULT_LIMIT, lesson)
        assertEquals("Limite de downloads", ShadowDialog.getLatestDialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(emptyList<Intent>(), downloadServices())

        activity.requestDownload(0, lesson)
        val started = downloadServices().single()
        // The service gets the lesson as a parcelable DownloadItem keyed by the class name, the
        // same key DownloadFlowTest uses when it starts the service itself.
        assertEquals(11, started.extras!!.parcelable<DownloadItem>(DownloadItem::class.java.name)?.lesson_id)
        // Its status goes out; the system's download-complete broadcast is the system's own to send.
        assertEquals(listOf("status_" + app.packageName), shadowOf(app).broadcastIntents.map { it.action })
        // The row is polled for, because the check can only pass once the activity's write has
        // landed.
        waitUntil { runBlocking { getDownloadByLessonID(app, 11) } != null }
    }

    @Test
    fun theDeferredLinkFacebookHandsOpensInACustomTab() {
        val activity = startApp()
        val link = "https://garreno.test/produto/1"
        // createFromAlApplinkData reads target_url from the al_applink_data bundle, and the
        // activity is expected to open that URL.
        activity.onDeferredAppLinkData(com.facebook.applinks.AppLinkData.createFromAlApplinkData(
            Intent().putExtra("al_applink_data", androidx.core.os.bundleOf("target_url" to link))))
        // peekNextStartedActivity leaves the intent in the queue; the loop waits until the started
        // intent's data is the link.
        waitUntil { shadowOf(activity).peekNextStartedActivity()?.dataString == link }
    }

    @Test
    fun pictureInPictureStopsTheAudioAndOnlyWhereTheDeviceHasIt() {
        val app = RuntimeEnvironment.getApplication()
        val activity = startApp()
        activity.enterPip(null, false, false)
        // Without the picture-in-picture system feature, enterPip leaves the activity out of that
        // mode.
        assertEquals(false, activity.isInPictureInPictureMode)

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        activity.enterPip(FrameLayout(activity), true, true)
        assertTrue(activity.isInPictureInPictureMode)
        // last picks the most recent start of SongPlayerService, which must carry the stop action.
        assertEquals("action_stop_listen", shadowOf(app).allStartedServices.last { it.component?.className == SongPlayerService::class.java.name }.action)
    }

    @Test
    fun aFlexibleUpdateIsOfferedOnceReadyAndRestartsTheApp() {
        val activity = startApp()
        // The activity's own manager talks to the Play Store, which is not here: Play Core's fake stands in for it.
        val fake = com.google.android.play.core.appupdate.testing.FakeAppUpdateManager(activity)
        // The update is made available as FLEXIBLE; the test then drives the dialog, download and
        // completion steps by hand on FakeAppUpdateManager.
        fake.setUpdateAvailable(2, com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE)
        // Kotlin keeps a lazy property in a field named after it with the $delegate suffix.
        // Replacing that field with lazyOf(fake) makes every later read return the fake, whether
        // or not the original lazy had been read.
        MainActivity::class.java.getDeclaredField("appUpdateManager\$delegate").apply { isAccessible = true }.set(activity, lazyOf(fake))
        com.garreno.app.advanceBy(5000)
        waitUntil { fake.isConfirmationDialogVisible }
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        fake.downloadCompletes()
        // After downloadCompletes the activity shows a prompt with this text and a REINICIAR
        // action; clicking it must start the install, which shows up as the install splash.
        val ready = { activity.window.decorView.withText("A atualização do app está pronta!") }
        waitUntil { ready() != null }
        activity.window.decorView.withText("REINICIAR")!!.performClick()
        waitUntil { fake.isInstallSplashScreenVisible }
    }

    @Test
    fun theReviewIsAskedAfterEnoughOpeningsAndNotAgainWithinTheInterval() {
        val activity = startApp()
        val storage = org.koin.core.context.GlobalContext.get().get<session.SessionStorage>()
        fun lastAsked() = storage.get(Long::class.java, "last_app_rate_time") as Long?
        storage.put(4, "app_openings")
        // With 4 recorded openings the activity does not ask, so no time is stored.
        activity.requestAppRateIfEligible()
        assertEquals(null, lastAsked())
        storage.put(5, "app_openings")
        activity.requestAppRateIfEligible()
        val asked = lastAsked()!!
        // This sets the last time to asked minus APPRATE_MIN_INTERVAL plus 60000, which puts it
        // 60000 short of a full interval before the first ask. Unless that much time passes during
        // the test, the interval has not elapsed, so the third call must leave the value
        // unchanged.
        storage.put(asked - config.AppConfig.APPRATE_MIN_INTERVAL + 60_000, "last_app_rate_time")
        activity.requestAppRateIfEligible()
        assertEquals(asked - config.AppConfig.APPRATE_MIN_INTERVAL + 60_000, lastAsked())
    }
}
