package com.garreno.app.ui.main;

import android.os.Bundle;

import com.garreno.app.R;

import q1.w_2;

/**
 * Equality and hash depend only on type, so two actions with the same type are interchangeable.
 */
final class ActionMainFragmentToAuthFragment implements w_2 {
    private final int type;

    public ActionMainFragmentToAuthFragment(int type) {
        this.type = type;
    }

    @Override
    public final Bundle a() {
        // The type travels under the key "type"; a receiver must read it back under that same key.
        Bundle bundle = new Bundle();
        bundle.putInt("type", this.type);
        return bundle;
    }

    @Override
    public final int b() {
        return R.id.action_mainFragment_to_authFragment;
    }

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
        return q1.b_2.e(new StringBuilder("ActionMainFragmentToAuthFragment(type="), this.type, ")");
    }
}
