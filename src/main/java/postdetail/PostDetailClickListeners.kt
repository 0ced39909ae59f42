package postdetail

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.ui.main.community.post_detail_v2.PostDetailFragmentV2
import com.garreno.persistence.model.PostComment

/** Taps of the post detail: 0 and 3 close the comment popup, 1 runs the locked post's action, 2 is swallowed. */
class PostClickListener(private val fragment: PostDetailFragmentV2, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0, 3 -> fragment.hideCommentInput()
            1 -> fragment.openCurrentPostAction()
        }
    }
}

/** "Yes" of a report: 0 reports the comment, 1 its author; both go to the server. */
class ReportClickListener(private val fragment: PostDetailFragmentV2, private val item: PostComment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.viewModel.reportContent(item.id ?: 0)
        if (kind == 0) fragment.onReportCommentConfirmed(item) else fragment.onReportUserConfirmed(item)
    }
}

/** "Yes" of blocking the author (userId) of a comment. */
class BlockClickListener(private val fragment: PostDetailFragmentV2, private val item: PostComment, private val userId: Int, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = fragment.onBlockCommentUserConfirmed(item, userId)
}

/** Ends of animations: 0 hides the loading layout, 1 the comment popup, 2 lays the fullscreen video out again. */
class FadeOutRunnable(private val fragment: PostDetailFragmentV2, private val kind: Int) : Runnable {
    override fun run() {
        if (fragment.view == null) return
        when (kind) {
            0 -> fragment.binding.loadingLayout.visibility = View.GONE
            1 -> fragment.binding.commentPopup.root.visibility = View.GONE
            else -> fragment.binding.topVideoLayout.requestLayout()
        }
    }
}

/** Once a new comment is listed, shows it: a comment at the top of the comments, a reply in its comment. */
class CommentAddedRunnable(private val parentId: Int?, private val fragment: PostDetailFragmentV2) : Runnable {
    override fun run() {
        val recycler: RecyclerView = fragment.view?.let { fragment.binding.recycler } ?: return
        val comments = fragment.getCommentAdapter()?.currentList ?: return
        val index = if (parentId == null) 0 else comments.indexOfFirst { it.id == parentId }.coerceAtLeast(0)
        recycler.scrollToPosition((recycler.adapter?.itemCount ?: 0) - comments.size + index)
    }
}
