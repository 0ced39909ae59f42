package preview

import android.os.Bundle
import androidx.navigation.NavArgs

/** The stories preview's arguments: the media, the tag to preselect (-1: none) and whether the video is mirrored. */
data class StoriesPreviewFragmentArgs(val mediaUri: String, val tagId: Int = -1, val flipVideo: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = StoriesPreviewFragmentArgs(
            bundle.getString("mediaUri") ?: throw IllegalArgumentException("Required argument \"mediaUri\" is missing"),
            bundle.getInt("tagId", -1),
            bundle.getBoolean("flipVideo", false)
        )
    }
}
