/*
 * Builds the quiz screen arguments from a Bundle, reading the required lesson entry and throwing
 * IllegalArgumentException when the key is absent or its value is null.
 */
package app.quiz.nav

import android.os.Bundle
import android.os.Parcelable
import com.garreno.persistence.model.Lesson
import java.io.Serializable
import androidx.navigation.NavArgs
import extensions.parcelable

data class QuizFragmentArgs(
    val lesson: Lesson

) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QuizFragmentArgs {
            if (!bundle.containsKey("lesson")) {
                throw IllegalArgumentException("Required argument \"lesson\" is missing and does not have an android:defaultValue")
            }
            // The type check below runs on every call before the value is read, and it throws
            // UnsupportedOperationException when Lesson implements neither Parcelable nor
            // Serializable.
            val __lesson: Lesson?
            if (!Parcelable::class.java.isAssignableFrom(Lesson::class.java) &&
                !Serializable::class.java.isAssignableFrom(Lesson::class.java)
            ) {
                throw UnsupportedOperationException(Lesson::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            __lesson = bundle.parcelable("lesson")
            if (__lesson == null) {
                throw IllegalArgumentException("Argument \"lesson\" is marked as non-null but was passed a null value.")
            }
            return QuizFragmentArgs(__lesson)
        }
    }
}
