package app.utils

import com.garreno.app.R
import com.garreno.persistence.model.Lesson

/** How a lesson shows in lists. */
object LessonStatusIcons {
    /** The progression icon shows for a lesson seen or still waiting for release. */
    fun isStatusIconVisible(lesson: Lesson): Boolean = lesson.lesson_seen == true || lesson.isWaiting

    /** The icon of the lesson's type; a waiting lesson has the waiting icon. */
    fun getStatusIconRes(lesson: Lesson, waiting: Boolean): Int = when {
        waiting -> R.drawable.ic_lesson_waiting
        lesson.type == "AUDIO" -> R.drawable.ic_lesson_audio
        lesson.type == "PDF" -> R.drawable.ic_lesson_pdf
        lesson.type == "HTML" -> R.drawable.ic_lesson_text
        lesson.type == "QUIZ" -> R.drawable.ic_lesson_quiz
        else -> R.drawable.ic_lesson_video
    }
}
