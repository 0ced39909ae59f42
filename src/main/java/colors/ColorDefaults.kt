package colors

import androidx.compose.material.lightColors

object ColorDefaults {
    /** Material's default primary colour, packed as Compose's Color(long) packs it. */
    @JvmStatic
    fun defaultColor(): Long = lightColors().primary.value.toLong()
}
