/*
 * Carries the PDF reader's navigation arguments. toBundle writes each field under its own name,
 * and fromBundle reads the fields back under the same keys, so both must change together whenever
 * a field is added or renamed.
 */
package pdf

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.attachments.AttachmentItem

/** The PDF reader's arguments: the lesson or attachment, its title, and where the file is. */
data class PdfReaderArgs(
    val lesson: Lesson? = null,
    val title: String? = null,
    val downloadItem: DownloadItem? = null,
    val isAttachment: Boolean = false,
    val attachment: AttachmentItem? = null,
    val fileUrl: String? = null
) : NavArgs {

    /**
     * Null fields are written as null entries under their keys.
     */
    fun toBundle(): Bundle = bundleOf(
        "lesson" to lesson, "title" to title, "downloadItem" to downloadItem,
        "isAttachment" to isAttachment, "attachment" to attachment, "fileUrl" to fileUrl
    )

    companion object {
        // A missing key reads as null, or as false for isAttachment, which matches the
        // constructor's defaults.
        @Suppress("DEPRECATION")
        @JvmStatic
        fun fromBundle(bundle: Bundle) = PdfReaderArgs(
            bundle.getParcelable("lesson"), bundle.getString("title"), bundle.getParcelable("downloadItem"),
            bundle.getBoolean("isAttachment"), bundle.getParcelable("attachment"), bundle.getString("fileUrl")
        )
    }
}
