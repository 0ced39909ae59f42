package com.garreno.app.repository

import com.garreno.app.api.Api
import com.garreno.persistence.model.CreatePostRequest
import com.garreno.persistence.model.PostsViewRequest

class ApiRepository(private val api: Api) : BaseRepository() {

    fun fetchConfigs() = apiCall(call = { api.fetchConfigs() })

    fun fetchFlags() = apiCall(call = { api.fetchFlags() })

    fun fetchAccountStatus() = apiCall(call = { api.fetchAccountStatus() })

    fun getCommunityTags() = apiCall(call = { api.getCommunityTags() })

    fun createPost(request: CreatePostRequest) = apiCall(call = { api.createPost(request) })

    fun sendViewedPosts(request: PostsViewRequest) = apiCall(call = { api.sendViewedPosts(request) })

    suspend fun fetchDownloadLimit(userId: Int) = api.fetchDownloadLimit(userId).takeIf { it.isSuccessful }?.body()?.limit
}
