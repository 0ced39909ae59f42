/*
 * Returns the observeByLessonId result for lessonId; the IO dispatcher covers only obtaining that
 * object, not any later reads through it.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getDownloadByLessonIDAsLiveData(applicationContext: Context, lessonId: Int) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext).downloadDao().observeByLessonId(lessonId)
}
