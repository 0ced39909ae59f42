package utils

import android.widget.ImageView
import coil.load
import coil.transform.CircleCropTransformation
import extensions.MediaUtils
import java.io.File

/** The user's image at url, placeholder while it loads or when it fails; circleCrop makes it round. */
fun ImageView.loadProfileImage(url: String, placeholder: Int, circleCrop: Boolean) = load(url) {
    placeholder(placeholder)
    error(placeholder)
    if (circleCrop) transformations(CircleCropTransformation())
}

fun ImageView.loadImageResource(res: Int, circle: Boolean = false) = MediaUtils.loadPlaceholder(this, res, circle)

/** A local image file filling the view, cropped at its centre. */
fun ImageView.loadImageFileCenterCropped(file: File?) {
    scaleType = ImageView.ScaleType.CENTER_CROP
    load(file)
}
