package com.garreno.app.ui.main.community

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.garreno.app.api.Resource
import com.garreno.app.repository.ApiRepository
import com.garreno.app.ui.stories.model.Stories
import com.garreno.persistence.model.CommunityRequest
import com.garreno.persistence.model.CommunityTag
import com.garreno.persistence.model.Post

/**
 * The community feed: its tags (resource is their request), the posts it holds, each page as it
 * arrives (newPosts; postsLiveData is the page request), the stories row, and what the post
 * actions return: postUpdate carries the server's copy of a liked or voted post, or the error that
 * undoes the change.
 */
class CommunityViewModel(private val repository: ApiRepository) : ViewModel() {

    var tags = ArrayList<CommunityTag>()
    var posts = ArrayList<Post?>()

    val resource = MutableLiveData<Resource<ArrayList<CommunityTag>>>()
    val tagsLiveData = MutableLiveData<ArrayList<CommunityTag>>()
    val postsLiveData = MutableLiveData<Resource<ArrayList<Post?>>>()
    val newPosts = MutableLiveData<ArrayList<Post?>?>()
    val feedLoaded = MutableLiveData<Boolean>()
    val stories = MutableLiveData<ArrayList<Stories>>()
    val postUpdate = MutableLiveData<Resource<Post>>()
    val errorMessage = MutableLiveData<String>()
    val likeResult = MutableLiveData<Resource<Post>>()
    val shareResult = MutableLiveData<Resource<Post>>()
    val blockResult = MutableLiveData<Resource<Unit>>()
    val saveResult = MutableLiveData<Resource<Post>>()

    /** Hands each state of source to onChange until it leaves LOADING. */
    private fun <T> request(source: LiveData<Resource<T>>, onChange: (Resource<T>) -> Unit) {
        source.observeForever(object : Observer<Resource<T>> {
            override fun onChanged(value: Resource<T>) {
                if (value.status != Resource.Status.LOADING) source.removeObserver(this)
                onChange(value)
            }
        })
    }

    /** Loads the tags (their arrival loads the selected tag's first page) and the stories row. */
    fun refresh() {
        request(repository.getCommunityTags()) {
            resource.value = it
            if (it.status == Resource.Status.SUCCESS) tagsLiveData.value = it.data ?: ArrayList()
        }
        request(repository.getStories()) { if (it.status == Resource.Status.SUCCESS) stories.value = it.data ?: ArrayList() }
    }

    fun loadPosts(request: CommunityRequest) = request(repository.getPosts(request)) {
        postsLiveData.value = it
        if (it.status == Resource.Status.SUCCESS) {
            newPosts.value = it.data
            feedLoaded.value = true
        }
    }

    fun fetchPosts(request: CommunityRequest) = loadPosts(request)

    /** The post a story or a notification names, as the feed's only page. */
    fun loadPostsById(id: Int) = request(repository.getPost(id)) {
        if (it.status == Resource.Status.SUCCESS) newPosts.value = arrayListOf(it.data)
    }

    fun updatePosts(list: List<Post?>) {
        posts = ArrayList(list)
    }

    /** Drops a post from the feed's list; the reload that follows leaves it out. */
    fun removePost(id: Int) {
        posts.removeAll { it?.id == id }
    }

    fun deletePost(id: Int) = request(repository.deletePost(id)) { blockResult.value = it }

    fun likePost(id: Int) = request(repository.likePost(id)) { onPostChanged(it, likeResult) }

    fun unlikePost(id: Int) = request(repository.unlikePost(id)) { onPostChanged(it, likeResult) }

    fun votePoll(id: Int, optionId: Int) = request(repository.votePoll(id, optionId)) { onPostChanged(it, saveResult) }

    fun registerShare(id: Int) = request(repository.registerShare(id)) { shareResult.value = it }

    private fun onPostChanged(result: Resource<Post>, actionResult: MutableLiveData<Resource<Post>>) {
        actionResult.value = result
        if (result.status == Resource.Status.LOADING) return
        postUpdate.value = result
        if (result.status == Resource.Status.ERROR) errorMessage.value = result.error?.message ?: "Não foi possível concluir a ação"
    }
}
