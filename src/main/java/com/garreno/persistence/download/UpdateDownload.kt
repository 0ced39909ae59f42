/*
 * Prints the item's lesson_percent_seen to standard output, then saves the whole item through
 * updateDownload on the IO dispatcher; updateLessonProgress does the same print and save after
 * editing fields.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateDownload(applicationContext: Context, downloadItem: DownloadItem) {
    withContext(Dispatchers.IO) {
        println("download_update = " + downloadItem.lesson_percent_seen + "% -")
        MyDatabase.getInstance(applicationContext)
            .downloadDao()
            .updateDownload(downloadItem)
    }
}
