/*
 * Back-press handler that clears the edit-profile fragment's image files, then pops the back stack
 * through the fragment's navigator.
 */
package com.garreno.app.ui.main.edit_profile;

import androidx.activity.OnBackPressedCallback;

public final class EditProfileBackCallback extends OnBackPressedCallback {
    final EditProfileFragment fragment;

    EditProfileBackCallback(EditProfileFragment editProfileFragment) {
        // Passing true enables the callback at once, so it takes back presses as soon as it is
        // registered.
        super(true);
        this.fragment = editProfileFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        // Image files are cleared before the screen is popped.
        this.fragment.clearImageFiles();
        this.fragment.navigator().popBackStack();
    }
}
