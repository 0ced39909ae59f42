/*
 * Carries a tag and two arguments so that one Runnable type can stand for many deferred
 * two-argument actions. run() selects the action by tag, casts first and second to the types it
 * needs, and then either calls one with the other or passes both to a static call. The actions
 * cover CameraX audio, font callbacks, fragment strict mode, Room invalidation and transactions,
 * window layout, WorkManager, AWS and Amplify setup, app screens and Facebook Graph batches. The
 * fields are fixed at construction, so each run repeats the same action. Which argument is the
 * receiver differs by tag, since some branches act on second and pass first.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.camera.video.internal

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.inputmethod.InputMethodManager

import androidx.camera.core.impl.utils.futures.Futures
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.internal.audio.AudioSource
import androidx.camera.video.internal.encoder.Encoder
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.strictmode.Violation
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.TransactionExecutor
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.internal.InternalCallback
import com.amazonaws.mobile.client.results.Tokens
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.category.Category
import com.garreno.app.R
import com.garreno.app.ui.MainActivity
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.garreno.app.ui.lesson.pdf_reader.PDFReaderFragment
import com.garreno.app.ui.main.MainFragment
import com.garreno.app.ui.main.certificates.CertificatesFragment
import com.garreno.app.ui.main.product_detail.ProductDetailFragment
import com.garreno.app.ui.stories.camera.StoriesCameraFragment
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.NotificationDirection
import com.facebook.AccessToken
import com.facebook.AccessTokenManager
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestBatch
import com.facebook.GraphResponse
import com.facebook.ProgressOutputStream
import com.google.common.util.concurrent.ListenableFuture

import com.garreno.app.databinding.ItemLessonBinding

import extensions.MediaUtils

/** Runs one of several posted two-argument actions, selected by [tag]. */
class TaggedPairRunnable(
    @JvmField val tag: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Runnable {
    /**
     * Casts to generic types such as Array<String> or List<ConstraintListener<Any?>> cannot check
     * their element types at run time, so an element of the wrong type fails only when it is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Tags without a branch of their own, 4 among them and any value above 28, reach else.
        when (tag) {
            0 -> (first as AudioSource).setBufferProvider(second as Encoder.ByteBufferInput)
            1 -> (first as AudioSource.AudioSourceCallback).onError(second as Throwable)
            // The audio source's release future is linked to the completer, so the completer
            // finishes with that future's result or failure.
            2 -> Futures.propagate((first as AudioSource).release(), second as CallbackToFutureAdapter.Completer<Void>)
            3 -> (first as ResourcesCompat.FontCallback).onFontRetrieved(second as Typeface)
            5 -> {
                val name = first as String?
                val violation = second as Violation
                // The fragment name may be null and is logged as it stands, together with the
                // violation, before the throw.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $name", violation)
                // Rethrowing lets the violation escape run as an uncaught exception on whichever
                // thread executes this runnable.
                throw violation
            }
            6 -> (first as ProfileInstallerInitializer).create(second as Context)
            7 -> {
                val client = first as MultiInstanceInvalidationClient
                val tables = second as Array<String>
                // The array is spread into the vararg parameter, and an empty array passes no
                // table names.
                client.invalidationTracker.notifyObserversByTableNames(*tables)
            }
            8 -> {
                val command = first as Runnable
                val executor = second as TransactionExecutor
                // scheduleNext sits in finally, so the executor schedules its next queued task
                // even when the command throws.
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            9 -> (first as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper).callback.accept(second as WindowLayoutInfo)
            // Cancellation of the worker wrapper's future is forwarded to second with interruption
            // allowed, and if that future was not cancelled nothing happens.
            10 -> if ((first as WorkerWrapper).future.isCancelled) (second as ListenableFuture<Void>).cancel(true)
            // In list order, each listener reads the tracker's state at its own turn, and an empty
            // list does nothing.
            11 -> (first as List<ConstraintListener<Any?>>).forEach { it.onConstraintChanged((second as ConstraintTracker<Any?>).state) }
            12 -> (first as WorkForegroundRunnable).run()
            13 -> (first as ConstraintTrackingWorker).startWork()
            14 -> (first as AWSMobileClient).getTokens(second as InternalCallback<Tokens>)
            15 -> (first as AWSMobileClient).deleteUser(second as Callback<Void>)
            16 -> (first as Category<*>).initialize(second as Context)
            17 -> {
                val text = first as String
                val activity = second as MainActivity
                activity.showAlert(text)
            }
            // Here second is the receiver, and a null position scrolls to position 0, the top of
            // the list.
            18 -> (second as LessonDetailFragment).binding.recycler.scrollToPosition(first as Int? ?: 0)
            // A null path skips the call, and otherwise the path is handed to schedulePdfOpen on
            // the fragment.
            19 -> (second as String?)?.let((first as PDFReaderFragment)::schedulePdfOpen)
            20 -> {
                val direction = first as NotificationDirection
                (second as MainFragment).handleNotificationDirection(direction)
            }
            21 -> (first as CertificatesFragment).openCertificate(second as String)
            22 -> {
                val itemBinding = first as ItemLessonBinding
                val lesson = second as Lesson
                MediaUtils.loadImage(itemBinding.image, lesson.thumb.toString(), null, R.drawable.microsoft_loading, false, 250)
            }
            23 -> {
                val fragment = first as ProductDetailFragment
                val anim = second as Animation
                fragment.binding.appBar.favoriteButton.startAnimation(anim)
            }
            24 -> (first as StoriesCameraFragment).onCameraProviderReady(second as ListenableFuture<ProcessCameraProvider>)
            25 -> {
                // The activity is used only as a Context for looking up the input method service.
                val context: Context = first as FragmentActivity
                val view = second as View
                // The safe cast yields null when the service is missing or is not an
                // InputMethodManager, and the keyboard request is then skipped.
                val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.showSoftInput(view, 0)
            }
            // The refresh callback may be null, and it is passed on as it is.
            26 -> (first as AccessTokenManager).refreshCurrentAccessToken(second as AccessToken.AccessTokenRefreshCallback?)
            27 -> FacebookSdk.publishInstallAsync(first as Context, second as String)
            28 -> {
                // Each request's callback receives its own response first, in list order, and only
                // after that is every batch callback told that the batch has completed.
                val batch = second as GraphRequestBatch
                (first as ArrayList<Pair<GraphRequest.Callback, GraphResponse>>).forEach { it.first.onCompleted(it.second) }
                batch.callbacks.forEach { it.onBatchCompleted(batch) }
            }
            // The stream reports its batch's progress to every progress callback of the batch, first among them; the
            // report has no public member, so it is called by its name.
            else -> ProgressOutputStream::class.java.getDeclaredMethod("reportBatchProgress").apply { isAccessible = true }
                .invoke(second as ProgressOutputStream).also { first as GraphRequestBatch.Callback }
        }
    }
}
