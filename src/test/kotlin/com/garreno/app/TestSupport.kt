package com.garreno.app

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.garreno.app.api.Resource
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.Navigation
import androidx.navigation.Navigator
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/** Observes the LiveData until done(value) holds (20 s at most) and returns the last value. */
fun <T> LiveData<T>.awaitValue(done: (T?) -> Boolean): T? {
    var last: T? = null
    var seen = false
    val observer = Observer<T> { last = it; seen = true }
    observeForever(observer)
    val deadline = System.currentTimeMillis() + 20_000
    while (!(seen && done(last)) && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    removeObserver(observer)
    return last
}

/** Observes a repository call until it leaves LOADING (and meets done) and returns its result. */
fun <T> LiveData<Resource<T>>.await(done: (Resource<T>) -> Boolean = { true }): Resource<T> =
    awaitValue { it != null && it.status != Resource.Status.LOADING && done(it) }!!

/** Shows fragment in a started activity, as the app's screens host it, and returns it. */
fun <F : Fragment> launch(fragment: F): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return fragment
}

/** Closes the app's database, whose file goes with the test's app data. */
fun closeDatabase() {
    val field = com.garreno.persistence.repository.local.MyDatabase::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as com.garreno.persistence.repository.local.MyDatabase?)?.apply {
        // An open that a query on Room's IO thread has begun ends first: closed meanwhile, the open
        // would wait for close's lock while close waits for the open's.
        openHelper.writableDatabase
        close()
    }
    field.set(null, null)
}

/** Runs the main looper until done() holds (20 s at most). */
fun waitUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    check(done()) { "condition not met in 20 s" }
}

/** A navigator that records the destinations the screen goes to, without creating them. */
@Navigator.Name("fragment")
class RecordingNavigator : Navigator<NavDestination>() {
    override fun createDestination() = NavDestination(this)
}

/** The same for the graphs' dialog destinations. */
@Navigator.Name("dialog")
class RecordingDialogNavigator : Navigator<NavDestination>() {
    override fun createDestination() = NavDestination(this)
}

/** Gives fragment's view a NavController over graph, at the fragment's destination (else the start). */
fun attachNavController(fragment: Fragment, graph: Int, destination: Int? = null): NavHostController {
    val nav = NavHostController(RuntimeEnvironment.getApplication())
    nav.navigatorProvider.addNavigator(RecordingNavigator())
    nav.navigatorProvider.addNavigator(RecordingDialogNavigator())
    nav.setGraph(graph)
    destination?.let { nav.navigate(it) }
    Navigation.setViewNavController(fragment.requireView(), nav)
    return nav
}

/** A Robolectric test of the app: each test gets a fresh App (and Koin), its database closed after it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @After
    fun closeApp() {
        closeDatabase()
        stopKoin()
    }
}

/** An AppTest against the stand-in server, started once for the class. */
abstract class StubServerTest : AppTest() {
    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StubServer().start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}

/** The texts of the text views under this view. */
fun android.view.View.texts(): List<String> = when (this) {
    is android.widget.TextView -> listOf(text.toString())
    is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The first text view under this view that shows text. */
fun android.view.View.withText(text: String): android.widget.TextView? = when (this) {
    is android.widget.TextView -> takeIf { it.text.toString() == text }
    is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
}

/** Signs in as the seed's user (email) through the app's own repository. */
fun signIn(email: String = "ana@garreno.test", password: String = "segredo123") {
    org.koin.core.context.GlobalContext.get().get<com.garreno.app.repository.AccountRepository>()
        .login(com.garreno.persistence.model.LoginRequest(email, password)).await()
}

/** Launches the app's MainActivity (as on a device, the init providers run first) and waits for its MainFragment (or the screen shown instead). */
fun startApp(): com.garreno.app.ui.MainActivity {
    Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider::class.java, "com.garreno.app.FacebookInitProvider")
    // On a device this provider starts WorkManager before the app; here the app came first, and OneSignal's init may have started it.
    if (!androidx.work.WorkManager.isInitialized()) Robolectric.setupContentProvider(androidx.startup.InitializationProvider::class.java, "com.garreno.app.androidx-startup")
    val activity = Robolectric.buildActivity(com.garreno.app.ui.MainActivity::class.java).setup().get()
    waitUntil { activity.mainFragment()?.getSelectedFragment() != null || activity.navController.currentDestination?.id != R.id.mainFragment }
    return activity
}

fun com.garreno.app.ui.MainActivity.mainFragment() =
    supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.firstOrNull() as? com.garreno.app.ui.main.MainFragment

/** Shows fragment in the selected tab's place of the app's MainFragment, and returns it. */
fun <F : Fragment> com.garreno.app.ui.MainActivity.showInTab(fragment: F): F {
    mainFragment()!!.childFragmentManager.beginTransaction().add(com.garreno.app.R.id.tabContainer, fragment).commitNow()
    shadowOf(Looper.getMainLooper()).idle()
    return fragment
}

/** Advances the main looper's clock by millis, running what falls due. */
fun advanceBy(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis))

/** A device's H.264 decoder in Robolectric's codec list (empty otherwise), so HLS variants count as playable. */
fun addAvcDecoder() = org.robolectric.shadows.ShadowMediaCodecList.addCodec(
    org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setCapabilities(
        org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
            .setMediaFormat(android.media.MediaFormat.createVideoFormat("video/avc", 1920, 1080))
            .setColorFormats(intArrayOf(android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
            .setProfileLevels(arrayOf(android.media.MediaCodecInfo.CodecProfileLevel().apply {
                profile = android.media.MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline
                level = android.media.MediaCodecInfo.CodecProfileLevel.AVCLevel4
            })).build()
    ).build()
)

/** Robolectric hands a bound service's binder only when told which: the players' services. */
fun <S : android.app.Service> serveBinder(service: Class<S>, intent: android.content.Intent = android.content.Intent()) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).setComponentNameAndServiceForBindService(android.content.ComponentName(app, service), Robolectric.buildService(service).create().get().onBind(intent))
}

/** The manifest's file provider (the photos handed to the camera), set up as the device does. */
fun setupFileProvider(context: android.content.Context) {
    Robolectric.buildContentProvider(androidx.core.content.FileProvider::class.java).create(android.content.pm.ProviderInfo().apply {
        authority = "com.garreno.app.fileprovider"
        grantUriPermissions = true
        packageName = context.packageName
        applicationInfo = context.applicationInfo
        metaData = android.os.Bundle().apply { putInt("android.support.FILE_PROVIDER_PATHS", R.xml.file_paths) }
    })
}
