package createpost

import android.net.Uri
import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import com.garreno.persistence.model.CommunityTag

/**
 * The create-post screen's arguments: the feed's tag ("CommunityTag"), the post's type ("TEXT" or
 * "IMAGE"), an image already chosen ("uri") and whether an existing post is edited.
 */
data class CreatePostFragmentArgs(val tag: CommunityTag?, val type: String, val imageUri: Uri?, val isEdit: Boolean) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = CreatePostFragmentArgs(
            BundleCompat.getParcelable(bundle, "CommunityTag", CommunityTag::class.java),
            bundle.getString("type") ?: "TEXT",
            BundleCompat.getParcelable(bundle, "uri", Uri::class.java),
            bundle.getBoolean("isEdit")
        )
    }
}
