package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A lesson of a product; type is VIDEO, AUDIO, WEB_VIDEO, PDF, HTML or QUIZ. */
@Parcelize
data class Lesson(
    var id: Int? = null,
    var name: String? = null,
    var description: String? = null,
    var type: String? = null,
    var thumb: String? = null,
    var file: String? = null,
    var favorite: Boolean? = null,
    var lesson_seen: Boolean? = null,
    var percent_seen: Int? = null
) : Parcelable
