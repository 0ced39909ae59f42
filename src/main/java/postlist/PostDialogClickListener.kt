package postlist

import android.content.DialogInterface
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.garreno.app.ui.main.community.BaseCommunityFragment
import com.garreno.persistence.model.Post

/**
 * "Yes" of a post's confirmation, by code: 0 reports the author, 1 blocks the author, 2 removes the
 * post (on the server, then from the feed as a deleted post), 3 reports the post.
 */
class PostDialogClickListener(
    private val fragment: BaseCommunityFragment,
    private val post: Post,
    private val code: Int
) : DialogInterface.OnClickListener {

    constructor(post: Post, fragment: BaseCommunityFragment, code: Int) : this(fragment, post, code)

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (code) {
            0 -> fragment.onReportUser(post)
            1 -> fragment.onBlockUser(post)
            2 -> {
                fragment.viewModel.deletePost(post.id ?: 0)
                fragment.setFragmentResult("request_post_detail", bundleOf("post" to post, "type" to "delete"))
            }
            else -> fragment.onReportPost(post)
        }
    }
}
