package navargs

import android.os.Bundle
import androidx.navigation.NavArgs
import com.garreno.persistence.model.Lesson

/** The lesson to rate, and whether the rating is asked without a way out. */
data class RatingDialogFragmentArgs(val lesson: Lesson? = null, val isForceRating: Boolean = false) : NavArgs {
    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic
        fun fromBundle(bundle: Bundle) = RatingDialogFragmentArgs(bundle.getParcelable("lesson"), bundle.getBoolean("isForceRating"))
    }
}
