package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The user's rating of a lesson (1 to 5 stars). */
@Parcelize
data class Rating(val id: Int? = null, val rating: Int? = null) : Parcelable

/** A rating to send: a new one, or an update of ratingId. */
data class RateLessonRequest(val isUpdate: Boolean, val lessonId: Int?, val ratingValue: Int, val ratingId: Int?)
