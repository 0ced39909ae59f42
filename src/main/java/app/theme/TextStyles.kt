@file:JvmName("TextStyles")

package app.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

// Compose's TextStyle and Typography take their values as Kotlin default arguments and inline
// classes, which Java can't pass: the theme's Java files build them here.
@JvmName("textStyle")
fun textStyle(fontSize: TextUnit, fontWeight: FontWeight, fontFamily: FontFamily) =
    TextStyle(fontSize = fontSize, fontWeight = fontWeight, fontFamily = fontFamily)

fun typography(body1: TextStyle) = Typography(body1 = body1)
