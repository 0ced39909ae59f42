package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A purchase of the user: what was bought (content_type and its name), its price and date. */
@Parcelize
data class PurchaseContent(
    val id: Int? = null,
    val name: String? = null,
    val content_type: String? = null,
    val price: Double? = null,
    val created_at: String? = null
) : Parcelable

/** A certificate the user earned, with its PDF. */
@Parcelize
data class Certificate(val id: Int? = null, val product_name: String? = null, val file: String? = null, val issued_at: String? = null) : Parcelable
