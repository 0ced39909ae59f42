/*
 * Loads the next page of comments when the list is scrolled near its end. On each scroll event it
 * compares the last visible position with the comment adapter's size. When the view model allows
 * more, it clears that flag before asking for a page at offset itemCount, so later scroll events
 * don't request the same page again.
 */
package com.garreno.app.ui.main.community.post_detail_v2

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garreno.persistence.model.PostCommentsRequest
import app.logging.LogRegistry

class CommentsScrollListener(private val fragment: PostDetailFragmentV2) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val linearLayout = recyclerView.layoutManager as LinearLayoutManager
        val lastVisibleItemPosition = linearLayout.findLastVisibleItemPosition()
        val itemCount = fragment.getCommentAdapter()?.itemCount ?: 0
        // Example: with 20 items, a last visible position of 18 gives 19 >= 19 and loads. With no
        // adapter, itemCount is 0, so the position test always passes.
        if (lastVisibleItemPosition + 1 >= itemCount - 1 && fragment.viewModel.canLoadMore().value == true) {
            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("getting more size $itemCount")
            }
            fragment.viewModel.canLoadMore().value = false
            fragment.viewModel.loadComments(
                PostCommentsRequest(
                    post_id = fragment.getPost()?.id ?: 0,
                    offset = itemCount,
                    group_comment_id = try {
                        // id of the last loaded comment
                        fragment.getCommentAdapter()?.currentList?.reversed()?.firstOrNull()?.id
                    } catch (e: Exception) {
                        null
                    }
                )
            )
        }
    }
}
