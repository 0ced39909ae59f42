/*
 * Removes one download row, then its folder and lesson attachments through deleteFolder; the row
 * goes first, so a failure while deleting files leaves them without a row.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteDownload(applicationContext: Context,downloadItem: DownloadItem) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext).downloadDao().deleteDownload(downloadItem)
    deleteFolder(applicationContext, downloadItem)
}
