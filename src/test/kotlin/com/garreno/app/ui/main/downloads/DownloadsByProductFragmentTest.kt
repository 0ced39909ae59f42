package com.garreno.app.ui.main.downloads

import com.garreno.app.showInTab
import extensions.parcelable
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.ui.main.downloads.downloads_by_product.DownloadsByProductFragment
import com.garreno.app.waitUntil
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.DownloadsByProduct
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File

class DownloadsByProductFragmentTest : com.garreno.app.StubServerTest() {

    @Test
    fun listsOpensAndRemovesDownloadsThenGoesBackWhenEmpty() {
        val app = RuntimeEnvironment.getApplication()
        val files = listOf(File(app.filesDir, "a.pdf"), File(app.filesDir, "b.mp3")).onEach { it.writeText("x") }
        runBlocking {
            files.forEachIndexed { i, file ->
                MyDatabase.getInstance(app).downloadDao().insertDownload(
                    DownloadItem(product_id = 1, lesson_id = 20 + i, lesson_name = "Aula $i", download_status = 3,
                        download_path = file.path, download_created_at = i.toLong())
                )
            }
        }
        val fragment = launch(DownloadsByProductFragment().apply {
            arguments = bundleOf("downloadsByProduct" to DownloadsByProduct(1, "Curso de Kotlin"))
        })
        val nav = attachNavController(fragment, R.navigation.nav_downloads)
        val recycler = fragment.getBinding().recycler
        waitUntil { recycler.adapter!!.itemCount == 2 }

        remove(recycler, 0)
        waitUntil { recycler.adapter!!.itemCount == 1 }
        assertFalse(files[0].exists())

        row(recycler, 0).performClick()
        assertEquals(R.id.lessonDetailFragment, nav.currentDestination?.id)
        nav.popBackStack()

        remove(recycler, 0)
        waitUntil { nav.currentDestination == null }
        assertNull(nav.currentDestination)
    }

    private fun row(recycler: RecyclerView, position: Int): View {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 2000)
        return (recycler.findViewHolderForAdapterPosition(position) as RecyclerView.ViewHolder).itemView
    }

    private fun remove(recycler: RecyclerView, position: Int) {
        row(recycler, position).findViewById<View>(R.id.action_icon)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun removingADownloadInTheAppStopsItsAudio() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.filesDir, "aula.mp3").apply { writeText("x") }
        runBlocking { MyDatabase.getInstance(app).downloadDao().insertDownload(DownloadItem(product_id = 1, lesson_id = 20, lesson_name = "Aula", download_status = 3, download_path = file.path, download_created_at = System.currentTimeMillis())) }
        val activity = com.garreno.app.startApp()
        val fragment = activity.showInTab(DownloadsByProductFragment().apply {
            arguments = bundleOf("downloadsByProduct" to DownloadsByProduct(1, "Curso de Kotlin"))
        })
        waitUntil { fragment.getBinding().recycler.adapter!!.itemCount == 1 }
        remove(fragment.getBinding().recycler, 0)
        val stops = { org.robolectric.Shadows.shadowOf(app).allStartedServices.filter { it.component?.className == com.android.player.service.SongPlayerService::class.java.name } }
        waitUntil { stops().isNotEmpty() }
        val stop = stops().last()
        assertEquals("action_stop_if_deleted", stop.action)
        assertEquals(20, stop.extras!!.parcelable<com.garreno.persistence.model.ASong>(com.garreno.persistence.model.ASong::class.java.name)?.id)
    }
}
