package app.imaging

/** How an image is stored: mirrored, and turned by [rotationDegrees]. */
class OrientationData(val isFlipped: Boolean, val rotationDegrees: Int)

object OrientationUtils {
    /** A quarter turn either way swaps the image's width and height. */
    @JvmStatic
    fun isRotated(data: OrientationData) = data.rotationDegrees == 90 || data.rotationDegrees == 270
}
