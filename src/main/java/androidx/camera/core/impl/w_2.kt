package androidx.camera.core.impl

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker

import callbacks.ActionCallback
import com.amplifyframework.storage.s3.operation.AWSS3StorageGetPresignedUrlOperation
import com.amplifyframework.storage.s3.operation.AWSS3StorageListOperation
import com.amplifyframework.storage.s3.operation.AWSS3StorageRemoveOperation
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.auth.register.RegisterFragment
import com.garreno.app.ui.main.exoplayer_video.ExoPlayerVideoFragment
import com.garreno.app.ui.main.product_detail.ProductDetailFragment
import com.garreno.app.ui.stories.camera.StoriesCameraFragment
import com.garreno.app.ui.stories.preview.StoriesDurationButton
import com.garreno.app.utils.views.CustomBottomNavigation
import com.facebook.GraphRequest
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
import database.DatabaseRefresher
import scheduling.ScheduledAction

/** Runs one of several posted actions on [target], selected by [tag]. */
class w_2(
    @JvmField val target: Any?,
    @JvmField val tag: Int
) : Runnable {
    /**
     * Each tag fixes the type target must have; a mismatched target fails with ClassCastException
     * only when run, not when this object is built.
     */
    override fun run() {
        // Tags 0 through 28 each have their own branch; every other value, negatives included,
        // falls to the last branch and casts target accordingly.
        when (tag) {
            0 -> (target as y_2).a()
            // Passing true lets cancellation interrupt the thread if the future is already
            // running.
            1 -> (target as ListenableFuture<*>).cancel(true)
            2 -> ScheduledAction.perform(target as ScheduledAction)
            3 -> androidx.compose.ui.text.input.n_2.a(target as androidx.compose.ui.text.input.n_2)
            4 -> androidx.core.app.j_2.a(target as Activity)
            5 -> androidx.lifecycle.T_2.a(target as androidx.lifecycle.T_2)
            6 -> (target as DatabaseRefresher).refresh()
            7 -> CoroutineWorker.q(target as CoroutineWorker)
            8 -> ConstraintTrackingWorker.r(target as ConstraintTrackingWorker)
            9 -> AWSS3StorageGetPresignedUrlOperation.b(target as AWSS3StorageGetPresignedUrlOperation)
            10 -> AWSS3StorageListOperation.b(target as AWSS3StorageListOperation)
            11 -> AWSS3StorageRemoveOperation.b(target as AWSS3StorageRemoveOperation)
            12 -> MainActivity.handlePostedAction(target as MainActivity)
            13 -> (target as RegisterFragment).binding.scrollContainer.f(130)
            // GONE also frees the view's layout space, unlike INVISIBLE.
            14 -> (target as CustomBottomNavigation).visibility = View.GONE
            15 -> (target as ActionCallback).invoke()
            16 -> ExoPlayerVideoFragment.updatePlayerState(target as ExoPlayerVideoFragment)
            // Hides the progress indicator and shows the view-certificate button together, so the
            // button takes the indicator's place.
            17 -> (target as ProductDetailFragment).let {
                it.binding.appBarDetails.progressCertificate.visibility = View.GONE
                it.binding.appBarDetails.btViewCertificate.visibility = View.VISIBLE
            }
            18 -> (target as StoriesCameraFragment).binding.focusView.visibility = View.GONE
            19 -> StoriesDurationButton.updateDurationState(target as StoriesDurationButton)
            // Brings both axes back to full size over 500 ms, from whatever scale the view
            // currently has.
            20 -> (target as ImageView).animate().setDuration(500).scaleY(1.0f).scaleX(1.0f).start()
            21 -> AppEventQueue.e(target as FlushReason)
            22 -> UserDataStore.b(target as Bundle)
            23 -> AppEventsConversionsAPITransformerWebRequests.a(target as GraphRequest)
            24 -> CodelessMatcher.a(target as CodelessMatcher)
            25 -> ViewObserver.a(target as ViewObserver)
            26 -> CancellationTokenSource.d(target as CancellationTokenSource)
            27 -> Task.Companion.e(target as TaskCompletionSource<*>)
            28 -> FetchedAppGateKeepersManager.a(target as FetchedAppGateKeepersManager.Callback)
            else -> FetchedAppSettingsManager.b(target as FetchedAppSettingsManager.FetchedAppSettingsCallback)
        }
    }
}
