package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class User(
    val id: Int? = null,
    val name: String? = null,
    val email: String? = null,
    val doc_number: String? = null,
    val image: String? = null,
    val gamification: Gamification? = null,
    val subscription: Subscription? = null
) : Parcelable

@Parcelize
data class Gamification(val level_image: String? = null) : Parcelable

/** The user's subscription to the platform. */
@Parcelize
data class Subscription(val active: Boolean? = null) : Parcelable {
    fun isActive() = active == true
}
