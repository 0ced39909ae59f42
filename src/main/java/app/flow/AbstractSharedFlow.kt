package app.flow

import kotlin.coroutines.resume
import kotlinx.coroutines.flow.StateFlow

public abstract class AbstractSharedFlow {

    private var slots: Array<Slot?>? = null
    private var count: Int = 0

    private var nextIndex: Int = 0
    private var countFlow: CountFlow? = null

    protected abstract fun createStateFlow(): Slot
    protected abstract fun createSlotArray(): Array<Slot?>

    /**
     * Returns a free [Slot], reusing a released one or creating a new one.
     * The slot array doubles in size when all slots are taken.
     */
    protected fun allocateSlot(): Slot {
        // Pool is synchronized on itself
        val (slot, newCountFlow) = synchronized(this) {
            var slots = this.slots ?: createSlotArray().also { this.slots = it }
            // Grows only when every slot is taken. For example, count 4 with size 4 becomes size
            // 8, and the new entries are null.
            if (count >= slots.size) slots = slots.copyOf(2 * slots.size).also { this.slots = it }
            var index = nextIndex
            var res: Slot
            while (true) {
                // A null entry gets a new slot the first time the scan reaches it.
                res = slots[index] ?: createStateFlow().also { slots[index] = it }
                index++
                if (index >= slots.size) index = 0 // wrap around
                if (res.tryAcquire(this)) break // break when found and acquired free slot
                // otherwise just scan for next
            }
            // The next allocation starts scanning just after the slot acquired here.
            nextIndex = index
            count++
            res to countFlow
        }
        // Updated after the lock is released, as releaseSlot also does.
        newCountFlow?.increment(1)
        return slot
    }

    /**
     * Releases a previously allocated [slot] back to the pool.
     */
    protected fun releaseSlot(slot: Slot) {
        // Atomically decrement count and collect all waiters
        val (resumes, countFlow) = synchronized(this) {
            --count
            val countFlow = countFlow
            // reset next index to zero when all pool is empty
            if (count == 0) nextIndex = 0
            // Waiters are collected while the lock is still held, so they match this release.
            slot.collectContinuations(this) to countFlow
        }
        // Outside of lock resume waiters
        for (cont in resumes) cont?.resume(Unit)
        // Update count flow outside of lock
        countFlow?.increment(-1)
    }

    /**
     * Number of acquired slots that are not released yet.
     */
    protected fun getAllocatedCount(): Int = count

    /**
     * Returns the live array rather than a copy; entries may be null, and its size can exceed the
     * allocated count.
     */
    protected fun getAllocatedSlots(): Array<Slot?>? {
        return slots
    }

    /**
     * Returns the flow with the number of acquired slots that are not released yet,
     * creating it on first use.
     */
    public fun getAvailableFlow(): StateFlow<Int> {
        synchronized(this) {
            val cur = countFlow
            if (cur != null) return cur
            // Starts at the current count, so later increments keep it in step.
            val created = CountFlow(count)
            countFlow = created
            return created
        }
    }
}
