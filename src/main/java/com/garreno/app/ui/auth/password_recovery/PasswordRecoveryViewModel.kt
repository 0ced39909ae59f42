/*
 * Each request set through recoverPassword is run through ResponseResetFunction with the
 * repository. contentResponseFunction then switches to that call's result and drops any earlier
 * one.
 */
package com.garreno.app.ui.auth.password_recovery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import com.garreno.app.api.Resource
import com.garreno.app.repository.ContentRepository
import com.garreno.persistence.model.RecoveryPasswordRequest
import com.garreno.persistence.model.RecoveryResponse

/** Sends password recovery requests; each answer arrives in contentResponseFunction. */
class PasswordRecoveryViewModel(repository: ContentRepository) : ViewModel() {

    private val request = MutableLiveData<RecoveryPasswordRequest>()

    /**
     * The cast is unchecked, so a different element type would surface only when a value is read,
     * not here.
     */
    @Suppress("UNCHECKED_CAST")
    val contentResponseFunction: LiveData<Resource<RecoveryResponse>> =
        request.switchMap { ResponseResetFunction(repository)(it) as LiveData<Resource<RecoveryResponse>> }

    fun recoverPassword(request: RecoveryPasswordRequest) {
        this.request.value = request
    }
}
