/*
 * Returns what getByProductId yields for productId, queried on the IO dispatcher; unlike
 * getDownloadsByProduct it uses no observe query.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getAllDownloadsByProduct(applicationContext: Context, productId: Int) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext).downloadDao().getByProductId(productId)
}
