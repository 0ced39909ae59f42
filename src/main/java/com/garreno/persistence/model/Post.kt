package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A community post. */
@Parcelize
data class Post(var id: Int? = null, var video_portrait: Boolean? = null) : Parcelable
