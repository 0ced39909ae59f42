/*
 * Drives one lesson download from start to end on Robolectric. requestDownload saves the row and
 * starts DownloadFileService, which enqueues a request with the shadowed DownloadManager and
 * stores that request's id on the row. finish then does the system's part: it writes the file,
 * sets the request's status and hands DownloadCompleteReceiver the completion broadcast. The test
 * runs a success and then a failure, and checks the row's status, the saved bytes, the status
 * broadcasts and the two notifications.
 */
package com.garreno.app.download

import com.garreno.app.StubServerTest
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.garreno.app.di.download.DownloadFileService
import com.garreno.app.waitUntil
import com.garreno.persistence.download.getDownloadByLessonID
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.io.File
import java.net.URL

class DownloadFlowTest : StubServerTest() {

    private val app = RuntimeEnvironment.getApplication()

    /** As MainActivity does: the row saved, then DownloadFileService started; returns the enqueued request's id. */
    private fun requestDownload(lesson: Lesson): Long {
        val item = lesson.toDownload()
        runBlocking { MyDatabase.getInstance(app).downloadDao().insertDownload(item) }
        Robolectric.buildService(DownloadFileService::class.java, Intent().putExtra(DownloadItem::class.java.name, item))
            .create().startCommand(0, 1)
        // The service enqueues on its own time, so the test polls until the row holds a
        // DownloadManager id; reading the row again afterwards returns that id.
        waitUntil { runBlocking { getDownloadByLessonID(app, lesson.id!!) }?.download_ID != null }
        return runBlocking { getDownloadByLessonID(app, lesson.id!!) }!!.download_ID!!
    }

    private fun finish(id: Long, status: Int) {
        // The inner shadowOf looks up the enqueued request by id; the outer one exposes that
        // request's destination, source URI and settable status.
        val request = shadowOf((app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).let { shadowOf(it).getRequest(id) })
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // The DownloadManager's own work: the file from the stand-in server into the destination.
            File(request.destination.path!!).writeBytes(URL(request.uri.toString()).readBytes())
        }
        // The order matters for the receiver: by the time it gets the id, the request already has
        // its final status and, on success, its file on disk.
        request.status = status
        DownloadCompleteReceiver().onReceive(app, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }

    @Test
    fun downloadIsEnqueuedStoredAndCompletedOrFailed() {
        val file = "http://localhost:8089/files/docs/apostila.pdf"
        val done = requestDownload(Lesson(id = 10, name = "Apostila", type = "PDF", file = file, product_id = 1, module_id = 1))
        finish(done, DownloadManager.STATUS_SUCCESSFUL)
        // Broadcasts pile up over the whole test, so this first wait looks for any status
        // broadcast and the later one waits for the count to reach two.
        waitUntil { shadowOf(app).broadcastIntents.any { it.action == "status_" + app.packageName } }
        val row = runBlocking { getDownloadByLessonID(app, 10) }!!
        assertEquals(3, row.download_status)
        assertArrayEquals(File("stubs/data/files/docs/apostila.pdf").readBytes(), File(row.download_path!!).readBytes())

        val failed = requestDownload(Lesson(id = 11, name = "Boas-vindas", type = "VIDEO", file = file, product_id = 1, module_id = 1))
        finish(failed, DownloadManager.STATUS_FAILED)
        waitUntil { shadowOf(app).broadcastIntents.count { it.action == "status_" + app.packageName } == 2 }
        assertEquals(4, runBlocking { getDownloadByLessonID(app, 11) }!!.download_status)
        // The expected list holds one title per outcome, the success first and the failure second.
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("Download concluído", "Falha no download"), notifications.map { shadowOf(it).contentTitle.toString() })
    }
}
