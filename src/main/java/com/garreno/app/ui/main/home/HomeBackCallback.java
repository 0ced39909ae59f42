package com.garreno.app.ui.main.home;

import androidx.activity.OnBackPressedCallback;

public final class HomeBackCallback extends OnBackPressedCallback {
    final HomeFragment fragment;

    HomeBackCallback(HomeFragment homeFragment) {
        super(true);
        this.fragment = homeFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        // A selected tag is cleared first; only with no tag selected does the back press reach
        // navigateUp().
        if (fragment.getViewModel().getSelectedTag() != null) {
            fragment.reloadTags();
        } else {
            fragment.getNavController().navigateUp();
        }
    }
}
