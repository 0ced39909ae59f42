/*
 * Runs three cleanup passes over the download table on the IO dispatcher. Ready rows whose
 * download_path no longer exists on disk lose only their database row. Rows from getPendingBefore
 * a cutoff three hours back, and rows from getCompletedBefore a cutoff downloadExpireDays days
 * back, are deleted together with their folders and attachments through deleteFolder.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.logging.LogRegistry

suspend fun checkInvalidDownloads(applicationContext: Context, downloadExpireDays: Int) = withContext(Dispatchers.IO) {
    val downloads = MyDatabase.getInstance(applicationContext).downloadDao().getReadyDownloads()
    downloads.forEach { download ->
        val downloadedFile = File(download.download_path.toString())
        if (!downloadedFile.exists()) {
            if (LogRegistry.getLoggerCount() > 0) LogRegistry.log("invalid download: " + download.lesson_name)
            MyDatabase.getInstance(applicationContext).downloadDao().deleteDownload(download)
        }
    }

    // حذف دانلودهای قدیمی‌تر از ۳ ساعت
    val cutoff = Calendar.getInstance()
        .apply { add(Calendar.HOUR, -3) }
        .timeInMillis
    val old = MyDatabase.getInstance(applicationContext)
        .downloadDao()
        .getPendingBefore(cutoff)
    old.forEach { item ->
        MyDatabase.getInstance(applicationContext).downloadDao().deleteDownload(item)
        deleteFolder(applicationContext, item)
    }


    val calendar = Calendar.getInstance()
    val now = calendar.timeInMillis
    // apply shifts calendar itself, so now must be read first; with downloadExpireDays 7 at noon
    // on the 10th, expiredBefore is noon on the 3rd.
    val expiredBefore = calendar
        .apply { add(Calendar.DAY_OF_MONTH, -downloadExpireDays) }
        .timeInMillis
    val expired = MyDatabase.getInstance(applicationContext).downloadDao()
        .getCompletedBefore(expiredBefore)
    if (LogRegistry.getLoggerCount() > 0) LogRegistry.log("now=" + now + "  expiredBefore=" + expiredBefore)
    expired.forEach { item ->
        MyDatabase.getInstance(applicationContext).downloadDao().deleteDownload(item)
        deleteFolder(applicationContext, item)
    }
}
