package com.garreno.persistence.model.html_lesson

/** An HTML lesson's body, cached for offline reading (LessonDetail table). */
data class LessonDetail(val id: Int?, val description: String?)
