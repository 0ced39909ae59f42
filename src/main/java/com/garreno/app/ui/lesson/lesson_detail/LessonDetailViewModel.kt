package com.garreno.app.ui.lesson.lesson_detail

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.garreno.app.repository.AccountRepository
import com.garreno.persistence.download.updateDownload
import com.garreno.persistence.model.DownloadItem
import com.garreno.persistence.model.PostComment
import com.garreno.persistence.model.PostCommentsRequest
import com.garreno.persistence.model.SeenRequest
import com.garreno.persistence.repository.local.MyDatabase
import kotlinx.coroutines.launch

/**
 * A lesson's state on its screen: its progress as the player reports it, its favourite, its
 * offline copy, and its comments, page by page.
 */
class LessonDetailViewModel(private val accountRepository: AccountRepository) : ViewModel() {

    private val seenRequest = MutableLiveData<SeenRequest>()
    val seenResult = seenRequest.switchMap { accountRepository.markLessonSeen(it) }

    private val addFavoriteRequest = MutableLiveData<String>()
    val addFavoriteResult = addFavoriteRequest.switchMap { accountRepository.addFavorite(it) }
    private val removeFavoriteRequest = MutableLiveData<String>()
    val removeFavoriteResult = removeFavoriteRequest.switchMap { accountRepository.deleteFavorite(it) }

    /** Whether the next page of comments may be asked for (false while one is on its way). */
    val loading = MutableLiveData(false)
    private val firstPageRequest = MutableLiveData<PostCommentsRequest>()
    val firstCommentsPage = firstPageRequest.switchMap { accountRepository.getLessonComments(it) }
    private val nextPageRequest = MutableLiveData<PostCommentsRequest>()
    val nextCommentsPage = nextPageRequest.switchMap { accountRepository.getLessonComments(it) }
    /** How many comments the lesson has: the server's count, then the ones added and removed here. */
    val commentsCount = MutableLiveData<Int>()
    private val createRequest = MutableLiveData<PostComment>()
    val createdComment = createRequest.switchMap { accountRepository.createLessonComment(it.post_id ?: 0, it) }

    fun saveProgress(request: SeenRequest) { seenRequest.value = request }

    fun addFavorite(id: String) { addFavoriteRequest.value = id }

    fun removeFavorite(id: String) { removeFavoriteRequest.value = id }

    /** The lesson's offline copy, as it changes. */
    fun downloads(context: Context, lessonId: Int): LiveData<List<DownloadItem>> =
        MyDatabase.getInstance(context).downloadDao().observeByLessonId(lessonId)

    /** The offline copy keeps the lesson's favourite state; a lesson without one has nothing to keep. */
    fun updateDownloadFavorite(context: Context, item: DownloadItem?, favorite: Boolean) {
        if (item?.lesson_id == null || item.download_status == -1) return
        viewModelScope.launch { updateDownload(context.applicationContext, item.copy(lesson_favorite = favorite)) }
    }

    /** The first page (offset 0) replaces the list; later pages add to it. */
    fun loadComments(request: PostCommentsRequest) {
        if (request.offset == 0) firstPageRequest.value = request else nextPageRequest.value = request
    }

    fun createComment(comment: PostComment) { createRequest.value = comment }

    private val editRequest = MutableLiveData<PostComment>()
    val editedComment = editRequest.switchMap { accountRepository.editLessonComment(it) }

    fun editComment(comment: PostComment) { editRequest.value = comment }

    private val deleteRequest = MutableLiveData<Int>()
    val deletedComment = deleteRequest.switchMap { accountRepository.deleteLessonComment(it) }

    fun deleteComment(commentId: Int) { deleteRequest.value = commentId }
}
