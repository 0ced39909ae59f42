package com.garreno.app.api

import com.garreno.persistence.model.ErrorResponse

/**
 * What a repository call emits: LOADING first, then SUCCESS with the body or ERROR with the
 * server's error. extras carries the HTTP status under "status_code_key".
 */
data class Resource<out T>(
    val status: Status,
    val data: T?,
    val error: ErrorResponse?,
    val extras: Map<String, Any>?
) {
    enum class Status { SUCCESS, ERROR, LOADING }
}
