package com.garreno.persistence.model.attachments

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A lesson's material; filePath is set once it is kept for offline use (Attachments table). */
@Parcelize
data class AttachmentItem(
    var id: Int? = null,
    var lesson_id: Int? = null,
    var name: String? = null,
    var url: String? = null,
    var filePath: String? = null
) : Parcelable
