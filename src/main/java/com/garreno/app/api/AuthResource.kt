package com.garreno.app.api

/** The session's state as the app follows it: signed in (with the user), signed out, or being checked. */
data class AuthResource<out T>(val status: AuthStatus, val data: T?) {
    enum class AuthStatus { AUTHENTICATED, NOT_AUTHENTICATED, LOADING }
}
