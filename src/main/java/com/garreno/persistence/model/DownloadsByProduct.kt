package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A product that has lessons kept offline. */
@Parcelize
data class DownloadsByProduct(val product_id: Int?, val product_name: String?, val product_image: String? = null) : Parcelable
