/*
 * Each action is a request LiveData whose new value switches its result to a fresh repository
 * call. A result runs only while observed, and a later request replaces the earlier one. Polling
 * keeps the highest comment id seen, so each poll asks only for newer comments, and it records
 * each successful poll in lastComments. Hiding or showing the chat raises updatingVisibility while
 * its request loads and also records success in lastComments, so the last chat state from either
 * path can be read.
 */
package com.garreno.app.ui.main.community.live

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import com.garreno.app.api.Resource
import com.garreno.app.repository.ApiRepository
import com.garreno.persistence.model.CommentsPollingData
import com.garreno.persistence.model.CommentsPollingRequest
import com.garreno.persistence.model.LiveCommentsVisibilityRequest
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.SendLiveCommentRequest

/**
 * The live screen's state: the post, likes, shares and views, the chat polled from the post's
 * polling_url, and the moderators' chat switch.
 */
class LiveViewModel(private val repository: ApiRepository) : ViewModel() {

    private val postRequest = MutableLiveData<Int>()
    private val postResponse = postRequest.switchMap { repository.getPost(it) }
    private val likeRequest = MutableLiveData<Int>()
    private val likeResponse = likeRequest.switchMap { repository.likePost(it) }
    private val unlikeRequest = MutableLiveData<Int>()
    private val unlikeResponse = unlikeRequest.switchMap { repository.unlikePost(it) }
    private val shareRequest = MutableLiveData<Int>()
    private val shareResponse = shareRequest.switchMap { repository.registerShare(it) }
    private val viewRequest = MutableLiveData<Int>()
    private val viewResponse = viewRequest.switchMap { repository.registerView(it) }

    /**
     * True only while the latest hide or show response is LOADING.
     */
    private var updatingVisibility = false
    private val hideRequest = MutableLiveData<LiveCommentsVisibilityRequest>()
    private val hideResponse = hideRequest.switchMap { visibilityUpdate(repository.hideLiveComments(it)) }
    private val showRequest = MutableLiveData<LiveCommentsVisibilityRequest>()
    private val showResponse = showRequest.switchMap { visibilityUpdate(repository.showLiveComments(it)) }

    /** The last comment id received: the next poll asks only for newer ones. */
    private var lastCommentId: Int? = null
    /**
     * Holds either the last successful poll or the last successful hide or show.
     */
    private var lastComments: Resource<CommentsPollingData>? = null
    private val pollRequest = MutableLiveData<CommentsPollingRequest>()
    /**
     * lastCommentId is read when a poll request is set, so each poll uses the id known at that
     * moment; it is null on the first poll.
     */
    private val pollResponse = pollRequest.switchMap { repository.pollComments(it.polling_url, lastCommentId) }
    private val comments = MediatorLiveData<CommentsPollingData>().apply {
        addSource(pollResponse) {
            // Loading or failed polls leave the chat, lastComments and the last id unchanged.
            if (it.status == Resource.Status.SUCCESS && it.data != null) {
                lastComments = it
                // The highest id among the new comments and the previous one. For example, a
                // previous 40 with new comments 41 and 43 gives 43, and an empty list keeps 40.
                // Comments without an id are skipped.
                lastCommentId = it.data.comments?.mapNotNull { comment -> comment.id }?.plus(listOfNotNull(lastCommentId))?.maxOrNull()
                value = it.data
            }
        }
    }
    private val sendRequest = MutableLiveData<SendLiveCommentRequest>()
    private val sent = MediatorLiveData<PostComment>().apply {
        addSource(sendRequest.switchMap { repository.sendLiveComment(it) }) {
            // Only a successful send that returns a comment reaches sentComment; loading and error
            // states are dropped.
            if (it.status == Resource.Status.SUCCESS) it.data?.let { comment -> value = comment }
        }
    }

    /** While a hide or show request is on its way, a poll must not overwrite the chat's state. */
    private fun visibilityUpdate(source: LiveData<Resource<CommentsPollingData>>) = MediatorLiveData<Resource<CommentsPollingData>>().apply {
        addSource(source) {
            // Any state other than LOADING clears the flag, so an error also ends the wait.
            updatingVisibility = it.status == Resource.Status.LOADING
            if (it.status == Resource.Status.SUCCESS) lastComments = it
            // Unlike polling, every state reaches the hide or show result, including loading and
            // errors.
            value = it
        }
    }

    /**
     * MutableLiveData notifies on every set, so repeating the same id, here or in the setters
     * below, runs the request again.
     */
    fun loadPost(postId: Int) { postRequest.value = postId }

    fun likePost(postId: Int) { likeRequest.value = postId }

    fun unlikePost(postId: Int) { unlikeRequest.value = postId }

    fun registerShare(postId: Int) { shareRequest.value = postId }

    fun registerView(postId: Int) { viewRequest.value = postId }

    fun hideComments(request: LiveCommentsVisibilityRequest) { hideRequest.value = request }

    fun showComments(request: LiveCommentsVisibilityRequest) { showRequest.value = request }

    fun pollComments(request: CommentsPollingRequest) { pollRequest.value = request }

    fun sendComment(request: SendLiveCommentRequest) { sendRequest.value = request }

    fun postResult() = postResponse

    fun likeResult() = likeResponse

    fun unlikeResult() = unlikeResponse

    fun shareResult() = shareResponse

    fun viewResult() = viewResponse

    fun hideCommentsResult() = hideResponse

    fun showCommentsResult() = showResponse

    fun commentsData(): LiveData<CommentsPollingData> = comments

    fun sentComment(): LiveData<PostComment> = sent

    /** The last chat state the server gave: the last poll, or the last switch off or on. */
    fun lastCommentsResult() = lastComments

    /**
     * A plain value rather than LiveData, so it must be read at the moment it is needed.
     */
    fun isUpdatingCommentsVisibility() = updatingVisibility
}
