/*
 * Fetches the downloads for lessonId on the IO dispatcher and keeps only the first, returning null
 * when the lesson has none.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getDownloadByLessonID(applicationContext: Context, lessonId: Int) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext).downloadDao().getByLessonId(lessonId).firstOrNull()
}
