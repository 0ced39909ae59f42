package directions

import com.garreno.app.ui.main.community.PostDetailAction
import com.garreno.app.ui.main.community.VideoPostAction
import com.garreno.persistence.model.Post

/** From a private tag's feed: to a live post, or to a post's detail. */
object PlaySdkPostDetailFragmentDirections {
    fun actionPlaySdkPostDetailFragmentToPrivateLiveStreamFragment(post: Post) = VideoPostAction(post)

    fun actionPlaySdkPostDetailFragmentToPrivatePostDetailFragment(post: Post) = PostDetailAction(-1, post)
}
