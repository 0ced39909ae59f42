/*
 * Drives the lesson rating dialog against the stub server. Each dialog is shown on a bare
 * activity, and every bundle it posts under the lesson-rating request key goes into one shared
 * list, so the forced case and the optional case can be read in order. The forced dialog cannot be
 * cancelled: a tap on a star sends that count with its force flag and moves the lesson's average
 * on the server. The optional dialog, closed without a tap, still posts a result, but that result
 * has no rating.
 */
package com.garreno.app.ui.dialogs

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.garreno.app.R
import com.garreno.app.StubServerTest
import com.garreno.app.await
import com.garreno.app.repository.AccountRepository
import com.garreno.app.waitUntil
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.Rating
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric

class RatingDialogTest : StubServerTest() {

    /**
     * The listener is registered before the dialog is shown so no result is missed.
     * executePendingTransactions makes the dialog's view exist on return, so the caller can use
     * its binding at once.
     */
    private fun show(force: Boolean, results: MutableList<Bundle>): RatingDialogFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.setFragmentResultListener("request_key_lesson_rating", activity) { _, bundle -> results += bundle }
        return RatingDialogFragment().apply {
            arguments = bundleOf("lesson" to Lesson(id = 11, name = "Boas-vindas"), "isForceRating" to force)
            show(activity.supportFragmentManager, "rating")
            activity.supportFragmentManager.executePendingTransactions()
        }
    }

    @Test
    fun aTapSendsTheRatingAndChangesTheAverageCloseSendsNone() {
        // Signs in first, because sending a rating goes through the account's session.
        GlobalContext.get().get<AccountRepository>().login(LoginRequest("ana@garreno.test", "segredo123")).await()
        val results = mutableListOf<Bundle>()
        val forced = show(true, results)
        assertFalse(forced.isCancelable)
        forced.binding.ratingBar.findViewById<ImageView>(R.id.star2)!!.performClick()
        waitUntil { results.isNotEmpty() }
        @Suppress("DEPRECATION")
        assertEquals(2, results[0].getParcelable<Rating>("rating")?.rating)
        assertEquals(true, results[0].getBoolean("is_force_rating"))
        // Reads lesson 11 straight from the stub server and expects its stored average to be 3.0
        // after the two-star vote.
        assertEquals(3.0, server.lesson("11", null)!!["ratingAvg"].asDouble, 0.0)

        val optional = show(false, results)
        optional.binding.closeButton.performClick()
        // The list still holds the forced dialog's bundle, so the closing dialog's result is the
        // second entry.
        waitUntil { results.size == 2 }
        assertFalse(results[1].containsKey("rating"))
    }
}
