/*
 * Adapts a Kotlin function to a LiveData Observer by forwarding each value to it. It also exposes
 * the function through FunctionAdapter, so equality and hashing follow the wrapped function.
 */
package com.garreno.app.ui.main.community.create_post

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LambdaObserver<T>(
    private val function: Function1<T, Unit>
): Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter with an equal delegate counts as equal.
        val isObserverAdapter = (other is Observer<*> && other is FunctionAdapter)
        if (isObserverAdapter) {
            return function == (other as FunctionAdapter).getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
