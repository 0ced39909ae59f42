/*
 * Navigation directions from the lesson detail screen to the attachments screen, carrying a lesson
 * and an optional download item. Each read of arguments builds a new Bundle and picks Parcelable
 * or Serializable storage for each value by checking its class at runtime.
 */
package com.garreno.app.ui.lesson.lesson_detail

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garreno.app.R
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import java.io.Serializable

data class ActionToAttachments(
    val lesson: Lesson,
    val downloadItem: DownloadItem?
) : NavDirections {

    override val actionId: Int = R.id.action_lessonDetailFragment_to_attachmentsFragment

    override val arguments: Bundle
        get() {
            val bundle = Bundle()
            // Lesson must be Parcelable or Serializable. Otherwise reading arguments throws, and
            // navigation with this action fails.
            if (Parcelable::class.java.isAssignableFrom(Lesson::class.java)) {
                bundle.putParcelable("lesson", lesson as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Lesson::class.java)) {
                bundle.putSerializable("lesson", lesson as Serializable)
            } else {
                throw UnsupportedOperationException(Lesson::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // Unlike the lesson, a DownloadItem type that is neither Parcelable nor Serializable
            // is left out without an error. A null downloadItem is stored as a null value under
            // its key.
            if (Parcelable::class.java.isAssignableFrom(DownloadItem::class.java)) {
                bundle.putParcelable("downloadItem", downloadItem as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(DownloadItem::class.java)) {
                bundle.putSerializable("downloadItem", downloadItem as Serializable?)
            }
            return bundle
        }

    override fun toString(): String =
        "ActionLessonDetailFragmentToAttachmentsFragment(lesson=$lesson, downloadItem=$downloadItem)"
}
