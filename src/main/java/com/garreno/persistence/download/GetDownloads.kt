/*
 * Hands back the observeReadyDownloads query object from the download DAO; only obtaining it runs
 * on the IO dispatcher, not any later reads through it.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * بازگرداندن تمامی دانلودهای آماده
 */
suspend fun getDownloads(applicationContext: Context) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext)
        .downloadDao()
        .observeReadyDownloads()
}
