package app.flow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/** The number of an [AbstractSharedFlow]'s taken slots, as a flow. */
class CountFlow private constructor(private val count: MutableStateFlow<Int>) : StateFlow<Int> by count {
    constructor(initial: Int) : this(MutableStateFlow(initial))

    fun increment(delta: Int) = count.update { it + delta }
}
