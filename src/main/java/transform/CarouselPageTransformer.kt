package transform

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** Pages away from the centre shrink by margin percent per page. */
class CarouselPageTransformer(private val margin: Int) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.scaleY = 1 - margin / 100f * abs(position).coerceAtMost(1f)
    }
}
