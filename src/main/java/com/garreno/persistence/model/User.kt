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
    val subscription: Subscription? = null,
    val is_admin: Boolean? = null,
    val chat_moderator: Boolean? = null,
    /** The user's unread notifications. */
    val notifications_count: Int? = null,
    /** The seal shown beside the user's name. */
    val stamp: String? = null,
    /** The phone with its dial code, the number alone, and the country (language) it was given with. */
    val phoneNumber: String? = null,
    val localPhoneNumber: String? = null,
    val country: String? = null
) : Parcelable

@Parcelize
data class Gamification(val level_image: String? = null, val level: String? = null) : Parcelable

/** A subscription of the user: its plan, whether it is active, its price and next charge. */
@Parcelize
data class Subscription(
    val active: Boolean? = null,
    val id: Int? = null,
    val name: String? = null,
    val price: Double? = null,
    val period: String? = null,
    val next_charge: String? = null
) : Parcelable {
    fun isActive() = active == true
}
