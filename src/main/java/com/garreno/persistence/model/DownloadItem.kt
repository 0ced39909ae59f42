package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A row of the Downloads table: a lesson kept for offline use. download_status follows the
 * system DownloadManager (1 pending, 2 running, 3 ready, 4 paused, 5 retrying, 16 failed).
 */
@Parcelize
data class DownloadItem(
    var id: Int? = null,
    var download_ID: Long? = null,
    var download_status: Int? = null,
    var download_path: String? = null,
    var download_created_at: Long? = null,
    var product_id: Int? = null,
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
}
