package com.garreno.persistence.model

/** The server's refusal: its "msg" and the HTTP status. */
data class ErrorResponse(
    val message: String? = null,
    val statusCode: Int? = null
) {
    val errorMsg: String? get() = message
}
