/*
 * Counts rows through countActiveSince from now minus downloadExpireDays days; 24L keeps the math
 * in Long, since 30 days is 2,592,000,000 ms, past the Int limit.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getValidDownloadsCount(downloadExpireDays: Int, applicationContext: Context) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext).downloadDao().countActiveSince(
        System.currentTimeMillis() - downloadExpireDays * 24L * 60 * 60 * 1000
    )
}
