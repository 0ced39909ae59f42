/*
 * Fades the layered profile header views and shows or clears the toolbar title as the app bar
 * collapses, all driven by a collapse fraction worked out from each offset.
 */
package com.garreno.app.ui.main.profile;

import com.google.android.material.appbar.AppBarLayout;

public final class ProfileOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    private int cachedScrollRange;
    private boolean titleShown;
    final ProfileFragment fragment;

    ProfileOffsetListener(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
        cachedScrollRange = -1;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        try {
            if (!fragment.isAdded()) {
                return;
            }
            // The range is read on the first event only and then reused, with -1 marking it as not
            // yet read.
            if (cachedScrollRange == -1) {
                cachedScrollRange = appBarLayout != null ? appBarLayout.getTotalScrollRange() : 0;
            }
            // Example: an offset of -150 over a range of 300 gives 0.5, and full collapse gives 1.
            double collapseFraction = (float) Math.abs(verticalOffset) / cachedScrollRange;

            // The three curves end at different depths: fast reaches 0 at one third collapsed, mid
            // stays at 1 until 0.2 and reaches 0 near 0.53, and slow stays at 1 until 0.52 and
            // reaches 0 at 0.92.
            float fastAlpha = (float) Math.min(1.0d, 1 - (3.0d * collapseFraction));
            fragment.getBinding().header.fastFadeView.setAlpha(fastAlpha);

            float midAlpha = (float) Math.min(1.0d, 1.6d - (3.0d * collapseFraction));
            fragment.getBinding().header.midFadeView.setAlpha(midAlpha);
            fragment.getBinding().header.midFadeSecondaryView.setAlpha(midAlpha);

            float slowAlpha = (float) Math.min(1.0d, 2.3d - (2.5d * collapseFraction));
            fragment.getBinding().header.slowFadeView.setAlpha(slowAlpha);
            fragment.getBinding().header.slowFadeSecondaryView.setAlpha(slowAlpha);

            // Showing above 0.9 but clearing only below 0.8 leaves a gap, so a fraction wavering
            // near one value does not keep toggling the title.
            if (!titleShown && collapseFraction > 0.9d) {
                // Show the title once the app bar is almost fully collapsed
                fragment.getBinding().header.toolbar.setTitle("Perfil");
                titleShown = true;
            } else if (titleShown && collapseFraction < 0.8d) {
                // Clear the title once the app bar has expanded again
                fragment.getBinding().header.toolbar.setTitle("");
                titleShown = false;
            }
        } catch (Exception ignored) {
        }
    }
}
