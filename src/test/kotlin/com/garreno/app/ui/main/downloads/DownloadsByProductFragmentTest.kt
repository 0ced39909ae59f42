/*
 * Tests the downloads screen of one product, end to end. Two finished downloads are written
 * straight into the Room database, each with a real file. The test then goes from the home list to
 * the product and from there to its downloads screen. It opens one download in the lesson screen
 * and removes both through the row's action icon and a confirmation dialog. The `row` helper
 * forces a layout at a fixed size so that view holders exist to be tapped.
 */
package com.garreno.app.ui.main.downloads

import extensions.parcelable
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.mainFragment
import com.garreno.app.startApp
import com.garreno.app.waitUntil
import com.garreno.app.withText
import com.garreno.app.ui.lesson.lesson_detail.LessonDetailFragment
import com.garreno.app.ui.main.downloads.downloads_by_product.DownloadsByProductFragment
import com.garreno.app.ui.main.product_detail.ProductDetailFragment
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

class DownloadsByProductFragmentTest : com.garreno.app.StubServerTest() {

    @Test
    fun theProductsDownloadsAreListedOpenedAndRemovedThenTheProductHidesThem() {
        val app = RuntimeEnvironment.getApplication()
        // Each file gets one character so that it exists on disk and its deletion can be checked
        // later.
        val files = listOf(File(app.filesDir, "apostila.pdf"), File(app.filesDir, "podcast.wav")).onEach { it.writeText("x") }
        runBlocking {
            // Both items have status 3, the one the stub server's flows treat as finished, and
            // creation times one millisecond apart. Row 0 is expected to be the first file's item,
            // as the path check confirms.
            listOf(10 to "Apostila", 12 to "Podcast").forEachIndexed { i, (id, name) ->
                MyDatabase.getInstance(app).downloadDao().insertDownload(
                    DownloadItem(product_id = 1, module_id = 1, lesson_id = id, lesson_name = name, download_status = 3,
                        download_path = files[i].path, download_created_at = System.currentTimeMillis() + i)
                )
            }
        }
        com.garreno.app.signIn()
        val main = startApp().mainFragment()!!
        // Re-reads the selected fragment on each call, because every navigation step swaps it.
        fun selected() = main.getSelectedFragment()
        waitUntil { selected()?.view?.withText("Curso de Kotlin") != null }
        (selected()!!.requireView().withText("Curso de Kotlin")!!.parent as View).performClick()
        waitUntil { (selected() as? ProductDetailFragment)?.binding?.appBar?.downloadsButton?.visibility == View.VISIBLE }
        (selected() as ProductDetailFragment).binding.appBar.downloadsButton.performClick()
        waitUntil { (selected() as? DownloadsByProductFragment)?.getAdapter()?.itemCount == 2 }
        val downloads = selected() as DownloadsByProductFragment
        val recycler = downloads.getBinding().recycler

        row(recycler, 0).performClick()
        waitUntil { selected() is LessonDetailFragment }
        assertEquals(files[0].path, (selected() as LessonDetailFragment).getNavArgs().getDownloadItem()?.download_path)
        main.screenNavController().popBackStack()
        // After going back, the same DownloadsByProductFragment instance must be selected again,
        // with both items.
        waitUntil { selected() is DownloadsByProductFragment && downloads.getAdapter().itemCount == 2 }

        // Position 0 is removed twice: after the first removal the remaining item moves up to row
        // 0.
        remove(recycler, 0)
        waitUntil { downloads.getAdapter().itemCount == 1 }
        assertFalse(files[0].exists())

        // The last one: its audio, if it is the one playing, stops; the screen goes back to the product.
        remove(recycler, 0)
        // Re-queried on every poll. It keeps only the service starts aimed at SongPlayerService.
        val stops = { org.robolectric.Shadows.shadowOf(app).allStartedServices.filter { it.component?.className == com.android.player.service.SongPlayerService::class.java.name } }
        waitUntil { stops().isNotEmpty() && selected() is ProductDetailFragment }
        assertEquals("action_stop_if_deleted", stops().last().action)
        // The stop request carries the removed item as an ASong whose id is the lesson id, 12 for
        // the podcast.
        assertEquals(12, stops().last().extras!!.parcelable<com.garreno.persistence.model.ASong>(com.garreno.persistence.model.ASong::class.java.name)?.id)
        val product = selected() as ProductDetailFragment
        waitUntil { product.binding.content.root.visibility == View.VISIBLE }
        assertEquals(View.GONE, product.binding.appBar.downloadsButton.visibility)
    }

    /**
     * Measuring exactly 1080 by 2000 px and laying out makes the RecyclerView bind its holders. A
     * position outside the laid-out area gives null, and the cast fails.
     */
    private fun row(recycler: RecyclerView, position: Int): View {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 2000)
        return (recycler.findViewHolderForAdapterPosition(position) as RecyclerView.ViewHolder).itemView
    }

    /**
     * Removal taps the row's action icon, then the positive button of the latest AlertDialog.
     */
    private fun remove(recycler: RecyclerView, position: Int) {
        row(recycler, position).findViewById<View>(R.id.action_icon)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
}
