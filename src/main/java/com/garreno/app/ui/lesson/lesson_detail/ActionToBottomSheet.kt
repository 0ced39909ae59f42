/*
 * Navigation directions from the lesson detail screen to a bottom sheet dialog, carrying one
 * request under the key "request". Each read of arguments builds a new Bundle, and a request type
 * that is neither Parcelable nor Serializable makes the getter throw.
 */
package com.garreno.app.ui.lesson.lesson_detail

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garreno.app.R
import com.garreno.persistence.model.BottomSheetDialogRequest
import java.io.Serializable

data class ActionToBottomSheet(
    val request: BottomSheetDialogRequest
) : NavDirections {

    override val actionId: Int = R.id.action_lessonDetailFragment_to_bottomSheetDialogFragment

    override val arguments: Bundle
        get() {
            val bundle = Bundle()
            if (Parcelable::class.java.isAssignableFrom(BottomSheetDialogRequest::class.java)) {
                bundle.putParcelable("request", request as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(BottomSheetDialogRequest::class.java)) {
                bundle.putSerializable("request", request as Serializable)
            } else {
                throw UnsupportedOperationException(BottomSheetDialogRequest::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            return bundle
        }

    /**
     * The returned text names the fragment-to-fragment action, not this class.
     */
    override fun toString(): String =
        "ActionLessonDetailFragmentToBottomSheetDialogFragment(request=$request)"
}
