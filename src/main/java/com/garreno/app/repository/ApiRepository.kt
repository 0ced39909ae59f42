/*
 * Exposes the configuration, community feed, story, post, comment and live-comment endpoints of
 * Api, each through BaseRepository's apiCall. Request objects are unpacked here into the path and
 * query values each endpoint takes. Where a comment lacks an id or a post id, 0 is sent.
 * fetchDownloadLimit is the exception: it is a suspend call that bypasses apiCall and returns only
 * the limit or null.
 */
package com.garreno.app.repository

import com.garreno.app.api.Api
import com.garreno.persistence.model.CreatePostRequest
import com.garreno.persistence.model.CommunityRequest
import com.garreno.persistence.model.CommentByIDRequest
import com.garreno.persistence.model.LiveCommentsVisibilityRequest
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.PostCommentsRequest
import com.garreno.persistence.model.PostsViewRequest
import com.garreno.persistence.model.SendLiveCommentRequest

class ApiRepository(private val api: Api) : BaseRepository() {

    fun fetchConfigs() = apiCall(call = { api.fetchConfigs() })

    fun fetchFlags() = apiCall(call = { api.fetchFlags() })

    fun fetchAccountStatus() = apiCall(call = { api.fetchAccountStatus() })

    fun getCommunityTags() = apiCall(call = { api.getCommunityTags() })

    /**
     * A null tag_id is passed through unchanged.
     */
    fun getPosts(request: CommunityRequest) = apiCall(call = { api.getPosts(request.offset, request.tag_id) })

    fun getStories() = apiCall(call = { api.getStories() })

    fun deletePost(postId: Int) = apiCall(call = { api.deletePost(postId) })

    fun votePoll(postId: Int, optionId: Int) = apiCall(call = { api.votePoll(postId, optionId) })

    fun createPost(request: CreatePostRequest) = apiCall(call = { api.createPost(request) })

    fun sendViewedPosts(request: PostsViewRequest) = apiCall(call = { api.sendViewedPosts(request) })

    fun getPost(postId: Int) = apiCall(call = { api.getPost(postId) })

    fun likePost(postId: Int) = apiCall(call = { api.likePost(postId) })

    fun unlikePost(postId: Int) = apiCall(call = { api.unlikePost(postId) })

    fun registerShare(postId: Int) = apiCall(call = { api.registerShare(postId) })

    fun registerView(postId: Int) = apiCall(call = { api.registerView(postId) })

    fun pollComments(pollingUrl: String, after: Int?) = apiCall(call = { api.pollComments(pollingUrl, after) })

    /**
     * The comment is posted to the post's polling URL, not to a post id.
     */
    fun sendLiveComment(request: SendLiveCommentRequest) = apiCall(call = { api.sendLiveComment(request.polling_post_url, request.comment) })

    fun hideLiveComments(request: LiveCommentsVisibilityRequest) = apiCall(call = { api.hideLiveComments(request.post_id) })

    fun showLiveComments(request: LiveCommentsVisibilityRequest) = apiCall(call = { api.showLiveComments(request.post_id) })

    /**
     * Unlike getLessonComments, the group id is sent as "after", and a null offset is also
     * dropped. For example, offset 20 with no group gives {offset=20}.
     */
    fun getComments(request: PostCommentsRequest) = apiCall(call = {
        api.getComments(request.post_id, mapOfNotNull("offset" to request.offset, "after" to request.group_comment_id))
    })

    fun getCommentById(request: CommentByIDRequest) = apiCall(call = { api.getCommentById(request.post_id, request.comment_id) })

    fun createComment(comment: PostComment) = apiCall(call = { api.createComment(comment.post_id ?: 0, comment) })

    fun editComment(comment: PostComment) = apiCall(call = { api.editComment(comment.id ?: 0, comment) })

    fun deleteComment(comment: PostComment) = apiCall(call = { api.deleteComment(comment.id ?: 0) })

    fun reportContent(contentId: Int) = apiCall(call = { api.reportContent(contentId) })

    /**
     * Keeps only the pairs whose value is non-null and turns each value into a string. For
     * example, ("offset" to 0, "after" to null) gives {offset=0}. If a key repeats, the last value
     * wins.
     */
    private fun mapOfNotNull(vararg pairs: Pair<String, Any?>) = pairs.mapNotNull { (k, v) -> v?.let { k to it.toString() } }.toMap()

    /**
     * A non-2xx response or an empty body gives null instead of an error. Exceptions thrown by the
     * call itself still reach the caller, which is why MainViewModel wraps this in runCatching.
     */
    suspend fun fetchDownloadLimit(userId: Int) = api.fetchDownloadLimit(userId).takeIf { it.isSuccessful }?.body()?.limit
}
