/*
 * Reacts to DownloadManager completion broadcasts by reading the download's row and turning its
 * status into the app's own status code. That code goes to a coroutine that updates the stored
 * DownloadItem, rebroadcasts it inside the app and posts a completed or failed notification.
 * Downloads that are still running or paused stop before any update, and an id with no row is
 * recorded as status 2.
 */
package com.garreno.app.download

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garreno.persistence.download.getDownloadByDownloadID
import com.garreno.persistence.download.updateDownload
import com.garreno.persistence.model.DownloadItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.LogRegistry
import notification.DownloadNotifier

class DownloadCompleteReceiver : BroadcastReceiver() {

    /**
     * Anything other than ACTION_DOWNLOAD_COMPLETE with a non-negative EXTRA_DOWNLOAD_ID is
     * dropped after logging.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (LogRegistry.getLoggerCount() > 0)
            LogRegistry.log("receiver")

        val action = intent?.action
        if (intent == null || action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) return

        if (LogRegistry.getLoggerCount() > 0)
            LogRegistry.log("download finished")

        // A missing extra yields -1, which the check below rejects.
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

        if (LogRegistry.getLoggerCount() > 0)
            LogRegistry.log("download id $id")

        if (id < 0) return

        val downloadManager = context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val query = DownloadManager.Query().setFilterById(id)

        val cursor = downloadManager.query(query)
        if (cursor.moveToFirst()) {
            if (cursor.count > 0) {

                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON)

                // A missing column reads as 0, which matches no DownloadManager status and so ends
                // at newStatus -1.
                val status: Int = if (statusIndex >=0) {
                    cursor.getInt(statusIndex)
                } else {
                    0
                }

                val reason: Int = if (reasonIndex >= 0) {
                    cursor.getInt(reasonIndex)
                } else {
                    0
                }

                // Only finished (3) and failed (4) downloads are reported further
                val newStatus: Int = when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> 3
                    DownloadManager.STATUS_FAILED -> 4
                    else -> -1
                }

                if (LogRegistry.getLoggerCount() > 0)
                    LogRegistry.log("new status $newStatus")

                // For example, a row with STATUS_RUNNING maps to -1, so the cursor is closed and
                // nothing is stored or notified.
                if (newStatus == -1)
                    return cursor.close()

                // This is computed for successes too, but only the failure notification uses it.
                // Any reason not listed, including 0 from a missing column, gets the generic
                // connection message.
                val errorMessage = when (reason) {
                    DownloadManager.ERROR_FILE_ERROR -> "Erro de armazenamento"
                    DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "Erro de código HTTP"
                    DownloadManager.ERROR_HTTP_DATA_ERROR -> "Erro de HTTP"
                    DownloadManager.ERROR_INSUFFICIENT_SPACE -> "Espaço insuficiente"
                    DownloadManager.ERROR_DEVICE_NOT_FOUND -> "Armazenamento não encontrado"
                    DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "Arquivo já existe"
                    else -> {
                        "Erro de conexão"
                    }
                }

                updateDownload(context, newStatus, id, errorMessage)
            } else if (LogRegistry.getLoggerCount() > 0)
                LogRegistry.log("canceled")
        } else {
            // This branch runs when DownloadManager has no row for the id. The item is stored with
            // status 2 and no message, and no notification follows.
            updateDownload(context, 2, id, null)
        }
        cursor.close()
    }

    companion object {
        /**
         * Launches fire-and-forget on the main dispatcher, so onReceive returns before the
         * database work is done. Only the first stored item matching the id is changed, and an id
         * with no stored item does nothing.
         */
        private fun updateDownload(context: Context, status: Int, downloadId: Long, errorMessage: String?) = CoroutineScope(Dispatchers.Main).launch {

            val list = getDownloadByDownloadID(context, downloadId)

            if (list.isEmpty()) return@launch

            val item = list[0]
            item.download_status = status

            // Resolves to the imported two-argument persistence function, which writes the changed
            // item back.
            updateDownload(context, item)

            // Listeners inside the app get the updated item as an extra keyed by DownloadItem's
            // class name, under action "status_" plus the package name.
            val updateIntent = Intent()
            updateIntent.action = "status_" + context.packageName
            updateIntent.putExtra(DownloadItem::class.java.name, item)

            context.sendBroadcast(updateIntent)

            if (LogRegistry.getLoggerCount() > 0)
                LogRegistry.log("sending notification $status")

            // download_ID converted to Int is used as the notification id. Statuses other than 3
            // and 4 post nothing.
            when (status) {
                3 -> {
                    DownloadNotifier(context).notifyCompleted(context, item.lesson_name.toString(), item.download_ID?.toInt())
                }
                4 -> {
                    DownloadNotifier(context).notifyFailed(context, errorMessage, item.download_ID?.toInt()
                    )
                }
            }
        }
    }


}
