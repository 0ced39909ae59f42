package app.imaging

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF

object BitmapTransforms {
  const val NO_FLAGS = 0
  private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

  /**
   * Returns the source itself when nothing changes; otherwise the source is recycled and must not
   * be used after the call. Rotations of zero or below are ignored.
   */
  @JvmStatic
  fun transform(target: Bitmap, options: OrientationData): Bitmap {
    // Check if any transformations are necessary by looking for any flips or orientations
    if (!options.isFlipped && options.rotationDegrees <= 0) {
      // No transformations needed, so just return the original image as is
      return target
    }

    // Matrix used for Orientation and Flips
    val matrix = Matrix()

    // Center Coordinates
    val centerX: Float = target.width.toFloat() / 2.0f
    val centerY: Float = target.height.toFloat() / 2.0f

    // Flip the bitmap if necessary
    if (options.isFlipped) {
      // Both the flip and the rotation pivot on the centre, so the image stays centred before the
      // final shift.
      matrix.postScale(-1.0f, 1.0f, centerX, centerY)
    }

    // Rotate the bitmap if necessary
    if (options.rotationDegrees > 0) {
      matrix.postRotate(options.rotationDegrees.toFloat(), centerX, centerY)
    }

    // Calculate the new bounds
    val rect: RectF = RectF(0f, 0f, target.width.toFloat(), target.height.toFloat())
    // For a 90 degree turn of a 200x100 image, the mapped bounds become -50,50 to 150,150.
    matrix.mapRect(rect)

    // Transform to 0,0
    if (rect.left != 0f || rect.top != 0f) {
      // In that example, the shift is by 50,-50, which brings the corner back to 0,0 in a 100x200
      // output.
      matrix.postTranslate(-rect.left, -rect.top)
    }

    // Transforms the Bitmap based on Width and Height
    val transformedBitmap: Bitmap
    // A rotated result swaps width and height. A null config falls back to ARGB_8888.
    if (OrientationUtils.isRotated(options)) {
      transformedBitmap = Bitmap.createBitmap(
        target.height, target.width, target.config ?: Bitmap.Config.ARGB_8888
      )
    } else {
      transformedBitmap = Bitmap.createBitmap(
        target.width, target.height, target.config ?: Bitmap.Config.ARGB_8888
      )
    }

    // Apply transformations to the bitmap, recycle the source and return the new bitmap
    val canvas: Canvas = Canvas(transformedBitmap)
    canvas.drawBitmap(target, matrix, paint)
    target.recycle()
    return transformedBitmap
  }
}
