/*
 * Back-press handler, enabled from construction, that sends every back press to the email
 * confirmation fragment's navigateBack.
 */
package com.garreno.app.ui.main.email_confirmation;

import androidx.activity.OnBackPressedCallback;

public final class EmailConfirmationBackCallback extends OnBackPressedCallback {
    final EmailConfirmationFragment fragment;

    EmailConfirmationBackCallback(EmailConfirmationFragment emailConfirmationFragment) {
        super(true);
        this.fragment = emailConfirmationFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        this.fragment.navigateBack();
    }
}
