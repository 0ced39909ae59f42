/*
 * Writes each attachment back through the attachment DAO's update, one call per item in list order
 * on the IO dispatcher; an empty list makes no calls at all.
 */
package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.model.attachments.AttachmentItem
import com.garreno.persistence.repository.local.MyDatabase
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateAttachments(applicationContext: Context, attachments: ArrayList<AttachmentItem>) = withContext(Dispatchers.IO) {
    // استفاده از Dispatchers.IO برای انجام عملیات دیتابیس بدون بلاک کردن Main thread
    val dao = MyDatabase.getInstance(applicationContext).attachmentDao()
    attachments.forEach { attachment ->
        dao.update(attachment)
    }
}
