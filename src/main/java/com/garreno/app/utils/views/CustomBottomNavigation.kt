/*
 * Bottom navigation bar whose user-detail item shows the user's profile picture as a round icon.
 * loadProfileImage turns off icon tinting, then uses the settings icon for an empty URL or loads a
 * 50dp bitmap through MediaUtils. The load callback draws the bitmap into a circle on a larger
 * transparent canvas, wraps it in a circular RoundedBitmapDrawable and sets it as the item icon. A
 * null bitmap falls back to the profile placeholder.
 */
package com.garreno.app.utils.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.garreno.app.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import extensions.MediaUtils
import kotlin.math.min

class CustomBottomNavigation(context: Context, attrs: AttributeSet?) : BottomNavigationView(context, attrs) {

    fun loadProfileImage(url: String) {
        // A null tint list keeps the menu from recoloring the photo into a flat tint.
        setItemIconTintList(null)
        val imageItem = menu.findItem(R.id.navigation_user_detail)
        if (url.isEmpty()) {
            imageItem.icon =
                ContextCompat.getDrawable(context, R.drawable.ic_settings)
        } else {
            MediaUtils.loadBitmap(
                source = url,
                context = context,
                scaleType = ImageView.ScaleType.FIT_CENTER,
                placeholder = R.drawable.placeholder_image_profile,
                width = MediaUtils.dpToPx(50),
                height = MediaUtils.dpToPx(50)
            ) {


                // Crops the loaded bitmap to a circle on a canvas padded by the border width on each side
                it?.let {
                    // Holds a 2dp border width in pixels, used as the inset on each side of the
                    // canvas.
                    val imageSize = MediaUtils.dpToPx(2).toFloat()
                    // The canvas grows by two insets per axis; at 2px per dp, imageSize is 4, so a
                    // 100x100 bitmap gets a 108x108 canvas.
                    val xPos = (2 * imageSize).toInt()
                    val yPos = (2 * imageSize).toInt()
                    // The radius is half the shorter side, so a non-square bitmap is cut to a
                    // circle that fits its short edge.
                    val circleRaduis = min(it.width / 2, it.height / 2).toFloat()

                    val croppedBitmap = Bitmap.createBitmap(
                        (it.width + xPos),
                        (it.height + yPos),
                        Bitmap.Config.ARGB_8888
                    )
                    // This is the center of the bitmap once it is drawn offset by imageSize, e.g.
                    // 50 + 4 = 54 in the example above.
                    val originCenterXCordinate = it.width / 2 + imageSize
                    val originCenterYCordinate = it.height / 2 + imageSize

                    val paintCoroBackground = Paint()

                    val bitmapCanvas = Canvas(croppedBitmap)
                    // The canvas starts fully transparent, so the area outside the circle stays
                    // see-through.
                    bitmapCanvas.drawARGB(0, 0, 0, 0)
                    paintCoroBackground.isAntiAlias = true
                    paintCoroBackground.style = Paint.Style.FILL
                    // This filled circle acts as the mask for the bitmap drawn next.
                    bitmapCanvas.drawCircle(
                        originCenterXCordinate,
                        originCenterYCordinate,
                        circleRaduis,
                        paintCoroBackground
                    )

                    // SRC_IN keeps only the bitmap pixels that land on the circle drawn above.
                    paintCoroBackground.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
                    bitmapCanvas.drawBitmap(it, imageSize, imageSize, paintCoroBackground)

                    // Resets the transfer mode so the ring is drawn with normal blending, in a
                    // transparent color at border width.
                    paintCoroBackground.xfermode = null
                    paintCoroBackground.style = Paint.Style.STROKE
                    paintCoroBackground.color = Color.TRANSPARENT
                    paintCoroBackground.strokeWidth = imageSize
                    bitmapCanvas.drawCircle(
                        originCenterXCordinate,
                        originCenterYCordinate,
                        circleRaduis,
                        paintCoroBackground
                    )


                    val roundedIcon = RoundedBitmapDrawableFactory.create(resources, croppedBitmap)
                    // Marks the drawable as circular, so it is also clipped to a circle at its
                    // display size.
                    roundedIcon.isCircular = true

                    imageItem.icon = roundedIcon
                }

                // When the loader yields no bitmap, the profile placeholder is shown instead.
                if (it == null) {
                    imageItem.icon = ContextCompat.getDrawable(context, R.drawable.placeholder_image_profile)
                }

            }
        }
    }
}
