package com.garreno.app.ui.stories.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A user's group of stories as the feed's row shows it: who posted them and their picture. */
@Parcelize
data class Stories(val id: Int? = null, val name: String? = null, val image: String? = null) : Parcelable
