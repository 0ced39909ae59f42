package app.evralor

import kotlin.coroutines.Continuation

/** One collector's place in an [EvraLor] pool. */
abstract class Slot {
    /** Takes this slot for [owner]; false when it is already taken. */
    abstract fun tryAcquire(owner: EvraLor): Boolean

    /** Frees this slot and returns the waiters to resume. */
    abstract fun collectContinuations(owner: EvraLor): Array<Continuation<Unit>?>
}
