package com.garreno.app.ui.main.email_confirmation;

import androidx.activity.p_2;

/**
 * Back handler, enabled from construction, that passes every back press to navigateBack.
 */
public final class EmailConfirmationBackCallback extends p_2 {
    final EmailConfirmationFragment fragment;

    EmailConfirmationBackCallback(EmailConfirmationFragment emailConfirmationFragment) {
        super(true);
        this.fragment = emailConfirmationFragment;
    }

    @Override
    public final void e() {
        this.fragment.navigateBack();
    }
}
