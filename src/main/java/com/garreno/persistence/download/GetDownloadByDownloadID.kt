/*
 * Looks up a download by its downloadId on the IO dispatcher and returns the getByDownloadId
 * result as is, so its nullability follows that call.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getDownloadByDownloadID(applicationContext: Context, downloadId: Long) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext).downloadDao().getByDownloadId(downloadId)
}
