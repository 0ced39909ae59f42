/*
 * Returns observeReadyDownloadsByProduct for productId, the observing counterpart of
 * getAllDownloadsByProduct; the IO dispatcher covers only obtaining the object, not its later
 * updates.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * بازگرداندن دانلودهای مربوط به یک محصول خاص
 */
suspend fun getDownloadsByProduct(applicationContext: Context, productId: Int) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext)
        .downloadDao()
        .observeReadyDownloadsByProduct(productId)
}
