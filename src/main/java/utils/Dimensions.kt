package utils

import extensions.MediaUtils

/** This many dp in pixels. */
val Int.dp: Int get() = MediaUtils.dpToPx(this)
