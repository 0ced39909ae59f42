/*
 * Holds shared sentinels and a helper that runs a suspend block directly on the current thread
 * under another coroutine context. withContextAsMainThread installs that context's thread-local
 * elements, starts action without dispatching through a ScopedContinuation, and restores the old
 * thread state in finally, so restoring happens as soon as action returns or first suspends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.flow

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

internal object SlotUtils {

    val NULL_MARKER = Symbol("NULL")

    /**
     * One shared zero-length array, so callers need not allocate an empty one each time.
     */
    val EMPTY_CONTINUATIONS = arrayOfNulls<Continuation<Any?>>(0)

    /**
     * Runs [action] with [result] in [context] without dispatching,
     * updating the thread context around the call.
     */
    suspend fun withContextAsMainThread(
            context: CoroutineContext,
            result: Any?,
            countOrElement: Any?,
            action: suspend (Any?) -> Any?
    ) = suspendCoroutineUninterceptedOrReturn<Any?> { scoped ->
        val oldValue = updateThreadContext(context, countOrElement)
        try {
            val cont = ScopedContinuation(scoped, context) // Use our own continuation/context that is passed into action
            action.startCoroutineUninterceptedOrReturn(result, cont)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    }
}
