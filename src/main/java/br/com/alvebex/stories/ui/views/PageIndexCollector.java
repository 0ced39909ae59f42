package br.com.alvebex.stories.ui.views;

import composition.StateHolder;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Drives a Boolean state from a stream of page indexes.
 */
final class PageIndexCollector implements FlowCollector {
    final int targetIndex;
    final StateHolder state;

    PageIndexCollector(int i, StateHolder stateHolder) {
        this.targetIndex = i;
        this.state = stateHolder;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // True only while the emitted index equals targetIndex; with target 2, emitting 3 sets
        // false.
        this.state.setValue(Boolean.valueOf(((Number) obj).intValue() == this.targetIndex));
        return Unit.INSTANCE;
    }
}
