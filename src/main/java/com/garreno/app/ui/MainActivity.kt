/*
 * Hosts the app's navigation graph and acts as the shared hub that fragments call back into for
 * downloads, picture-in-picture, alerts and system bars. onCreate wires observers on the view
 * model, settings and repositories, then replays the launch intent through onNewIntent, so
 * notification extras and deep links follow one path. Flexible app updates flow from
 * checkForUpdate through installStateListener to the restart snackbar, with MainViewModel keeping
 * the "checked" and "listener registered" flags across recreation. Downloads go through
 * requestDownload, which checks the limit and runtime permissions and then reaches
 * startLessonDownload directly or through permissionLauncher. Delayed work runs on handler and is
 * dropped in onStop.
 */
package com.garreno.app.ui

import analytics.AnalyticsTracker
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.viewbinding.ViewBindings
import callbacks.OneSignalLogoutHandler
import callbacks.OneSignalUserHandler
import com.android.player.service.SongPlayerService
import com.garreno.app.R
import com.garreno.app.api.AuthResource
import com.garreno.app.api.Resource
import com.garreno.app.repository.UserRepository
import com.garreno.app.base.BaseHost
import com.garreno.app.di.download.DownloadFileService
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.garreno.app.ui.main.MainFragment
import com.garreno.app.ui.main.community.live.LiveFragment
import com.garreno.app.ui.main.community.post_detail_v2.PostDetailFragmentV2
import com.garreno.persistence.download.insertDownload
import com.garreno.persistence.model.ASong
import com.garreno.persistence.model.Configs
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Flags
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.NetworkEventData
import com.garreno.persistence.model.NotificationDirection
import com.garreno.persistence.model.PostsViewRequest
import com.garreno.persistence.model.PurchaseContent
import com.garreno.persistence.model.User
import com.facebook.applinks.AppLinkData
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewManagerFactory
import com.onesignal.OneSignal
import config.AppConfig
import com.garreno.app.databinding.ActivityMainBinding
import downloads.DownloadLimiter
import app.logging.LogRegistry
import org.koin.android.ext.android.get
import session.SessionStorage
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : BaseHost() {

    private var alertDialog: AlertDialog? = null
    /**
     * Throws if read before onCreate binds the layout or after onDestroy clears _binding.
     */
    val binding: ActivityMainBinding get() = _binding!!
    private var _binding: ActivityMainBinding? = null
    /**
     * Resolved on first use, so it is only valid after setContentView has attached the nav_host
     * container, which must hold a NavHostFragment.
     */
    val navController: NavController by lazy { (supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController }
    val mainViewModel: MainViewModel by viewModel()

    private val downloadLimiter: DownloadLimiter by inject()
    private val analyticsTracker: AnalyticsTracker by inject()

    private val userRepository: UserRepository by inject()

    /**
     * Request code handed to startUpdateFlowForResult for the update dialog.
     */
    private val requestCode = 86
    private val appUpdateManager by lazy {
        AppUpdateManagerFactory.create(this)
    }
    /**
     * Filled by onNewIntent from notification extras and reset to null by
     * clearNotificationDirection; observers elsewhere decide where to navigate.
     */
    val directionLiveData = MutableLiveData<NotificationDirection?>()

    /**
     * Main-looper handler for the delayed update check and deferred-link navigation; onStop
     * removes everything queued on it, so a runnable still pending when the activity stops never
     * runs.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reacts only to the two final states: DOWNLOADED offers the restart snackbar and FAILED just
     * stops listening; every other status leaves the listener registered.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            try {
                showUpdateReadySnackbar()
            } catch (_: Exception) {
            }
            unregisterInstallListener()
        } else if (state.installStatus() == InstallStatus.FAILED) {
            unregisterInstallListener()
        }
    }

    /**
     * Registered as a field initializer because launchers must exist before the activity is
     * started. The lesson comes from the view model, so it survives recreation while the
     * permission dialog is up, and a denied request leaves it unused.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted: Boolean ->
        val post: Lesson? = mainViewModel.pendingDownload
        if (post != null && granted) {
            startLessonDownload(post)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so fragments restored from saved state are also built by the
        // injected factory.
        supportFragmentManager.fragmentFactory = get<FragmentFactory>()
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        // Fails fast with the resource name when the inflated layout lacks nav_host, mirroring
        // generated view binding checks.
        val navHost = ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.nav_host)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.nav_host)
            )
        _binding = ActivityMainBinding.bind(view)
        setContentView(binding.root)

        // Count read before it is bumped, so the first launch logs 0 and stores 1;
        // requestAppRateIfEligible later compares the stored count.
        val openings: Int = getStorage().get(Int::class.java, "app_openings") as Int? ?: 0
        // Logging is skipped entirely when no logger is registered.
        if (LogRegistry.getLoggerCount() > 0) {
            LogRegistry.log("app openings : $openings")
        }
        getStorage().put(openings + 1, "app_openings")

        // Applied first from the cached configs and again at 174 once fresh configs arrive.
        applyScreenRecordingFlag()

        userRepository.getNetworkEvents().observe(this) { event: NetworkEventData ->
            when (event.status) {
                // Only events with status 6, a non-empty message and non-null contentIfNotHandled
                // raise an alert; all other statuses are ignored.
                6 -> {
                    if (!event.message.isNullOrEmpty() && event.contentIfNotHandled != null) {
                        showAlert(event.message.toString())
                    }
                }
                else -> {}
            }
        }

        //update offline posts content if connection is success.
        mainViewModel.viewedPostsResult.observe(this) { event: Resource<*> ->
            if (event.status == Resource.Status.SUCCESS) {
                // A successful upload replaces the stored queue with an empty list, so a later
                // sendViewedPosts returns without sending.
                getStorage().put(
                    PostsViewRequest(posts = arrayListOf()),
                    "viewed_posts",
                )
                if (LogRegistry.getLoggerCount() > 0) {
                    LogRegistry.log("view success")
                }
            }
        }

        // Each flags emission may record a stored purchase as a conversion.
        mainViewModel.flags.observe(this) { flags ->
            trackPurchaseConversion(flags)
        }

        // Each emitted link is opened in a custom tab and then routed in-app.
        getDeferredLink().observe(this) { link ->
            openDeferredLink(link)
        }

        mainViewModel.configs.observe(this) { event: Resource<*> ->
            if (event.status == Resource.Status.SUCCESS) {
                // Stored configs are what applyScreenRecordingFlag and isExtraActionEnabled read
                // afterwards.
                getSettings().setConfigs(event.data as Configs?)
                applyScreenRecordingFlag()
            }
        }

        // A disabled account sees the app-disabled screen instead of the app.
        mainViewModel.accountStatus.observe(this) { status ->
            if (status.data?.disabled == true && navController.currentDestination?.id != R.id.appDisabledFragment) {
                // Pops back to and including mainFragment so Back cannot return into the app. The
                // destination check stops repeated emissions from stacking the screen.
                navController.navigate(R.id.appDisabledFragment, null, NavOptions.Builder().setPopUpTo(R.id.mainFragment, true).build())
            }
        }

        /*
         * Observe user changes and assign to onesignal
         */
        getSettings().getAuthState().observe(this) { event ->
            if (LogRegistry.getLoggerCount() > 0) {
                // Logs the raw user data on every auth change when logging is on.
                LogRegistry.log("user observe ${event.data}")
            }
            when (event.status) {
                AuthResource.AuthStatus.NOT_AUTHENTICATED -> {
                    try {
                        // On logout the push identity is detached and notification taps go to the
                        // logout handler; failures are swallowed.
                        OneSignal.removeExternalUserId()
                        OneSignal.setNotificationOpenedHandler(OneSignalLogoutHandler())
                    } catch (_: Exception) {
                    }
                }
                AuthResource.AuthStatus.AUTHENTICATED -> {
                    val user: User? = event.data as User?
                    user?.let {
                        try {
                            // The user id string becomes the push external id so notifications can
                            // target this account.
                            OneSignal.setExternalUserId(user.id.toString())
                            OneSignal.setNotificationOpenedHandler(OneSignalUserHandler(user))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                else -> {
                    // Other auth states leave the push setup as it was.
                    null
                }
            }
        }

        // Starts the view model's first loads, whose results reach the observers registered above.
        mainViewModel.loadInitialData()

        // Uploads any viewed posts queued while offline.
        sendViewedPosts()

        val startIntent: Intent = getIntent()
        // Replaying the launch intent makes cold starts and later intents share the same
        // notification and deep-link handling.
        onNewIntent(startIntent)

        // Lets the view model check stored downloads against this context.
        checkInvalidDownloads()

        // onDestroy unregisters without clearing the view model flag, so a recreated activity
        // re-attaches the listener here and still sees an update that is downloading.
        if (mainViewModel.installListenerRegistered) appUpdateManager.registerListener(installStateListener)
        // Checks once for a flexible app update.
        handler.postDelayed(androidx.camera.core.impl.TaggedRunnable(this, 12), 5000)
    }

    /** Offers a flexible app update when the store has one, once per run of the app. */
    fun checkForUpdate() {
        // The flag is set before the asynchronous query, so a failed or empty result is not
        // retried for the life of the view model.
        if (!mainViewModel.updateChecked) {
            mainViewModel.markUpdateChecked()
            val appUpdateInfo = appUpdateManager.appUpdateInfo
            appUpdateInfo.addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    try {
                        // Registered before the update flow starts so the DOWNLOADED state is not
                        // missed; if starting the flow throws, the listener is removed again.
                        registerInstallListener()
                        appUpdateManager.startUpdateFlowForResult(
                            info,
                            AppUpdateType.FLEXIBLE,
                            this,
                            requestCode,
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        unregisterInstallListener()
                    }
                }
            }
            // A failed info query is only printed.
            appUpdateInfo.addOnFailureListener { e -> e.printStackTrace() }
        }
    }

    private fun registerInstallListener() {
        // The view model flag prevents registering the same listener twice.
        if (mainViewModel.installListenerRegistered) return
        appUpdateManager.registerListener(installStateListener)
        mainViewModel.installListenerRegistered = true
    }

    private fun unregisterInstallListener() {
        // Skips the call when nothing is registered, keeping the flag and the update manager in
        // step.
        if (!mainViewModel.installListenerRegistered) return
        appUpdateManager.unregisterListener(installStateListener)
        mainViewModel.installListenerRegistered = false
    }

    fun showAlert(message: String) {
        val dialog = alertDialog
        // At most one alert at a time: a message arriving while one is shown is dropped, and none
        // is shown while finishing.
        if ((dialog == null || !dialog.isShowing) && !isFinishing) {
            alertDialog = MaterialAlertDialogBuilder(this).setTitle("Aviso").setMessage(message)
                .setPositiveButton("Entendi") { dialogInterface, _ -> dialogInterface.dismiss() }
                .show()
        }
    }

    override fun onDestroy() {
        // The alert and the install listener hold this activity. A recreated activity registers
        // the listener again while the update downloads.
        alertDialog?.dismiss()
        // The flag is left set on purpose so onCreate at 226 can re-register.
        if (mainViewModel.installListenerRegistered) appUpdateManager.unregisterListener(installStateListener)
        _binding = null
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so the getIntent calls below read this one and not the
        // launch intent.
        setIntent(intent)
        /*
         * Handle notification screen redirection
         */
        val screen: String? = getIntent()?.getStringExtra("screen")
        if (!screen.isNullOrEmpty()) {
            // Each of the six known screens reads its target from the "id" extra; a missing or
            // non-numeric value gives null, and unknown screens always give null.
            val id: Int? = when {
                "lesson" == screen -> getIntent().getStringExtra("id")?.toIntOrNull()
                "story" == screen -> getIntent().getStringExtra("id")?.toIntOrNull()
                "post" == screen -> getIntent().getStringExtra("id")?.toIntOrNull()
                "comment" == screen -> getIntent().getStringExtra("id")?.toIntOrNull()
                "live" == screen -> getIntent().getStringExtra("id")?.toIntOrNull()
                "product" == screen -> getIntent().getStringExtra("id")?.toIntOrNull()
                else -> null
            }
            // Only "comment" carries a second id, read from "comment_id".
            val commentId: Int? = when {
                "comment" == screen -> getIntent().getStringExtra("comment_id")?.toIntOrNull()
                else -> null
            }
            // A direction needs a parsed id, and "comment" also needs commentId; for example
            // screen "comment" with id "12" but no comment_id yields null and nothing is posted.
            var direction: NotificationDirection? = when {
                "story" == screen && id != null
                -> NotificationDirection(
                    screen,
                    id,
                )
                "lesson" == screen && id != null
                -> NotificationDirection(
                    screen,
                    id,
                )
                "post" == screen && id != null
                -> NotificationDirection(
                    screen,
                    id,
                )
                "comment" == screen && id != null && commentId != null
                -> NotificationDirection(
                    screen,
                    id,
                    commentId,
                )
                "live" == screen && id != null
                -> NotificationDirection(
                    screen,
                    id,
                )
                "product" == screen && id != null
                -> NotificationDirection(
                    screen,
                    id,
                )
                else -> null
            }

            if (direction != null) {
                // postValue delivers on the main thread later; when called twice quickly,
                // observers may see only the latest.
                directionLiveData.postValue(direction)
            }
        }
        try {
            // Deep-link handling errors are printed rather than crashing the activity.
            navController.handleDeepLink(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Asks for deferred link data on every call; the answer goes through onDeferredAppLinkData
        // to setDeferredLink.
        AppLinkData.fetchDeferredAppLinkData(this, ::onDeferredAppLinkData)
    }

    /** Facebook's answer: the link the app was installed from, if any, opens once. */
    fun onDeferredAppLinkData(data: AppLinkData?) = setDeferredLink(data?.targetUri?.toString())

    private fun openDeferredLink(link: String?) {
        if (!link.isNullOrEmpty()) {
            // The link opens in a custom tab first, and 2.5 s later the same URI is offered to the
            // navigation graph as a VIEW intent; a stop in between cancels that step.
            getCustomTabsManager().open(Uri.parse(link))
            handler.postDelayed(
                { navController.handleDeepLink(Intent(Intent.ACTION_VIEW, Uri.parse(link))) },
                2500,
            )
        }
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Only the three player fragments hear about mode changes; PostDetailFragmentV2 also gets
        // its enter or exit hook before the generic call.
        val fragment: Fragment? = getCurrentFragment()
        if (fragment != null) {
            if (fragment is PostDetailFragmentV2) {
                if (isInPictureInPictureMode) {
                    fragment.onPipEntered()
                } else {
                    fragment.onPipExited()
                }
                fragment.onPictureInPictureModeChanged(isInPictureInPictureMode)
            }
        }

        if (fragment != null) {
            if (fragment is LiveFragment) {
                fragment.onPictureInPictureModeChanged(isInPictureInPictureMode)
            }
        }
        if (fragment != null) {
            if (fragment is LessonDetailFragment) {
                fragment.onPictureInPictureModeChanged(isInPictureInPictureMode)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Reloads the signed-in user's download limit each time the screen returns.
        refreshDownloadLimit()

        // Covers an update that finished downloading while the activity was away, when the
        // listener may already be gone.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { info ->
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateReadySnackbar()
            }
        }
    }

    override fun onStop() {
        // Drops every pending runnable on the shared handler, including the update check and
        // deferred navigation.
        handler.removeCallbacksAndMessages(null)
        super.onStop()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving the app with a playing video moves it to picture-in-picture, with each fragment
        // supplying its own player container.
        val fragment: Fragment? = getCurrentFragment()
        if (fragment != null) {
            if (fragment is PostDetailFragmentV2) {
                // Post videos enter as landscape with social items kept.
                if (fragment.isVideoAccessible()) {
                    val containerView: FrameLayout =
                        fragment.binding.videoContainer
                    enterPip(containerView, false, false)
                }
            }
            if (fragment is LessonDetailFragment) {
                if (
                    fragment.getNavArgs().getLesson().type.equals("VIDEO", false)
                ) {
                    val containerView: FrameLayout = fragment.getBinding().playerContainer
                    enterPip(containerView, false, false)
                }
            }
            if (fragment is LiveFragment) {
                // Live streams enter only while playing, in portrait when the post's
                // video_portrait is true, with social items hidden.
                if (fragment.isPlaying()) {
                    val containerView: FrameLayout =
                        fragment.getBinding().webviewPlayerLayout
                    enterPip(
                        containerView, fragment.currentPost()?.video_portrait ?: false,
                        true
                    )
                }
            }
        }
    }

    private fun getCurrentFragment(): Fragment? {
        var currentFragment: Fragment? = null
        val factoryHost = supportFragmentManager.findFragmentById(R.id.nav_host)
        // With MainFragment as the nav host's primary fragment, the current screen is its selected
        // tab; otherwise it is the first child of the activity's primary navigation fragment.
        val mainFragment = factoryHost?.childFragmentManager?.primaryNavigationFragment as? MainFragment
        if (mainFragment != null) {
            currentFragment = mainFragment.getSelectedFragment()
        } else {
            val homeFragment = supportFragmentManager.primaryNavigationFragment
            if (homeFragment != null) {
                currentFragment = homeFragment.childFragmentManager?.fragments?.get(0)
            }
        }
        return currentFragment
    }

    private fun showUpdateReadySnackbar() {
        try {
            // Indefinite length keeps the prompt up until the user acts; the action asks the
            // update manager to finish installing.
            val snackbar = Snackbar.make(
                binding.root,
                "A atualização do app está pronta!",
                Snackbar.LENGTH_INDEFINITE,
            )
            snackbar.setAction(
                "REINICIAR",
            ) {
                appUpdateManager.completeUpdate()
            }
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.green))
            snackbar.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun applyScreenRecordingFlag() {
        val settings = getSettings().getConfigs()
        // FLAG_SECURE is only ever added here, so once set it stays for the life of the window
        // even if later configs allow recording.
        if (settings?.prevent_screen_recording == true && !getSettings().isRecordingAllowed()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE,
            )
        }
    }

    private fun startLessonDownload(lesson: Lesson?) {
        if (lesson == null) return

        // The same lesson is converted again at 506 for the broadcast.
        val download: DownloadItem = lesson.toDownload()

        // The item is saved to the download store before the service starts.
        insertDownload(this, download)

        // The service gets the item under the DownloadItem class name, the key its receiver reads.
        val downloadService = Intent(this, DownloadFileService::class.java)
        downloadService.putExtra(DownloadItem::class.java.name, download)

        startService(downloadService)

        val intent = Intent()
        // The action string is prefixed with the package name, so only a receiver using the same
        // action sees the status.
        intent.action = "status_$packageName"
        intent.putExtra(DownloadItem::class.java.name, lesson.toDownload())
        sendBroadcast(intent)
    }

    fun isPipSupported(): Boolean {
        // Needs Android N or newer and a device that reports the picture-in-picture feature.
        if (SDK_INT >= Build.VERSION_CODES.N && packageManager.hasSystemFeature(
                PackageManager.FEATURE_PICTURE_IN_PICTURE
            )
        ) {
            return true
        }
        return false
    }

    fun requestDownload(downloadCount: Int, lesson: Lesson) {
        val limit = downloadLimiter.getDownloadLimit()
        // Counts at or above the limit refuse the download; with limit 3 and 3 stored items the
        // dialog shows, and limit 1 switches the text to the singular.
        if (downloadCount >= limit) {
            val downloadLabel = if (limit == 1) "download" else "downloads"

            MaterialAlertDialogBuilder(this).setTitle("Limite de downloads")
                .setMessage("Você já atingiu o limite de $limit $downloadLabel. Exclua algum dos conteúdos baixados para poder realizar novos downloads.")
                .setPositiveButton(
                    "Entendi",
                ) { dialog, _ -> dialog.dismiss() }.show()
            return
        }

        // Stored before any permission prompt so permissionLauncher's callback can find the
        // lesson.
        mainViewModel.pendingDownload = lesson

        // Branches are tried in order and only the first missing permission is requested: on 33+
        // notifications, on 29 and below write storage, then on 32 and below read storage.
        when {
            SDK_INT >= 33 && !hasPermissions(
                arrayOf("android.permission.POST_NOTIFICATIONS")
            ) -> {
                permissionLauncher.launch(
                    "android.permission.POST_NOTIFICATIONS"
                )
                return
            }
            SDK_INT <= 29 && !hasPermissions(
                arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")
            ) -> {

                permissionLauncher.launch(
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                return
            }
            SDK_INT <= 32 && !hasPermissions(
                arrayOf("android.permission.READ_EXTERNAL_STORAGE")
            ) -> {

                permissionLauncher.launch(
                    "android.permission.READ_EXTERNAL_STORAGE"
                )
                return
            }
            else -> {
                startLessonDownload(lesson)
            }
        }
    }

    /**
     * Ativar modo PIP, para o ícone aparecer e navegar enquanto assiste.
     */

    fun enterPip(playerView: FrameLayout?, portrait: Boolean, hideSocial: Boolean) {
        if (isPipSupported()) {
            // Sends the service its stop-listening action before the player shrinks.
            startPlayerService()

            // No custom buttons are added to the picture-in-picture window.
            val controls: List<RemoteAction> = emptyList()
            if (SDK_INT >= Build.VERSION_CODES.O) {
                val builder: PictureInPictureParams.Builder =
                    PictureInPictureParams.Builder().setActions(controls)

                if (playerView != null) {
                    val sourceRectHint = Rect()
                    // The player's on-screen bounds serve as the source rectangle for the
                    // transition.
                    playerView.getGlobalVisibleRect(sourceRectHint)

                    // Portrait uses 9:16 and sends the rectangle only when social items are
                    // hidden; landscape uses 16:9 and sends it only when they are kept. Without a
                    // player view the default params are used.
                    if (portrait) {
                        // Vertical
                        builder.setAspectRatio(Rational(9, 16))
                        when (hideSocial) {
                            true -> builder.setSourceRectHint(sourceRectHint)
                            else -> null
                        }
                    } else {
                        builder.setAspectRatio(Rational(16, 9))
                        if (!hideSocial) {
                            builder.setSourceRectHint(sourceRectHint)
                        }
                    }
                    // On Android S and newer, picture-in-picture is also entered automatically and
                    // resizes seamlessly.
                    if (SDK_INT >= Build.VERSION_CODES.S) {
                        builder.setAutoEnterEnabled(true)
                        builder.setSeamlessResizeEnabled(true)
                    }
                }

                enterPictureInPictureMode(builder.build())
            } else {
                // Before Android O there is no params builder, so the system defaults apply.
                enterPictureInPictureMode()
            }
        }
    }

    fun mainViewModel() = mainViewModel

    /** A deleted account leaves no session and no downloads behind. */
    fun onAccountDeleted() {
        // Token and user are cleared from the session store before the downloads are removed.
        get<SessionStorage>().apply { token = null; user = null }
        deleteAllDownloads()
    }

    /** A new session: its download limit is the new user's. */
    fun onLoggedIn() = refreshDownloadLimit()

    fun refreshDownloadLimit() {
        // Does nothing when signed out; a missing user id is sent as 0.
        if (getSettings().isLoggedIn()) {
            val userId = getSettings().getUserId()
            mainViewModel.loadDownloadLimit(userId ?: 0)
        }
    }

    private fun trackPurchaseConversion(flags: Flags?) {
        // The flag is compared ignoring case, and null flags become an empty string that never
        // matches.
        if ((flags?.facebookpixel ?: "").equals(
                "convertido",
                true,
            )
        ) {
            val purchase = getStorage().get(
                PurchaseContent::class.java,
                "purchase_content",
            ) as PurchaseContent?
            if (purchase != null) {
                // A missing price is sent as 0.0; after tracking, the view model is told the
                // purchase was recorded.
                analyticsTracker.trackPurchase(
                    purchase.id.toString(),
                    purchase.price ?: 0.0,
                    purchase.content_type.toString(),
                )
                mainViewModel.onPurchaseTracked()
            }
        }
    }

    fun deleteAllDownloads() {
        // Settings are cleared and playback is told to stop before the view model removes the
        // stored files.
        getSettings().clearDownloads()
        startPlayerService()

        mainViewModel.deleteAllDownloads(this)
    }

    fun showSystemBars() {
        if (SDK_INT >= Build.VERSION_CODES.R) {
            // On Android R and newer the window fits the system bars again and both status and
            // navigation bars are shown.
            window.setDecorFitsSystemWindows(true)
            window.insetsController?.apply {
                show(
                    WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars(),
                )
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.apply {
                // Older versions clear the five hiding flags by AND-ing with their inverses and
                // leave other visibility bits unchanged.
                systemUiVisibility = systemUiVisibility and
                    View.SYSTEM_UI_FLAG_LOW_PROFILE.inv() and
                    View.SYSTEM_UI_FLAG_FULLSCREEN.inv() and
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION.inv() and
                    View.SYSTEM_UI_FLAG_IMMERSIVE.inv() and
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY.inv()
            }
        }
    }

    fun startPlayerService(download: DownloadItem? = null) {
        val intent = Intent(this, SongPlayerService::class.java)
        when {
            // With a download, the service gets its song form and the stop-if-deleted action;
            // without one it gets the plain stop-listening action.
            download != null -> {
                intent.action = "action_stop_if_deleted"
                intent.putExtra(ASong::class.java.name, download.toSong())
            }
            else -> {
                intent.action = "action_stop_listen"
            }
        }
        startService(intent)
    }

    fun checkInvalidDownloads() {
        mainViewModel.checkInvalidDownloads(this)
    }

    fun sendViewedPosts() {
        val posts =
            getStorage().get(
                PostsViewRequest::class.java,
                "viewed_posts",
            ) as PostsViewRequest?
        if (posts == null) return

        // Nothing is sent when the queue is missing or empty, or when signed out; the queue is
        // emptied only by the success observer in onCreate.
        if (posts.posts.isNullOrEmpty()) {
            return
        }
        if (getSettings().isLoggedIn()) {
            mainViewModel.sendViewedPosts(posts)
        }
    }

    fun requestAppRateIfEligible() {
        // A missing openings count reads as 0 and a missing last-rate time as 0, so the interval
        // test passes on the first eligible launch.
        val openings = getStorage().get(Int::class.java, "app_openings") as Int? ?: 0

        val timeElapsedSinceLastRate =
            System.currentTimeMillis() - (getStorage().get(Long::class.java, "last_app_rate_time") as Long? ?: 0L)
        // Both the openings threshold and the minimum interval from AppConfig must be met.
        if (openings < AppConfig.OPENINGS_TO_RATE.toInt()) {
            return
        }

        if (timeElapsedSinceLastRate < AppConfig.APPRATE_MIN_INTERVAL.toLong()) {
            return
        }

        // The time is saved before the review request, so a failed request still waits out the
        // full interval.
        getStorage().put(System.currentTimeMillis(), "last_app_rate_time")

        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()

        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The review flow runs only if the request task succeeded.
                manager.launchReviewFlow(this, task.result)
            }
        }
    }

    fun clearNotificationDirection() {
        // Posting null tells observers the last notification target has been handled.
        directionLiveData.postValue(null)
    }

    /** The video player's extra action (watch on the TV) is offered when the configs give a TV address. */
    fun isExtraActionEnabled() = !getSettings().getConfigs()?.cast_url.isNullOrEmpty()
}
