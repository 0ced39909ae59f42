package com.garreno.app.ui.dialogs

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.switchMap
import com.garreno.app.repository.AccountRepository
import com.garreno.persistence.model.RateLessonRequest

/** Sends a lesson's rating; each answer (loading, the saved rating, or the error) comes in resultState. */
class RatingDialogViewModel(val accountRepository: AccountRepository) : ViewModel() {

    private val rateRequest = MutableLiveData<RateLessonRequest>()

    val resultState = rateRequest.switchMap { RatingDialogViewModelResponseRate1(this)(it).asLiveData() }

    fun responseRate(request: RateLessonRequest) {
        rateRequest.value = request
    }
}
