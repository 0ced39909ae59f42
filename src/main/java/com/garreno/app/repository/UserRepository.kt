package com.garreno.app.repository

import session.SessionStorage

/** The signed-in user: the token that calls carry and whether a session exists. */
class UserRepository(private val sessionStorage: SessionStorage) {

    fun token(): String = sessionStorage.token?.let { "Bearer $it" } ?: ""

    fun hasTemplate(): Boolean = !sessionStorage.token.isNullOrEmpty()
}
