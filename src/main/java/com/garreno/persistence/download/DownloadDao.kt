/*
 * Queries and writes on download and attachment rows. The suspend functions must be called from a
 * coroutine and return one result. The LiveData functions give results that can be observed and
 * update over time.
 */
package com.garreno.persistence.download

import androidx.lifecycle.LiveData
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.attachments.AttachmentItem

/** The Downloads table; app.download.persistence.DownloadDao implements it. */
interface DownloadDao {
    suspend fun getByProductId(productId: Int): List<DownloadItem>
    suspend fun getReadyDownloads(): List<DownloadItem>
    fun observeReadyDownloads(): LiveData<List<DownloadItem>>
    fun observeReadyDownloadsByProduct(productId: Int): LiveData<List<DownloadItem>>
    suspend fun getPendingBefore(timestamp: Long): List<DownloadItem>
    suspend fun getByDownloadId(downloadId: Long): List<DownloadItem>
    fun observeByLessonId(lessonId: Int): LiveData<List<DownloadItem>>
    suspend fun getAttachmentsByLessonId(lessonId: Int): List<AttachmentItem>
    suspend fun getByLessonId(lessonId: Int): List<DownloadItem>
    suspend fun getCompletedBefore(timestamp: Long): List<DownloadItem>
    fun countActiveSince(timestamp: Long): LiveData<Int>
    suspend fun insertDownload(item: DownloadItem)
    suspend fun updateDownload(item: DownloadItem)
    suspend fun deleteDownload(item: DownloadItem)
}
