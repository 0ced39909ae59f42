package com.garreno.app.ui.main.community

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.R
import com.garreno.persistence.model.CommunityRequest
import com.garreno.persistence.model.CommunityTag
import com.garreno.persistence.model.Post

/**
 * The feed's scroll: near its end, while more pages exist, the next page is asked for once (from
 * the number of posts held).
 */
class CommunityAnalytics(private val fragment: BaseCommunityFragment) : RecyclerView.OnScrollListener() {
    private var requestedOffset = -1

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val last = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
        val offset = fragment.viewModel.posts.size
        if (!fragment.isReady || offset == 0 || offset == requestedOffset || last < (recyclerView.adapter?.itemCount ?: 0) - 3) return
        requestedOffset = offset
        fragment.viewModel.loadPosts(CommunityRequest(offset, fragment.selectedTag?.id))
    }
}

/** "STORY_HAS_BEEN_UPDATED" (kind 1) reloads the tags and the stories row; "POST_HAS_BEEN_UPDATED" (0) the posts. */
class FeedUpdateReceiver(private val fragment: BaseCommunityFragment, private val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (fragment.view == null) return
        if (kind == 1) fragment.viewModel.refresh() else fragment.resetFeed(false)
    }
}

/** To a post's detail, at commentId (-1: none). */
data class PostDetailAction(val commentId: Int, val post: Post) : NavDirections {
    override val actionId = R.id.postDetailFragmentV2
    override val arguments get() = bundleOf("post" to post, "commentId" to commentId)
}

/** To a live post's screen. */
data class VideoPostAction(val post: Post) : NavDirections {
    override val actionId = R.id.liveFragment
    override val arguments get() = bundleOf("post" to post)
}

/** To a tag's page; savedPosition is the story to open there (-1: none). */
data class PrivatePostTagAction(val tag: CommunityTag, val showExpiredStoryMessage: Boolean, val savedPosition: Int) : NavDirections {
    override val actionId = R.id.privateTagPostsFragment
    override val arguments get() = bundleOf("tag" to tag, "showExpiredStoryMessage" to showExpiredStoryMessage, "savedPosition" to savedPosition)
}
