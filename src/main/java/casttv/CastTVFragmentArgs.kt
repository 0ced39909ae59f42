package casttv

import android.os.Bundle
import androidx.navigation.NavArgs
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.Post

/** What is to be watched on the TV: a lesson or a post. */
data class CastTVFragmentArgs(val lesson: Lesson? = null, val post: Post? = null) : NavArgs {
    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CastTVFragmentArgs(bundle.getParcelable("lesson"), bundle.getParcelable("post"))
    }
}
