package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A row of the Downloads table: a lesson kept for offline use. download_status: 0 or 1 while the
 * system DownloadManager works on it, 5 while it waits to retry, 3 ready, 4 failed, 2 when the
 * DownloadManager no longer knows it.
 */
@Parcelize
data class DownloadItem(
    var id: Int? = null,
    var download_ID: Long? = null,
    var download_status: Int? = null,
    var download_path: String? = null,
    var download_created_at: Long? = null,
    var download_url: String? = null,
    var product_id: Int? = null,
    var module_id: Int? = null,
    var lesson_id: Int? = null,
    var lesson_name: String? = null,
    var lesson_type: String? = null,
    var lesson_thumb: String? = null,
    var lesson_seen: Boolean? = null,
    var lesson_next_lesson_id: Int? = null,
    var lesson_watermark: Boolean? = null,
    var lesson_percent_seen: Int? = null,
    var lesson_max_time_seconds: Int? = null,
    var lesson_last_time_seconds: Int? = null,
    var lesson_favorite: Boolean? = null,
    var panda_key: String? = null
) : Parcelable {
    /** The downloaded audio lesson as the song player plays it. */
    fun toSong() = ASong(lesson_id, lesson_name, download_path, lesson_thumb)

    /** The lesson as kept offline: its file is the downloaded one. */
    fun toLesson() = Lesson(
        id = lesson_id, name = lesson_name, type = lesson_type, thumb = lesson_thumb, file = download_path,
        favorite = lesson_favorite, lesson_seen = lesson_seen, percent_seen = lesson_percent_seen,
        product_id = product_id, module_id = module_id
    )
}
