package com.garreno.persistence.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An audio lesson as SongPlayerService plays it: the lesson's id and name, the file or URL, the cover. */
@Parcelize
data class ASong(val id: Int?, val title: String?, val path: String?, val cover: String?) : Parcelable
