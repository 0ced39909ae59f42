package dev.chrisbanes.snapper

import R.j_2
import R.r_2

/**
 * Layout item info which delegates to a lazy list item.
 */
internal class b_2(
    private val lazyListItem: j_2
) : m5.b_2() {

    /**
     * Each accessor casts to r_2 and throws ClassCastException otherwise.
     */
    override fun a(): Int = (lazyListItem as r_2).c()

    override fun b(): Int = (lazyListItem as r_2).g()

    override fun c(): Int = (lazyListItem as r_2).j()
}
