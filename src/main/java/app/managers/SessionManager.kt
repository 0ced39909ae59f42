package app.managers

import session.SessionStorage

/** The user's session as the screens ask about it. */
class SessionManager(private val sessionStorage: SessionStorage) {
    fun isLoggedIn(): Boolean = !sessionStorage.token.isNullOrEmpty()
}
