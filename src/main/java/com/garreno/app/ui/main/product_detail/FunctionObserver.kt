package com.garreno.app.ui.main.product_detail

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Adapts a function to a LiveData observer that is equal to any adapter wrapping the same function
internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equal to any observer that is also a FunctionAdapter wrapping an equal function, so a new
     * adapter around the same lambda matches when removing observers.
     */
    override fun equals(other: Any?): Boolean {
        val keepGoing =
            if (other !is Observer<*>) false else if (other !is FunctionAdapter) false else getFunctionDelegate() == other.getFunctionDelegate()
        return keepGoing
    }

    /**
     * The hash comes from the delegate so it stays consistent with equals.
     */
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
