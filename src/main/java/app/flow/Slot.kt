package app.flow

import kotlin.coroutines.Continuation

/** One collector's place in an [AbstractSharedFlow] pool. */
abstract class Slot {
    /** Takes this slot for [owner]; false when it is already taken. */
    abstract fun tryAcquire(owner: AbstractSharedFlow): Boolean

    /** Frees this slot and returns the waiters to resume. */
    abstract fun collectContinuations(owner: AbstractSharedFlow): Array<Continuation<Unit>?>
}
