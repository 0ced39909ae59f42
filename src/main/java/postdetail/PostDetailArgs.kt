package postdetail

import android.os.Bundle
import androidx.navigation.NavArgs
import com.garreno.persistence.model.Post
import extensions.parcelable

/** The post to show, and the comment to open in it (-1: none). */
data class PostDetailArgs(val post: Post? = null, val commentId: Int = -1) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = PostDetailArgs(bundle.parcelable("post"), bundle.getInt("commentId", -1))
    }
}
