/*
 * Holds create-post state: the picked image file, the loaded tags and three request pipelines.
 * createPost, uploadFile and refreshTags push a value into a MutableLiveData, and the matching
 * get...LiveData result uses switchMap to call the repository for each new value. The file path is
 * mirrored in SavedStateHandle and restored in init.
 */
package com.garreno.app.ui.main.community.create_post

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap

import com.garreno.app.repository.ApiRepository
import com.garreno.app.repository.TransferRepository
import com.garreno.persistence.model.CommunityTag
import com.garreno.persistence.model.CreatePostRequest
import com.garreno.persistence.model.RequestFileUpload

import java.io.File

class CreatePostViewModel(
    private val postRepository: ApiRepository,
    private val uploadRepository: TransferRepository,
    private val savedStateHandle: SavedStateHandle
): ViewModel() {
    private var file: File? = null
    private val filePathKey = "state.file_path"
    private var tags = ArrayList<CommunityTag>()
    private val createResult = MutableLiveData<CreatePostRequest>()
    /**
     * switchMap runs only while its result is observed, so an earlier request stays as the latest
     * value until an observer attaches.
     */
    private var responseCreate = createResult.switchMap {
        postRepository.createPost(it)
    }
    private val uploadResult = MutableLiveData<RequestFileUpload>()
    private var responseUpload = uploadResult.switchMap {
        uploadRepository.uploadFile(it)
    }
    private val tagsResult = MutableLiveData<Boolean>()
    private var responseTags = tagsResult.switchMap {
        postRepository.getCommunityTags()
    }

    init {
        // A missing or non-String saved value gives null, and a null or empty path means no file
        // and clears the saved key.
        val filePathState = savedStateHandle.get<Any>(filePathKey) as? String
        if (filePathState.isNullOrEmpty()) {
            setFile(null)
        } else {
            file = File(filePathState)
        }
    }

    fun setFile(file: File?) {
        this.file = file
        savedStateHandle[filePathKey] = file?.absolutePath
    }

    fun getFile() = file

    fun getTags() = tags

    fun setTags(tags: ArrayList<CommunityTag>) {
        this.tags = tags
    }

    fun createPost(request: CreatePostRequest) {
        createResult.value = request
    }

    fun uploadFile(request: RequestFileUpload) {
        uploadResult.value = request
    }

    fun refreshTags() {
        // Setting the value, even to one equal to the current value, notifies observers, so
        // switchMap fetches tags again. A null start becomes false.
        tagsResult.value = tagsResult.value == true
    }

    fun getCreateLiveData() = responseCreate

    fun getTagsLiveData() = responseTags

    fun getUploadLiveData() = responseUpload
}
