package com.garreno.persistence.model

data class LoginRequest(val email: String, val password: String)

data class LoginResponse(val token: String?, val user: User?)

/** A new account (or, signed in, the rest of the profile): isPremium says the terms of the plan were accepted. */
data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String,
    val image: String?,
    val isTermPolicies: Boolean,
    val language: String?,
    val phone: String?,
    val coupon: String?,
    val isPremium: Boolean
)
