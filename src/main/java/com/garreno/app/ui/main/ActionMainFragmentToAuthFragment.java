/*
 * Navigation action from the main fragment to the auth fragment that carries a single int
 * argument, "type".
 */
package com.garreno.app.ui.main;

import android.os.Bundle;

import com.garreno.app.R;

import androidx.navigation.NavDirections;

final class ActionMainFragmentToAuthFragment implements NavDirections {
    private final int type;

    public ActionMainFragmentToAuthFragment(int type) {
        this.type = type;
    }

    @Override
    public final Bundle getArguments() {
        // Each call builds a new Bundle, so callers may change it without affecting later calls.
        Bundle bundle = new Bundle();
        bundle.putInt("type", this.type);
        return bundle;
    }

    @Override
    public final int getActionId() {
        return R.id.action_mainFragment_to_authFragment;
    }

    /**
     * Two actions are equal only when both are of this class and hold the same type, which matches
     * hashCode returning type.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ActionMainFragmentToAuthFragment)) {
            return false;
        }
        if (this.type != ((ActionMainFragmentToAuthFragment) obj).type) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.type;
    }

    @Override
    public final String toString() {
        return "ActionMainFragmentToAuthFragment(type=" + this.type + ")";
    }
}
