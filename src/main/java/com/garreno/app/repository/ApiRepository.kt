package com.garreno.app.repository

import com.garreno.app.api.Api
import com.garreno.persistence.model.CreatePostRequest
import com.garreno.persistence.model.LiveCommentsVisibilityRequest
import com.garreno.persistence.model.PostsViewRequest
import com.garreno.persistence.model.SendLiveCommentRequest

class ApiRepository(private val api: Api) : BaseRepository() {

    fun fetchConfigs() = apiCall(call = { api.fetchConfigs() })

    fun fetchFlags() = apiCall(call = { api.fetchFlags() })

    fun fetchAccountStatus() = apiCall(call = { api.fetchAccountStatus() })

    fun getCommunityTags() = apiCall(call = { api.getCommunityTags() })

    fun createPost(request: CreatePostRequest) = apiCall(call = { api.createPost(request) })

    fun sendViewedPosts(request: PostsViewRequest) = apiCall(call = { api.sendViewedPosts(request) })

    fun getPost(postId: Int) = apiCall(call = { api.getPost(postId) })

    fun likePost(postId: Int) = apiCall(call = { api.likePost(postId) })

    fun unlikePost(postId: Int) = apiCall(call = { api.unlikePost(postId) })

    fun registerShare(postId: Int) = apiCall(call = { api.registerShare(postId) })

    fun registerView(postId: Int) = apiCall(call = { api.registerView(postId) })

    fun pollComments(pollingUrl: String, after: Int?) = apiCall(call = { api.pollComments(pollingUrl, after) })

    fun sendLiveComment(request: SendLiveCommentRequest) = apiCall(call = { api.sendLiveComment(request.polling_post_url, request.comment) })

    fun hideLiveComments(request: LiveCommentsVisibilityRequest) = apiCall(call = { api.hideLiveComments(request.post_id) })

    fun showLiveComments(request: LiveCommentsVisibilityRequest) = apiCall(call = { api.showLiveComments(request.post_id) })

    suspend fun fetchDownloadLimit(userId: Int) = api.fetchDownloadLimit(userId).takeIf { it.isSuccessful }?.body()?.limit
}
