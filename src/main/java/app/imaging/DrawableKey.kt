/*
 * Value key pairing a drawable with an alpha flag: two keys are equal only when the drawables are
 * equal by their own equals and the flags match.
 */
package app.imaging

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

class DrawableKey(drawable: BitmapDrawable, hasAlpha: Boolean) {
  val drawable: Drawable
  val hasAlpha: Boolean
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    if (other !is DrawableKey) {
      return false
    }
    return if (drawable != other.drawable || hasAlpha != other.hasAlpha) {
      false
    } else true
  }

  override fun hashCode(): Int {
    // 1231 and 1237 are the values Java's Boolean.hashCode gives for true and false.
    return 31 * drawable.hashCode() + if (hasAlpha) 1231 else 1237
  }

  init {
    this.drawable = drawable
    this.hasAlpha = hasAlpha
  }
}
