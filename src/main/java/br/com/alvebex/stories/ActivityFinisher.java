/*
 * A flow collector tying a Boolean stream to an Activity's lifetime; it never suspends, and
 * returns Unit right after handling each value.
 */
package br.com.alvebex.stories;

import android.app.Activity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

final class ActivityFinisher implements FlowCollector {
    final Activity activity;

    ActivityFinisher(Activity activity) {
        this.activity = activity;
    }

    // Finishes the activity once the collected flag turns false.
    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // A null activity makes a false value a no-op; a null emission would throw on unboxing.
        if (!((Boolean) obj).booleanValue() && this.activity != null) {
            this.activity.finish();
        }
        return Unit.INSTANCE;
    }
}
