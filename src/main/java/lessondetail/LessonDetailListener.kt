package lessondetail

import com.garreno.persistence.model.Lesson

/** What the lesson detail's row asks of its screen. */
interface LessonDetailListener {
    fun openNotebook()
    fun startDownload(lesson: Lesson)
    fun openMaterials(lesson: Lesson)
    fun rateLesson(lesson: Lesson)
    fun markSeen()
}
