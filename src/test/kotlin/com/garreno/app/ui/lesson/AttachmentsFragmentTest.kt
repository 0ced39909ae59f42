/*
 * Checks that the attachments screen lists a lesson's materials, and that opening one with a local
 * row hands the reader that row's file path instead of its URL. A row written straight into the
 * local Attachments table gives material 1 a file path, while the lesson passed in names two
 * materials with remote URLs. The screen is launched with the navigation action's arguments. A nav
 * controller starting at lesson detail then navigates that action, so the screen is the current
 * destination when an item is clicked.
 */
package com.garreno.app.ui.lesson

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.view.View
import com.garreno.app.AppTest
import com.garreno.app.R
import com.garreno.app.attachNavController
import com.garreno.app.launch
import com.garreno.app.ui.lesson.attachments.AttachmentsFragment
import com.garreno.app.ui.lesson.lesson_detail.ActionToAttachments
import com.garreno.app.waitUntil
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.attachments.AttachmentItem
import com.garreno.persistence.repository.local.MyDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import pdf.PdfReaderArgs

class AttachmentsFragmentTest : AppTest() {

    @Test
    fun listsTheMaterialsAndOpensOneKeptOfflineFromItsFile() {
        val db = MyDatabase.getInstance(RuntimeEnvironment.getApplication()).openHelper.writableDatabase
        // CONFLICT_REPLACE overwrites any stored row with the same key, so a leftover row with id
        // 1 does not make the insert fail.
        db.insert("Attachments", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
            put("id", 1); put("lesson_id", 10); put("name", "Slides"); put("filePath", "/data/slides.pdf")
        })
        val lesson = Lesson(id = 10, name = "Apostila", attachments = arrayListOf(
            AttachmentItem(1, 10, "Slides", "http://localhost:8089/files/docs/apostila.pdf"),
            AttachmentItem(2, 10, "Exercícios", "http://localhost:8089/files/docs/apostila.pdf")
        ))
        val action = ActionToAttachments(lesson, DownloadItem(lesson_id = 10, download_status = 3))
        val fragment = launch(AttachmentsFragment().apply { arguments = action.arguments })
        val nav = attachNavController(fragment, R.navigation.nav_product, R.id.lessonDetailFragment)
        nav.navigate(action)
        val recycler = fragment.binding.recycler
        // After both items are present, the list is measured and laid out by hand at 1080 by 2000
        // pixels. View holders only exist after layout, and findViewHolderForAdapterPosition would
        // return null without it.
        waitUntil { recycler.adapter?.itemCount == 2 }
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 2000)
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(R.id.pdfReaderFragment, nav.currentDestination?.id)
        // The reader's arguments come from the back stack entry. They must be marked as an
        // attachment and carry the path from the local row, not the item's URL.
        val args = PdfReaderArgs.fromBundle(nav.currentBackStackEntry!!.arguments!!)
        assertEquals(true, args.isAttachment)
        assertEquals("/data/slides.pdf", args.attachment?.filePath)
    }
}
