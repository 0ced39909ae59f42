/*
 * Removes a download's files: the download_path directory tree is deleted when the path is set,
 * then every attachment found for the item's lesson_id is deleted from the attachment table and
 * its filePath removed from disk.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.repository.local.MyDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteFolder(context: Context, downloadItem: DownloadItem) = withContext(Dispatchers.IO) {
    downloadItem.download_path?.let { path ->
        val dir = File(path)
        dir.deleteRecursively()
    }
    // حذف فایل‌های پیوست آفلاین
    val attachmentDao = MyDatabase.getInstance(context).attachmentDao()
        // A null lesson_id skips attachment cleanup entirely, while the folder above is still
        // deleted.
        downloadItem.lesson_id?.toInt()?.let {
            val attachments = withContext(Dispatchers.IO) {
                MyDatabase.getInstance(context).downloadDao().getAttachmentsByLessonId(it)
            }
            attachments.forEach { attachment ->
                attachmentDao.delete(attachment)
                attachment.filePath?.let { path ->
                    val file = File(path)
                    file.deleteRecursively()
                }
            }
        }
}
