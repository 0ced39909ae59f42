package com.garreno.app.ui.lesson.lesson_detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import com.garreno.app.repository.AccountRepository
import com.garreno.persistence.model.SeenRequest

/** A lesson's progress as its player reports it, sent to the server. */
class LessonDetailViewModel(private val accountRepository: AccountRepository) : ViewModel() {

    private val seenRequest = MutableLiveData<SeenRequest>()
    val seenResult = seenRequest.switchMap { accountRepository.markLessonSeen(it) }

    fun saveProgress(request: SeenRequest) { seenRequest.value = request }
}
