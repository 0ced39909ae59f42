package app.ui.shape

import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/** A corner of [size] dp: Compose keeps its own such class private, and its CornerSize(Dp) can't be called from Java. */
class DpCornerSize(private val size: Float) : CornerSize {
    override fun toPx(shapeSize: Size, density: Density) = with(density) { size.dp.toPx() }
}
