/*
 * Collects a stream of numbers and records in a MutableState whether the latest value equals
 * targetIndex.
 */
package br.com.alvebex.stories.ui.views;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class PageIndexCollector implements FlowCollector {
    final int targetIndex;
    final MutableState state;

    public PageIndexCollector(int targetIndex, MutableState stateHolder) {
        this.targetIndex = targetIndex;
        this.state = stateHolder;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // Each emission overwrites the flag: with targetIndex 2, values 1, 2, 3 set false, true,
        // false; intValue truncates, so 2.7 also counts as 2.
        this.state.setValue(Boolean.valueOf(((Number) obj).intValue() == this.targetIndex));
        return Unit.INSTANCE;
    }
}
