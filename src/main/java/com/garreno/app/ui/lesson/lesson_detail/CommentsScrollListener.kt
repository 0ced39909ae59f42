/*
 * Triggers comment paging: on each scroll it compares the last visible position with the adapter
 * size held by the fragment, and near the end it asks the fragment's view model for more comments.
 * The view model's loading flag acts as a gate. The listener fires only while the flag is true and
 * clears it before requesting, so a burst of scroll events sends one request until the flag is set
 * true again.
 */
package com.garreno.app.ui.lesson.lesson_detail

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.PostCommentsRequest
import app.logging.LogRegistry

/**
 * Requests the next page of comments when the list is scrolled close to its end.
 */
class CommentsScrollListener(
    private val fragment: LessonDetailFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // The cast is unconditional, so the list must use a LinearLayoutManager or this throws.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        val totalItemCount = fragment.getListAdapter()?.itemCount ?: 0
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

        // Example: with 20 items, the request fires once the last visible position reaches 14,
        // since 14 + 1 >= 20 - 5.
        if (lastVisibleItem + 1 >= totalItemCount - 5 && fragment.viewModel.loading.value == true) {
            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("getting more size $totalItemCount")
            }
            fragment.viewModel.loading.value = false
            // size is the current item count, and lastCommentId is the id of the last list item.
            // An empty list makes last() throw, which is caught so null is sent, and a lesson
            // without an id sends 0.
            fragment.viewModel.loadComments(
                PostCommentsRequest(
                    lessonId = fragment.getLesson().id ?: 0,
                    size = totalItemCount,
                    lastCommentId = try {
                        (fragment.getListAdapter()?.currentList?.last() as PostComment?)?.id
                    } catch (e: Exception) {
                        null
                    }
                )
            )
        }
    }
}
