package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import com.garreno.persistence.model.attachments.AttachmentItem

/** A lesson of a product; type is VIDEO, AUDIO, WEB_VIDEO, PDF, HTML or QUIZ. */
@Parcelize
data class Lesson(
    var id: Int? = null,
    var name: String? = null,
    var description: String? = null,
    var type: String? = null,
    var thumb: String? = null,
    var file: String? = null,
    var duration: Int? = null,
    var favorite: Boolean? = null,
    var lesson_seen: Boolean? = null,
    var percent_seen: Int? = null,
    /** Where the user left it, in seconds. */
    var last_time_seconds: Int? = null,
    var comments_count: Int? = null,
    var rating: Rating? = null,
    var ratingAvg: Double? = null,
    var downloadable: Boolean? = null,
    var product_id: Int? = null,
    var module_id: Int? = null,
    var action: Action? = null,
    var attachments: ArrayList<AttachmentItem>? = null,
    /** The user's note on the lesson, if any. */
    var annotation: String? = null,
    /** The points the lesson gives, as shown. */
    var scoreStr: String? = null,
    /** A quiz's questions, and how many there are. */
    var questions: ArrayList<Question>? = null,
    var questions_count: Int? = null
) : Parcelable {

    /** Locked until its release: the server's action says WAITING. */
    @IgnoredOnParcel
    val isWaiting: Boolean get() = action?.type == "WAITING"

    /** The duration in minutes as shown, e.g. "12 min"; "" when unknown. */
    @IgnoredOnParcel
    val durationInMin: String get() = duration?.takeIf { it > 0 }?.let { "${(it + 59) / 60} min" } ?: ""

    /** The type as the user reads it. */
    @IgnoredOnParcel
    val lessonType: String
        get() = when (type) {
            "VIDEO", "WEB_VIDEO" -> "Vídeo"
            "AUDIO" -> "Áudio"
            "PDF" -> "PDF"
            "HTML" -> "Texto"
            "QUIZ" -> "Quiz"
            else -> type ?: ""
        }

    fun isQuiz() = type == "QUIZ"

    /** Whether the lesson can be kept for offline use: a file of its own that may be downloaded. */
    fun hasDownload() = downloadable == true && !file.isNullOrEmpty()

    /** The row to keep this lesson offline; its status is pending until DownloadFileService enqueues it. */
    fun toDownload() = DownloadItem(
        download_status = 1, download_created_at = System.currentTimeMillis(), download_url = file,
        product_id = product_id, module_id = module_id, lesson_id = id, lesson_name = name, lesson_type = type,
        lesson_thumb = thumb, lesson_seen = lesson_seen, lesson_percent_seen = percent_seen, lesson_favorite = favorite
    )
}

/** The lesson detail's one row: the lesson and its offline copy (status -1: none). */
data class LessonDetailItem(val lesson: Lesson? = null, val downloadItem: DownloadItem? = null)

/** A question of a quiz and its options. */
@Parcelize
data class Question(val id: Int? = null, val title: String? = null, val options: ArrayList<QuestionOption>? = null) : Parcelable

@Parcelize
data class QuestionOption(val id: Int? = null, val text: String? = null) : Parcelable

/** One page of a quiz: INTRO (the lesson), QUESTION (one question) or RESULT (the lesson). */
data class QuizPage(val screen_type: String, val lesson: Lesson? = null, val question: Question? = null)

/** The option chosen for a question, and the server's verdict with the right option. */
data class QuizAnswer(val option_id: Int? = null, val correct: Boolean? = null, val correct_option_id: Int? = null)
