/*
 * Rebuilds the live screen's arguments from a navigation Bundle by reading the post stored under
 * the "post" key.
 */
package live

import android.os.Bundle
import androidx.navigation.NavArgs
import com.garreno.persistence.model.Post
import extensions.parcelable

/** The live post to open. */
data class LiveFragmentArgs(val post: Post? = null) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = LiveFragmentArgs(bundle.parcelable("post"))
    }
}
