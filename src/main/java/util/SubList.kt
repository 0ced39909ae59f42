package util

import collections.AbstractReadOnlyList
import checks.RangeChecks

private class SubList(
    private val source: RandomAccessSource,
    private val offset: Int,
    toIndex: Int,
) : AbstractReadOnlyList<Any?>(), RandomAccessSource {
    private var _size: Int

    init {
        RangeChecks.checkRangeBounds(offset, toIndex, source.size)
        _size = toIndex - offset
    }

    override fun get(index: Int): Any? {
        RangeChecks.checkElementIndex(index, _size)
        return source[index + offset]
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<Any?> {
        RangeChecks.checkRangeBounds(fromIndex, toIndex, _size)
        // Offsets compose onto the original source, so views never stack: SubList(source, 2,
        // 6).subList(1, 3) reads source[3..5).
        return SubList(source, fromIndex + offset, toIndex + offset)
    }

    override val size: Int
        get() = _size
}
