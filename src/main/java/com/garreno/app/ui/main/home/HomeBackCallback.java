package com.garreno.app.ui.main.home;

import androidx.activity.p_2;

public final class HomeBackCallback extends p_2 {
    final HomeFragment fragment;

    HomeBackCallback(HomeFragment homeFragment) {
        super(true);
        this.fragment = homeFragment;
    }

    @Override
    public final void e() {
        HomeFragment fragment = this.fragment;
        // A selected tag is cleared first; only with no tag selected does the back press reach
        // i0().J().
        if (fragment.getViewModel().getSelectedTag() != null) {
            HomeFragment.onTagsCleared(fragment);
        } else {
            fragment.i0().J();
        }
    }
}
