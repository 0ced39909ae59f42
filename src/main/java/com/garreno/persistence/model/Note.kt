package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The user's note on a lesson. */
@Parcelize
data class Note(val lesson_id: Int? = null, val lesson_name: String? = null, val text: String? = null, val updated_at: String? = null) : Parcelable
