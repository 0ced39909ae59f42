package pdf

import android.content.DialogInterface
import androidx.navigation.fragment.findNavController
import com.garreno.app.ui.lesson.pdf_reader.PDFReaderFragment

/** The reader's dialogs; action 1 (the invalid file is acknowledged) leaves the reader. */
class PdfDialogListener(private val fragment: PDFReaderFragment, private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (action == 1) fragment.findNavController().popBackStack()
    }
}
