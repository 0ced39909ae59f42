/*
 * One trigger LiveData fans out to three server calls, so each loadInitialData or reload reissues
 * configs, flags and account status together. Viewed posts use the same pattern of setting a
 * trigger and running the call in switchMap. The download helpers run on viewModelScope with the
 * application context, so their work is cancelled when the ViewModel is cleared. The plain flags
 * keep one-time checks across configuration changes.
 */
package com.garreno.app.ui

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.garreno.app.repository.ApiRepository
import com.garreno.persistence.download.checkInvalidDownloads
import com.garreno.persistence.model.Configs
import com.garreno.persistence.model.Lesson
import com.garreno.persistence.model.PostsViewRequest
import downloads.DownloadLimiter
import kotlinx.coroutines.launch
import session.SessionStorage

/** MainActivity's state: the start-up data from the server, the pending download and the update check. */
class MainViewModel(
    private val repository: ApiRepository,
    private val sessionStorage: SessionStorage,
    private val downloadLimiter: DownloadLimiter
) : ViewModel() {

    /** The lesson waiting for the permission to download. */
    var pendingDownload: Lesson? = null
    /**
     * It can only become true, through markUpdateChecked, so the check happens at most once per
     * ViewModel.
     */
    var updateChecked = false
        private set
    var installListenerRegistered = false

    private val initialLoad = MutableLiveData<Boolean>()
    /**
     * switchMap starts a new fetch for every value set, including a repeated true, and drops the
     * previous source.
     */
    val configs = initialLoad.switchMap { repository.fetchConfigs() }
    /**
     * Only the resource's data is passed on; its status and error are not.
     */
    val flags = initialLoad.switchMap { repository.fetchFlags() }.map { it.data }
    val accountStatus = initialLoad.switchMap { repository.fetchAccountStatus() }

    private val viewedPosts = MutableLiveData<PostsViewRequest>()
    val viewedPostsResult = viewedPosts.switchMap { repository.sendViewedPosts(it) }

    fun loadInitialData() {
        initialLoad.value = true
    }

    /** The start-up data again, for the user who just signed in. */
    fun reload() = loadInitialData()

    fun markUpdateChecked() {
        updateChecked = true
    }

    fun sendViewedPosts(posts: PostsViewRequest) {
        viewedPosts.value = posts
    }

    fun loadDownloadLimit(userId: Int) {
        viewModelScope.launch {
            // A thrown error or a null limit leaves the limiter unchanged.
            runCatching { repository.fetchDownloadLimit(userId) }.getOrNull()?.let(downloadLimiter::setDownloadLimit)
        }
    }

    /** A tracked purchase is not tracked again. */
    fun onPurchaseTracked() = sessionStorage.put(null, "purchase_content")

    fun deleteAllDownloads(context: Context) {
        // The application context is taken so the coroutine holds no reference to an activity.
        val appContext = context.applicationContext
        viewModelScope.launch { com.garreno.persistence.download.deleteAllDownloads(appContext) }
    }

    fun checkInvalidDownloads(context: Context) {
        val appContext = context.applicationContext
        // When no configs are stored or they carry no expiry value, downloads expire after 30
        // days.
        val expireDays = (sessionStorage.get(Configs::class.java, "configs") as Configs?)?.download_expire_days ?: 30
        viewModelScope.launch { checkInvalidDownloads(appContext, expireDays) }
    }
}
