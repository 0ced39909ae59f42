/*
 * Deletes every row returned by getReadyDownloads, one at a time on the IO dispatcher, together
 * with its folder on disk and its lesson's attachments through deleteFolder.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * حذف تمامی دانلودهای ذخیره‌شده در دیتابیس
 */
suspend fun deleteAllDownloads(applicationContext: Context) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext).downloadDao().getReadyDownloads()
        .forEach { item ->
            MyDatabase.getInstance(applicationContext).downloadDao().deleteDownload(item)
            deleteFolder(applicationContext, item)
        }
}
