package com.garreno.persistence.model

data class User(
    val id: Int? = null,
    val name: String? = null,
    val email: String? = null,
    val image: String? = null,
    val gamification: Gamification? = null
)

data class Gamification(val level_image: String? = null)
