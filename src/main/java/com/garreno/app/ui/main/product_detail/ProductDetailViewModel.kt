/*
 * Holds the product detail screen's state. Each request method puts an id or SeenRequest into a
 * private MutableLiveData, and switchMap turns it into the repository call whose LiveData the
 * screen observes. A new request replaces the previous source, so only the latest call's results
 * are forwarded. It also keeps the lesson download list for lookups, the scroll position in
 * SavedStateHandle and the local path of a downloaded certificate.
 */
package com.garreno.app.ui.main.product_detail

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.garreno.app.repository.AccountRepository
import com.garreno.app.utils.download.PdfDownloader
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.SeenRequest
import kotlinx.coroutines.launch

// Saved-state key that keeps the scroll position across process recreation
private const val KEY_SCROLL_STATE = "state.scroll_state_parcelable"

internal class ProductDetailViewModel(
    private val repository: AccountRepository,
    private val downloadManager: PdfDownloader,
    private val savedStateHandle: SavedStateHandle
) :
    ViewModel() {

    private var downloadItems: List<DownloadItem>? = null

    /**
     * Returns the first item whose lesson_id matches the lesson's id. It returns null if the list
     * was never set, was set to null or has no match.
     */
    fun findDownloadItem(lesson: Lesson): DownloadItem? =
        downloadItems?.firstOrNull { it.lesson_id == lesson.id }

    private val detailsRequest = MutableLiveData<Int>()
    /**
     * The repository takes ids as strings, so a request for 42 fetches "42".
     */
    val details = detailsRequest.switchMap {
        repository.fetchDetails(it.toString())
    }

    private val seenLessonRequest = MutableLiveData<SeenRequest>()
    val seenLessonResponse = seenLessonRequest.switchMap {
        repository.markLessonSeen(it)
    }

    private val _certificateLiveData = MutableLiveData<String>()
    val certificateLiveData: LiveData<String>
        get() = _certificateLiveData


    private val favoriteRequest = MutableLiveData<Int>()
    val favorite = favoriteRequest.switchMap {
        repository.addFavorite(it.toString())
    }

    private val removeFavoriteRequest = MutableLiveData<Int>()
    val removeFavorite = removeFavoriteRequest.switchMap {
        repository.deleteFavorite(it.toString())
    }

    fun setDownloadItems(downloadItems: List<DownloadItem>?) {
        this.downloadItems = downloadItems
    }

    private var _scrollState: Parcelable? = null
    val scrollState get() = _scrollState

    init {
        // Restores a position saved before process death. On a fresh start the handle holds
        // nothing and the state stays null.
        saveScrollState(savedStateHandle.get<Parcelable>(KEY_SCROLL_STATE))
    }

    fun saveScrollState(scrollState: Parcelable?) {
        _scrollState = scrollState
        // Writing to the handle as well keeps the position across process recreation, not only
        // configuration changes.
        savedStateHandle[KEY_SCROLL_STATE] = scrollState
    }


    fun downloadCertificate(path: String) {
        // The download runs in viewModelScope, so clearing the ViewModel cancels it. The path is
        // set with value after resuming on the scope's main dispatcher.
        viewModelScope.launch {
            val localPath = downloadManager.download(path)
            _certificateLiveData.value = localPath
        }
    }

    fun requestFavorite(id: Int) {
        favoriteRequest.value = id
    }

    fun requestDetails(id: Int) {
        detailsRequest.value = id
    }

    fun requestRemoveFavorite(id: Int) {
        removeFavoriteRequest.value = id
    }

    fun requestSeenLesson(request: SeenRequest) {
        seenLessonRequest.value = request
    }
}
