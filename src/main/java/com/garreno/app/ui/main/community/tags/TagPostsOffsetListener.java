/*
 * Fades the tag header as the app bar collapses and shows or clears the toolbar title, turning the
 * app bar's vertical offset into a collapse fraction from 0 to 1. The scroll range is read once
 * and cached. A shown-title flag is kept between callbacks, so the title changes only when the
 * fraction crosses one of two separate thresholds.
 */
package com.garreno.app.ui.main.community.tags;

import com.garreno.app.R;

import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.appbar.AppBarLayout;

public final class TagPostsOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private int scrollRange;
    private boolean titleShown;
    final PrivateTagPostsFragment fragment;

    TagPostsOffsetListener(PrivateTagPostsFragment fragment) {
        this.fragment = fragment;
        this.scrollRange = -1;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (!fragment.isAdded()) return;
        // -1 marks the range as not yet read; it is fetched on the first callback after the
        // fragment is added and reused after that.
        if (this.scrollRange == -1) {
            this.scrollRange = fragment.getBinding().appBarDetails.getRoot().getTotalScrollRange();
        }
        // A zero range gives 0 instead of dividing by zero; an offset of -90 over a range of 100
        // gives 0.9.
        float offset = this.scrollRange == 0 ? 0f : (float) Math.abs(verticalOffset) / this.scrollRange;
        fragment.getBinding().appBarDetails.headerImage.setAlpha(offset);
        boolean titleShown = this.titleShown;
        // The title appears above 0.85 and clears below 0.8, so a fraction of 0.82 keeps whichever
        // state was last set.
        if (!titleShown && offset > 0.85) {
            String name = fragment.getOpenedTag().getTitle();
            fragment.getBinding().appBarDetails.toolbar.setTitle(name);
            this.titleShown = true;
        } else if (titleShown && offset < 0.8) {
            fragment.getBinding().appBarDetails.toolbar.setTitle("");
            this.titleShown = false;
        }
        // At fraction 0 this is min(1, 2.5) = 1, and the three text views below share this alpha.
        float nameAlpha = (float) Math.min(1.0, 2.5 - ResourcesCompat.getFloat(fragment.requireContext().getResources(), R.dimen.tag_header_fade) * offset);
        // At fraction 0.9 the header alpha becomes 0.72.
        fragment.getBinding().appBarDetails.headerImage.setAlpha(Math.min(1.0F, offset * 0.8F));
        TextView name = (TextView) fragment.getBinding().appBarDetails.getRoot().findViewById(2131362974);
        if (name != null) {
            name.setAlpha(nameAlpha);
        }
        TextView city = (TextView) fragment.getBinding().appBarDetails.getRoot().findViewById(2131362972);
        if (city != null) {
            city.setAlpha(nameAlpha);
        }
        TextView followers = (TextView) fragment.getBinding().appBarDetails.getRoot().findViewById(2131362973);
        if (followers != null) {
            followers.setAlpha(nameAlpha);
        }
    }
}
