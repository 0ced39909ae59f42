/*
 * Tests the PDF reader's view model, taken from Koin, against the stub server. Downloading a PDF
 * publishes its local path through one LiveData, or null when the server does not have the file.
 * Marking a lesson seen posts to the server first; the matching offline download row is updated
 * afterwards, so the test polls for it.
 */
package com.garreno.app.ui.lesson.pdf_reader

import com.garreno.app.StubServerTest
import com.garreno.app.api.Resource.Status
import com.garreno.app.await
import com.garreno.app.awaitValue
import com.garreno.app.repository.AccountRepository
import com.garreno.persistence.download.getDownloadByLessonID
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.LoginRequest
import com.garreno.persistence.model.SeenRequest
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import stubs.StubServer
import java.io.File

class PDFReaderViewModelTest : StubServerTest() {

    private val koin get() = GlobalContext.get()

    @Test
    fun downloadsThePdfOrGivesNullPath() {
        val viewModel = koin.get<PDFReaderViewModel>()
        // Downloads lesson 10's file URL. The saved file's bytes must equal the stub server's
        // source file.
        viewModel.downloadPDF(server.lesson("10", null)!!["file"].asString)
        val path = viewModel.getFilePathLiveData().awaitValue { it != null }
        assertArrayEquals(File("stubs/data/files/docs/apostila.pdf").readBytes(), File(path!!).readBytes())

        // A URL the stub server does not serve ends in a null path, and awaitValue waits for that
        // null.
        viewModel.downloadPDF("http://localhost:8089/files/docs/nenhum.pdf")
        assertNull(viewModel.getFilePathLiveData().awaitValue { it == null })
    }

    @Test
    fun markingSeenReachesServerAndOfflineRow() {
        koin.get<AccountRepository>().login(LoginRequest("ana@garreno.test", "segredo123")).await()
        val context = RuntimeEnvironment.getApplication()
        val item = DownloadItem(lesson_id = 10, download_status = 3)
        // Inserts a download row for lesson 10 so there is an offline row to update.
        runBlocking { MyDatabase.getInstance(context).downloadDao().insertDownload(item) }

        val viewModel = koin.get<PDFReaderViewModel>()
        viewModel.markLessonSeen(context, SeenRequest(10, 90, 300), item)
        val seen = (viewModel.getSeenLesson() as androidx.lifecycle.LiveData<com.garreno.app.api.Resource<SeenRequest>>).await()
        assertEquals(Status.SUCCESS, seen.status)
        assertEquals(90, server.userState("seen", server.users()[0])["10"].asJsonObject["percent_seen"].asInt)
        // Polls up to 200 times, 10 ms apart (about two seconds). first throws
        // NoSuchElementException if percent 90 never appears.
        val offline = (1..200).asSequence().map { Thread.sleep(10); runBlocking { getDownloadByLessonID(context, 10) } }
            .first { it?.lesson_percent_seen == 90 }
        assertEquals(300, offline!!.lesson_last_time_seconds)
    }
}
