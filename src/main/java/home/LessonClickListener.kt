package home

import com.garreno.persistence.model.Lesson

/** What a tap on a home lesson card does. */
fun interface LessonClickListener {
    fun onLessonClick(lesson: Lesson)
}
