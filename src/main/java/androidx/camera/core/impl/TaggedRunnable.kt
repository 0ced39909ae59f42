/*
 * Wraps one target object and an integer tag so that a single Runnable type can carry many
 * different deferred actions. run() picks the action by tag, casts target to the type that action
 * needs and performs it. The actions touch camera surfaces, futures, lifecycle dispatch, Room,
 * WorkManager, storage operations, app screens and the Facebook SDK's event and task helpers. Both
 * fields are set once at construction and only read in run, so an instance repeats the same action
 * each time it runs. The tag must fit the target's type, or the cast in run fails.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.camera.core.impl

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.compose.ui.text.input.TextInputServiceAndroid
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.room.InvalidationTracker
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.amplifyframework.storage.operation.StorageGetUrlOperation
import com.amplifyframework.storage.operation.StorageListOperation
import com.amplifyframework.storage.operation.StorageRemoveOperation
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.auth.register.RegisterFragment
import com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
import com.garreno.app.ui.main.product_detail.ProductDetailFragment
import com.garreno.app.ui.stories.camera.StoriesCameraFragment
import com.garreno.app.ui.stories.preview.StoriesDurationButton
import com.garreno.app.utils.views.CustomBottomNavigation
import com.facebook.GraphRequest
import com.google.android.exoplayer2.Player
import com.facebook.appevents.AppEventQueue
import com.facebook.appevents.FlushReason
import com.facebook.appevents.UserDataStore
import com.facebook.appevents.cloudbridge.AppEventsConversionsAPITransformerWebRequests
import com.facebook.appevents.codeless.CodelessMatcher
import com.facebook.appevents.suggestedevents.ViewObserver
import com.facebook.bolts.CancellationTokenSource
import com.facebook.bolts.Task
import com.facebook.bolts.TaskCompletionSource
import com.facebook.internal.FetchedAppGateKeepersManager
import com.facebook.internal.FetchedAppSettingsManager
import com.google.common.util.concurrent.ListenableFuture

/** Runs one of several posted actions on [target], selected by [tag]. */
class TaggedRunnable(
    @JvmField val target: Any?,
    @JvmField val tag: Int
) : Runnable {
    /**
     * Each call performs exactly one action, and target is cast inside the chosen branch, so a
     * target of the wrong type, or a null one cast to a non-null type, throws there rather than
     * being skipped.
     */
    override fun run() {
        // Tags 0 through 28 have branches of their own, while 29 and every other value, negatives
        // included, reach else.
        when (tag) {
            0 -> (target as DeferrableSurface).close()
            // Passing true allows a computation already running behind the future to be
            // interrupted, not only one still waiting to start.
            1 -> (target as ListenableFuture<*>).cancel(true)
            2 -> (target as Runnable).run()
            // The service's queue processing has no public member: it is called by its name.
            3 -> TextInputServiceAndroid::class.java.getDeclaredMethod("processInputCommands").apply { isAccessible = true }.invoke(target as TextInputServiceAndroid)
            4 -> ActivityCompat.recreate(target as Activity)
            // Pause is dispatched before stop, so observers see the owner paused first and then
            // stopped.
            5 -> (target as ProcessLifecycleOwner).run { dispatchPauseIfNeeded(); dispatchStopIfNeeded() }
            6 -> (target as InvalidationTracker).refreshVersionsAsync()
            // The coroutine job is cancelled only when the worker's future has already been
            // cancelled, which carries that cancellation over to the running work.
            7 -> (target as CoroutineWorker).run { if (future.isCancelled) job.cancel(null) }
            8 -> (target as ConstraintTrackingWorker).startWork()
            9 -> (target as StorageGetUrlOperation<*>).start()
            10 -> (target as StorageListOperation<*>).start()
            11 -> (target as StorageRemoveOperation<*>).start()
            12 -> (target as MainActivity).checkForUpdate()
            13 -> (target as RegisterFragment).binding.scrollView.fullScroll(View.FOCUS_DOWN)
            14 -> (target as CustomBottomNavigation).visibility = View.GONE
            15 -> (target as () -> Unit).invoke()
            // A missing player is reported as STATE_IDLE, so the fragment's handler always
            // receives some state.
            16 -> (target as ExoPlayerVideoFragment).run { onPlaybackStateChanged(player?.playbackState ?: Player.STATE_IDLE) }
            17 -> (target as ProductDetailFragment).let {
                it.binding.progress.root.visibility = View.GONE
                it.binding.appBar.certificateButton.visibility = View.VISIBLE
            }
            18 -> (target as StoriesCameraFragment).binding.focusView.visibility = View.GONE
            19 -> (target as StoriesDurationButton).updateDurationState()
            // The view scales from whatever size it has now back to 1.0 on both axes over 500
            // milliseconds.
            20 -> (target as ImageView).animate().setDuration(500).scaleY(1.0f).scaleX(1.0f).start()
            // In this branch and the next two, target is only the argument to a static SDK call
            // rather than the object being acted on.
            21 -> AppEventQueue.flushAndWait(target as FlushReason)
            22 -> UserDataStore.setUserDataAndHash(target as Bundle)
            23 -> AppEventsConversionsAPITransformerWebRequests.transformGraphRequestAndSendToCAPIGEndPoint(target as GraphRequest)
            // Matching has no public member: it is called by its name.
            24 -> CodelessMatcher::class.java.getDeclaredMethod("matchViews").apply { isAccessible = true }.invoke(target as CodelessMatcher)
            25 -> (target as ViewObserver).onGlobalLayout()
            26 -> (target as CancellationTokenSource).cancel()
            // trySetResult returns false and leaves a task that has already completed unchanged,
            // rather than throwing when it runs a second time.
            27 -> (target as TaskCompletionSource<Void?>).trySetResult(null)
            28 -> (target as FetchedAppGateKeepersManager.Callback).onCompleted()
            else -> (target as FetchedAppSettingsManager.FetchedAppSettingsCallback).onError()
        }
    }
}
