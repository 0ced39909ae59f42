package app.evralor

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Runs under the given context but forwards every result straight to the caller's continuation.
 */
internal class ScopedContinuation<in T>(
    private val callerContinuation: Continuation<T>,
    override val context: CoroutineContext
) : Continuation<T>, kotlin.coroutines.jvm.internal.b_2 {

    override val callerFrame: kotlin.coroutines.jvm.internal.b_2? =
        callerContinuation as? kotlin.coroutines.jvm.internal.b_2

    override fun resumeWith(result: Result<T>) = callerContinuation.resumeWith(result)
}
