/*
 * Registered on the reader's ViewPager2, it runs on each page selection and reads the count from
 * the fragment's pager adapter.
 */
package com.garreno.app.ui.lesson.pdf_reader

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.garreno.persistence.model.SeenRequest

/** Follows the page shown: the counter, the previous/next buttons, and the lesson seen on its last page. */
class PdfPageCallback(private val fragment: PDFReaderFragment) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // Without an adapter nothing is updated, not even the stored page.
        val count = fragment.getPagerAdapter()?.itemCount ?: return
        fragment.setCurrentPage(position)
        fragment.getBinding().pageCounter.text = "${position + 1} / $count"
        fragment.getBinding().previousButton.visibility = if (position > 0) View.VISIBLE else View.INVISIBLE
        // The counter is one-based: position 0 of 5 shows "1 / 5". INVISIBLE keeps the buttons'
        // space in the layout.
        fragment.getBinding().nextButton.visibility = if (position + 1 < count) View.VISIBLE else View.INVISIBLE
        val lesson = fragment.getArgs().lesson
        // This runs each time the last page is selected again, and never for an attachment.
        if (position + 1 == count && lesson?.id != null && !fragment.getArgs().isAttachment) {
            fragment.getViewModel().markLessonSeen(
                fragment.requireContext(), SeenRequest(lesson.id!!, 100), fragment.getArgs().downloadItem
            )
        }
    }
}
