/*
 * Wraps ContentRepository.resetPassword as a function value that takes a RecoveryPasswordRequest
 * and returns the result untyped.
 */
package com.garreno.app.ui.auth.password_recovery

import com.garreno.app.repository.ContentRepository
import com.garreno.persistence.model.RecoveryPasswordRequest

internal class ResponseResetFunction(private val repository: ContentRepository) :
    (RecoveryPasswordRequest) -> Any? {
    override fun invoke(request: RecoveryPasswordRequest): Any? {
        return repository.resetPassword(request)
    }
}
