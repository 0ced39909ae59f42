package dev.chrisbanes.snapper

import androidx.compose.foundation.lazy.LazyListItemInfo

/**
 * Layout item info which delegates to a lazy list item.
 */
internal class b_2(
    private val lazyListItem: LazyListItemInfo
) : SnapperLayoutItemInfo() {

    override val index: Int get() = lazyListItem.index

    override val offset: Int get() = lazyListItem.offset

    override val size: Int get() = lazyListItem.size
}
