package pdf

import android.view.View
import com.garreno.app.ui.lesson.pdf_reader.PDFReaderFragment

/** The reader's buttons, by action: 0 retries the download, 1 goes to the previous page, 2 to the next. */
class PdfClickListener(private val fragment: PDFReaderFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> fragment.retryDownload()
            1 -> fragment.getBinding().viewPager.run { if (currentItem > 0) setCurrentItem(currentItem - 1, true) }
            else -> fragment.showNextPage()
        }
    }
}
