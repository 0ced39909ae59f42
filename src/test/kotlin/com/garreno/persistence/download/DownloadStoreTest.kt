/*
 * Robolectric tests of the download store functions against the Room database singleton. They
 * cover progress updates, pruning of invalid downloads together with the count that feeds the
 * download limit, and the lesson HTML cache. dao is a getter, so each use asks
 * MyDatabase.getInstance again.
 */
package com.garreno.persistence.download

import com.garreno.app.AppTest
import com.garreno.app.awaitValue
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.html_lesson.LessonDetail
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

class DownloadStoreTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()
    private val dao get() = MyDatabase.getInstance(context).downloadDao()

    @Test
    fun lessonProgressOnlyRisesAndStaysSeenFrom80() = runBlocking {
        dao.insertDownload(DownloadItem(lesson_id = 7, download_status = 3, download_created_at = 1L))
        // At 40% the lesson is not yet marked seen. Then 85% marks it seen.
        updateLessonProgress(context, 7, 40, 30)
        assertEquals(false, getDownloadByLessonID(context, 7)!!.lesson_seen)
        updateLessonProgress(context, 7, 85, 120)
        // Watched again from the start.
        updateLessonProgress(context, 7, 40, 30)
        // After the second 40% report, the stored percent stays at the highest value (85) and seen
        // stays true, while the last position follows the latest report (30 s).
        val item = getDownloadByLessonID(context, 7)!!
        assertEquals(85, item.lesson_percent_seen)
        assertEquals(30, item.lesson_last_time_seconds)
        assertEquals(true, item.lesson_seen)
    }

    @Test
    fun invalidDownloadsAreRemoved() = runBlocking {
        // This file exists on disk, so row 1 keeps a real path. Row 2 points to a missing file,
        // row 3 has status 1 and is 4 h old (3600_000 ms per hour), and row 4 has a real file but
        // is 10 days old (86400_000 ms per day).
        val kept = File(context.filesDir, "aula.mp4").apply { writeText("video") }
        val now = System.currentTimeMillis()
        dao.insertDownload(DownloadItem(lesson_id = 1, download_status = 3, download_path = kept.path, download_created_at = now))
        dao.insertDownload(DownloadItem(lesson_id = 2, download_status = 3, download_path = "/sumiu.mp4", download_created_at = now))
        dao.insertDownload(DownloadItem(lesson_id = 3, download_status = 1, download_created_at = now - 4 * 3600_000L))
        dao.insertDownload(DownloadItem(lesson_id = 4, download_status = 3, download_path = kept.path, download_created_at = now - 10 * 86400_000L))
        // With 7 passed, only lesson 1 survives.
        checkInvalidDownloads(context, 7)
        assertEquals(listOf(1), dao.getReadyDownloads().map { it.lesson_id })
        assertNull(getDownloadByLessonID(context, 3))
        // The download limit counts what is left.
        assertEquals(1, getValidDownloadsCount(7, context).awaitValue { it != null })
    }

    @Test
    fun htmlLessonCacheUpsertsReadsAndClears() = runBlocking {
        val cache = MyDatabase.getInstance(context).lessonDetailDao()
        cache.upsert(LessonDetail(5, "<p>um</p>"))
        // Upserting the same id replaces the first row rather than adding a second one.
        cache.upsert(LessonDetail(5, "<p>dois</p>"))
        assertEquals(LessonDetail(5, "<p>dois</p>"), cache.getLessonById(5))
        cache.deleteAll()
        assertNull(cache.getLessonById(5))
    }
}
