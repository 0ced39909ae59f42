package postlist

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garreno.app.ui.main.community.CommunityFragment

/** After the feed lays out: 0 scrolls the tag row to the selected tag, 1 scrolls the feed to its top. */
class DelayedScrollRunnable(private val fragment: CommunityFragment, private val kind: Int) : Runnable {
    override fun run() {
        if (fragment.view == null) return
        if (kind == 0) fragment.scrollToSelectedTag() else fragment.binding.recycler.smoothScrollToPosition(0)
    }
}

/** Pull to refresh: the feed reloads from its tags. */
class RefreshListener(private val fragment: CommunityFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() = fragment.resetFeed(true)
}

/** The error's retry: the feed reloads from its tags. */
class UniqueWorkEnqueuer(private val fragment: CommunityFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.setErrorVisible(false)
        fragment.setLoadingVisible(true)
        fragment.resetFeed(true)
    }
}
