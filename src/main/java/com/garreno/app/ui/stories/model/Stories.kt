package com.garreno.app.ui.stories.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A user's group of stories as the feed's row shows it: who posted them, their picture, and the stories. */
@Parcelize
data class Stories(val id: Int? = null, val name: String? = null, val image: String? = null, val stories: ArrayList<Story>? = null) : Parcelable

/** One story: its media (type IMAGE or VIDEO) and how many seconds an image shows. */
@Parcelize
data class Story(val id: Int? = null, val url: String? = null, val type: String? = null, val duration: Int? = null) : Parcelable

/** A new story: the uploaded media's URL, its type, its seconds and the tag it goes to. */
data class CreateStoryRequest(val url: String, val type: String, val duration: Int, val tag_id: Int)
