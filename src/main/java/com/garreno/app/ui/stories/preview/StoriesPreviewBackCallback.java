/*
 * Makes the system back press act exactly like tapping the preview's back button by calling
 * performClick on it, so both share one handler, enabled from creation.
 */
package com.garreno.app.ui.stories.preview;

import androidx.activity.OnBackPressedCallback;

public final class StoriesPreviewBackCallback extends OnBackPressedCallback {
    final StoriesPreviewFragment fragment;

    StoriesPreviewBackCallback(StoriesPreviewFragment fragment) {
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        fragment.getBinding().backButton.performClick();
    }
}
