package args

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.garreno.persistence.model.CommunityTag

/**
 * A tag's page: the tag ("tag", or only its id as "tag_id"), whether to say that the story opened
 * has expired, and the story to open there ("savedPosition", -1: none).
 */
data class PrivateTagPostsFragmentArgs(val tag: CommunityTag, val showExpiredStoryMessage: Boolean, val savedPosition: Int?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = PrivateTagPostsFragmentArgs(
            BundleCompat.getParcelable(bundle, "tag", CommunityTag::class.java) ?: CommunityTag(id = bundle.getInt("tag_id")),
            bundle.getBoolean("showExpiredStoryMessage"),
            bundle.getInt("savedPosition", -1).takeIf { it != -1 }
        )
    }
}
