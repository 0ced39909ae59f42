/*
 * Built by fromBundle from the "lesson" and "downloadItem" parcelables. A bundle without a lesson
 * gives an empty Lesson() instead of failing, so callers must handle its null fields.
 */
package com.garreno.app.ui.lesson.lesson_detail

import android.os.Bundle
import androidx.navigation.NavArgs
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import extensions.parcelable

/** The lesson to show, and its offline copy when it has one. */
class LessonDetailFragmentArgs(private val lesson: Lesson, private val downloadItem: DownloadItem? = null) : NavArgs {
    fun getLesson() = lesson

    fun getDownloadItem() = downloadItem

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = LessonDetailFragmentArgs(bundle.parcelable("lesson") ?: Lesson(), bundle.parcelable("downloadItem"))
    }
}
