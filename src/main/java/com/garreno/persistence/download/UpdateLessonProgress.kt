package com.garreno.persistence.download

import android.content.Context
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * متد برای به‌روزرسانی وضعیت مشاهده درس
 * @param lessonId شناسه درس
 * @param percentSeen میزان پیشرفت
 * @param lastTimeSeconds آخرین زمان مشاهده بر حسب ثانیه
 */
suspend fun updateLessonProgress(applicationContext: Context,lessonId: Int, percentSeen: Int, lastTimeSeconds: Int) {
    withContext(Dispatchers.IO) {
        val download =  withContext(Dispatchers.IO) {
            MyDatabase.getInstance(applicationContext).downloadDao()
                .getByLessonId(lessonId).firstOrNull()
        }

        // With no row for lessonId the call does nothing.
        download?.let {
            // ذخیره وضعیت مشاهده؛ درصد پیشرفت فقط در صورت پیشرفت بیشتر
            // A lesson once seen stays seen when it is watched again from the start.
            it.lesson_seen = it.lesson_seen == true || percentSeen >= 80
            // Percent only rises: stored 50 and a call with 40 keeps 50; a null stored value
            // counts as 0.
            if (percentSeen > (it.lesson_percent_seen ?: 0)) {
                it.lesson_percent_seen = percentSeen
            }
            // Always overwritten, even when the stored percent is not raised.
            it.lesson_last_time_seconds = lastTimeSeconds


            // ذخیره تغییرات در دیتابیس
            withContext(Dispatchers.IO) {
                println("download_update = "+it.lesson_percent_seen+"% -")
                MyDatabase.getInstance(applicationContext)
                    .downloadDao()
                    .updateDownload(it)
            }
        }
    }
}
