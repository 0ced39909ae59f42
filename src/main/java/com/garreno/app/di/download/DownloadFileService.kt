/*
 * Turns a start intent that carries a DownloadItem into a system download and records it.
 * onStartCommand reads the parcel, names a file in the app's external downloads directory and
 * enqueues a DownloadManager request. Then, on an IO coroutine, it writes the returned id, the
 * path and status 1 into the lesson's row. Each command stops itself with its own start id, either
 * at once when there is no URL or after the database write. stopSelf(startId) stops the service
 * only if no later start has arrived since.
 */
package com.garreno.app.di.download

import android.app.DownloadManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.garreno.persistence.download.getDownloadByLessonID
import com.garreno.persistence.download.updateDownload
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.repository.local.MyDatabase
import extensions.FileExtensions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/**
 * Hands a lesson's file (the DownloadItem in the intent) to the system DownloadManager and keeps
 * the DownloadManager's id and the destination in the lesson's row.
 */
class DownloadFileService : Service() {

    override fun onBind(intent: Intent?) = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val item = intent?.let {
            // From API 33 the typed getParcelableExtra is used, and older releases fall back to
            // the untyped overload. Both read the extra keyed by the DownloadItem class name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                it.getParcelableExtra(DownloadItem::class.java.name, DownloadItem::class.java)
            else @Suppress("DEPRECATION") it.getParcelableExtra(DownloadItem::class.java.name)
        }
        // A missing intent, a missing extra and a missing URL all end here, with nothing enqueued
        // and nothing written.
        if (item?.download_url == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // When the URL yields an empty extension, "bin" is used, so lesson 7 would be saved as
        // lesson_7.bin.
        val extension = FileExtensions.getExtension(item.download_url.toString()).ifEmpty { "bin" }
        // There is one file name per lesson id, so downloading the same lesson again targets the
        // same path. A null lesson_id produces the name lesson_null.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "lesson_${item.lesson_id}.$extension")
        val request = DownloadManager.Request(Uri.parse(item.download_url))
            .setTitle(item.lesson_name)
            .setDestinationUri(Uri.fromFile(file))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        // enqueue returns at once with the id the system uses for this download, and the transfer
        // itself runs in the system service.
        val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        val context = applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            // The row saved before the service started is updated; without one, it is saved here.
            val row = item.lesson_id?.let { getDownloadByLessonID(context, it) } ?: item
            row.download_ID = downloadId
            row.download_path = file.path
            row.download_status = 1
            // A row without an id has never been stored, so it is inserted; a stored row is
            // updated in place.
            if (row.id == null) MyDatabase.getInstance(context).downloadDao().insertDownload(row)
            else updateDownload(context, row)
            // Stopping only after the write keeps the service running while the database work is
            // pending.
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }
}
