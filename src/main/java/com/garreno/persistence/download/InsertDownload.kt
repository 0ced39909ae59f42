/*
 * Fires off an insert without suspending: a new Main-dispatcher scope launches a coroutine that
 * switches to IO for the DAO call, so the caller gets no completion signal or error back.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun insertDownload(applicationContext: Context, downloadItem: DownloadItem) {
    CoroutineScope(Dispatchers.Main).launch {
        withContext(Dispatchers.IO) {
            MyDatabase.getInstance(applicationContext).downloadDao()
                .insertDownload(downloadItem)
        }
    }
}
