package com.garreno.app.ui.main.edit_profile;

import androidx.activity.p_2;

/**
 * Back handler, enabled from construction, for the edit profile screen.
 */
public final class EditProfileBackCallback extends p_2 {
    final EditProfileFragment fragment;

    EditProfileBackCallback(EditProfileFragment editProfileFragment) {
        super(true);
        this.fragment = editProfileFragment;
    }

    @Override
    public final void e() {
        // Image files are cleared before i0().K() handles the back press.
        this.fragment.clearImageFiles();
        this.fragment.i0().K();
    }
}
