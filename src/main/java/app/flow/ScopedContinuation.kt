/*
 * Wraps a caller's continuation so that it reports a different coroutine context while forwarding
 * every result unchanged; it links the caller's stack frame for debuggers but adds no stack trace
 * element of its own.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

internal class ScopedContinuation<in T>(
    private val callerContinuation: Continuation<T>,
    override val context: CoroutineContext
) : Continuation<T>, kotlin.coroutines.jvm.internal.CoroutineStackFrame {

    override val callerFrame: kotlin.coroutines.jvm.internal.CoroutineStackFrame? =
        callerContinuation as? kotlin.coroutines.jvm.internal.CoroutineStackFrame

    override fun getStackTraceElement(): StackTraceElement? = null

    override fun resumeWith(result: Result<T>) = callerContinuation.resumeWith(result)
}
