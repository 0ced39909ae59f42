/*
 * A view over a range of another list that shifts indices by offset without copying any elements.
 */
package util

import java.util.Objects

private class SubList(
    private val source: AbstractList<Any?>,
    private val offset: Int,
    toIndex: Int,
) : AbstractList<Any?>(), RandomAccess {
    private var _size: Int

    init {
        Objects.checkFromToIndex(offset, toIndex, source.size)
        // The size is fixed here, so later changes to the source's length are not reflected.
        _size = toIndex - offset
    }

    override fun get(index: Int): Any? {
        Objects.checkIndex(index, _size)
        return source[index + offset]
    }

    override fun subList(fromIndex: Int, toIndex: Int): List<Any?> {
        Objects.checkFromToIndex(fromIndex, toIndex, _size)
        // Offsets add up, so with offset 2, subList(1, 3) maps to source indices 3 until 5.
        return SubList(source, fromIndex + offset, toIndex + offset)
    }

    override val size: Int
        get() = _size
}
