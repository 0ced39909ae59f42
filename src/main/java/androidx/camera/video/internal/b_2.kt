package androidx.camera.video.internal

import alerts.AlertUtils
import animations.ViewAnimation

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.camera.video.internal.encoder.k_2
import androidx.concurrent.futures.j_2
import androidx.core.content.res.q_2
import androidx.fragment.app.J_2
import androidx.fragment.app.strictmode.Violation
import androidx.profileinstaller.ProfileInstallerInitializer
import androidx.window.layout.B_2
import androidx.window.layout.s_2
import androidx.work.impl.D_2
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.internal.InternalCallback
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.category.Category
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
import com.facebook.ProgressOutputStream
import com.google.common.util.concurrent.ListenableFuture

import database.InvalidationClient
import database.SerialTaskExecutor

import databinding.LessonItemBinding

import imaging.ImageLoader

import processing.BatchProcessor

import workers.WorkRunner

/** Runs one of several posted two-argument actions, selected by [tag]. */
class b_2(
    @JvmField val tag: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : Runnable {
    /**
     * Casts to generic types such as ListenableFuture<Void> check only the raw type; a wrong type
     * argument fails later, where a value is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // No branch exists for 4; tag 4 and any tag outside 0 to 28 reach the last branch, which
        // expects a GraphRequestBatch.Callback as first.
        when (tag) {
            0 -> h_2.a(first as h_2, second as k_2)
            1 -> (first as h_2).m.a(second as Throwable)
            2 -> h_2.d(first as h_2, second as j_2)
            3 -> (first as q_2).onFontRetrieved(second as Typeface)
            5 -> {
                val name = first as String?
                val violation = second as Violation
                // Logs before throwing, since the throw ends the run; the violation then
                // propagates to whichever thread executes this runnable.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $name", violation)
                throw violation
            }
            6 -> ProfileInstallerInitializer.b(first as ProfileInstallerInitializer, second as Context)
            7 -> {
                val client = first as InvalidationClient
                val tables = second as Array<String>
                // The spread passes each table name as a separate vararg argument; an empty array
                // passes none.
                client.invalidationTracker().notifyTablesChanged(*tables)
            }
            8 -> {
                val command = first as Runnable
                val executor = second as SerialTaskExecutor
                // The finally keeps the serial queue moving: the next task is scheduled even when
                // the command throws, and the exception still propagates afterwards.
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            9 -> s_2.a(first as s_2, second as B_2)
            10 -> D_2.a(first as D_2, second as ListenableFuture<Void>)
            11 -> BatchProcessor.processAll(first as List<*>, second as BatchProcessor)
            12 -> WorkRunner.completeWith(first as WorkRunner, second as androidx.work.impl.utils.futures.j_2)
            13 -> ConstraintTrackingWorker.q(first as ConstraintTrackingWorker, second as ListenableFuture<*>)
            14 -> AWSMobileClient.b(first as AWSMobileClient, second as InternalCallback<*>)
            15 -> AWSMobileClient.a(first as AWSMobileClient, second as Callback<*>)
            16 -> Amplify.a(first as Category<*>, second as Context)
            17 -> {
                val text = first as String
                val activity = second as MainActivity
                AlertUtils.showMessage(activity, text)
            }
            18 -> LessonDetailFragment.selectLessonAt(first as Int?, second as LessonDetailFragment)
            19 -> PDFReaderFragment.openDocument(first as PDFReaderFragment, second as String?)
            20 -> {
                val direction = first as NotificationDirection
                MainFragment.handleNotificationDirection(second as MainFragment, direction)
            }
            21 -> CertificatesFragment.openCertificate(first as CertificatesFragment, second as String)
            22 -> {
                val itemBinding = first as LessonItemBinding
                val lesson = second as Lesson
                ImageLoader.loadImage(itemBinding.img, lesson.thumb.toString(), null, 2131231358, false, 250)
            }
            23 -> {
                val fragment = first as ProductDetailFragment
                val anim = second as ViewAnimation
                fragment.binding.appBarDetails.animatedView.startAnimation(anim)
            }
            24 -> StoriesCameraFragment.onCameraProviderReady(first as StoriesCameraFragment, second as ListenableFuture<*>)
            25 -> {
                val context: Context = first as J_2
                val view = second as View
                // The safe cast yields null instead of throwing if the service is missing or of
                // another type, and then no keyboard is requested.
                val manager = context.getSystemService("input_method") as? InputMethodManager
                manager?.showSoftInput(view, 0)
            }
            26 -> AccessTokenManager.a(first as AccessTokenManager, second as AccessToken.AccessTokenRefreshCallback?)
            27 -> FacebookSdk.f(first as Context, second as String?)
            28 -> GraphRequest.Companion.b(first as ArrayList<GraphRequest>, second as GraphRequestBatch)
            else -> ProgressOutputStream.d(first as GraphRequestBatch.Callback, second as ProgressOutputStream)
        }
    }
}
