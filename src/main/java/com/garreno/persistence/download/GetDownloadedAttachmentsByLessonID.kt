/*
 * Returns the attachments getAttachmentsByLessonId finds for lessonId, the same query deleteFolder
 * uses to choose which attachments to delete.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getDownloadedAttachmentsByLessonID(applicationContext: Context, lessonId: Int) = withContext(Dispatchers.IO) {
    MyDatabase.getInstance(applicationContext).downloadDao().getAttachmentsByLessonId(lessonId)
}
