/*
 * Drives the post detail screen through one pattern: each action writes a request into a private
 * MutableLiveData, and a public switchMap turns it into the repository's LiveData for that
 * request. A new request replaces the previous source, so observers see the states of the latest
 * call. The repository is called only while the matching result is observed, so the screen's
 * observers are part of the flow. errorMessage merges edit and delete failures, and loadMore is a
 * flag the screen both sets and reads for paging.
 */
package com.garreno.app.ui.main.community.post_detail_v2

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.garreno.app.api.Resource
import com.garreno.app.repository.ApiRepository
import com.garreno.persistence.model.CommentByIDRequest
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.PostCommentsRequest

/**
 * A post and its comments: the post with its view registered, pages of comments, one comment by
 * id, adding, editing and deleting comments, likes, shares and reports.
 */
class PostDetailViewModel(private val repository: ApiRepository) : ViewModel() {

    private val postRequest = MutableLiveData<Int>()
    /**
     * One post id feeds both getPost and registerView, so loadPost fetches the post and records a
     * view in the same step, provided both results are observed.
     */
    val postResult = postRequest.switchMap { repository.getPost(it) }
    val trackingResult = postRequest.switchMap { repository.registerView(it) }
    /**
     * True while the post's request reports LOADING, false on success or error.
     */
    val postLoading = postResult.map { it.status == Resource.Status.LOADING }

    private val commentsRequest = MutableLiveData<PostCommentsRequest>()
    val commentsResult = commentsRequest.switchMap { repository.getComments(it) }
    val commentsLoading = commentsResult.map { it.status == Resource.Status.LOADING }
    private val commentByIdRequest = MutableLiveData<CommentByIDRequest>()
    val commentByIdResult = commentByIdRequest.switchMap { repository.getCommentById(it) }

    private val createRequest = MutableLiveData<PostComment>()
    val createdComment = createRequest.switchMap { repository.createComment(it) }
    private val editRequest = MutableLiveData<PostComment>()
    val editedComment = editRequest.switchMap { repository.editComment(it) }
    private val deleteRequest = MutableLiveData<PostComment>()
    val deletedComment = deleteRequest.switchMap { repository.deleteComment(it) }

    private val likeRequest = MutableLiveData<Int>()
    val likeResult = likeRequest.switchMap { repository.likePost(it) }
    private val unlikeRequest = MutableLiveData<Int>()
    val unlikeResult = unlikeRequest.switchMap { repository.unlikePost(it) }
    private val shareRequest = MutableLiveData<Int>()
    val shareResult = shareRequest.switchMap { repository.registerShare(it) }
    private val reportRequest = MutableLiveData<Int>()
    val reportResult = reportRequest.switchMap { repository.reportContent(it) }

    /** The server's message of a failed edit or delete. */
    val errorMessage = MediatorLiveData<String>().apply {
        // Only ERROR values pass through; a failure without a message gets the generic text.
        listOf(editedComment, deletedComment).forEach { source ->
            addSource(source) { if (it.status == Resource.Status.ERROR) value = it.error?.message ?: "Ops, algo deu errado. Tente novamente." }
        }
    }

    /**
     * Starts false, so no next page is asked for before a first page has been listed.
     */
    private val loadMore = MutableLiveData(false)

    /** Whether the list may ask for the next page: false while a page is on its way or none is left. */
    fun canLoadMore() = loadMore

    /**
     * False before any result arrives, and false again while a newer load is in flight.
     */
    fun hasLoadedData() = postResult.value?.status == Resource.Status.SUCCESS

    /**
     * The same id also drives trackingResult.
     */
    fun loadPost(postId: Int) { postRequest.value = postId }

    fun loadComments(request: PostCommentsRequest) { commentsRequest.value = request }

    fun loadCommentById(request: CommentByIDRequest) { commentByIdRequest.value = request }

    fun createComment(comment: PostComment) { createRequest.value = comment }

    fun editComment(comment: PostComment) { editRequest.value = comment }

    fun deleteComment(comment: PostComment) { deleteRequest.value = comment }

    fun likePost(postId: Int) { likeRequest.value = postId }

    fun unlikePost(postId: Int) { unlikeRequest.value = postId }

    fun registerShare(postId: Int) { shareRequest.value = postId }

    fun reportContent(contentId: Int) { reportRequest.value = contentId }
}
