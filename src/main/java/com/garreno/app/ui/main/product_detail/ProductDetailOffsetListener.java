/*
 * Animates the product header while the app bar collapses. The vertical offset becomes a fraction
 * from 0 to 1, and that fraction drives the header's vertical scale, a small downward shift and
 * the toolbar background alpha. The toolbar title is shown above 0.85 and cleared below 0.8. The
 * scroll range and the shown-title flag persist between callbacks.
 */
package com.garreno.app.ui.main.product_detail;

import android.view.View;

import app.logging.LogRegistry;

import com.garreno.persistence.model.Product;
import com.google.android.material.appbar.AppBarLayout;

import extensions.MediaUtils;

public final class ProductDetailOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    private int scrollRange;
    private boolean titleShown;
    final ProductDetailFragment fragment;

    ProductDetailOffsetListener(ProductDetailFragment productDetailFragment) {
        this.fragment = productDetailFragment;
        // -1 means the scroll range has not been read yet.
        this.scrollRange = -1;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Any exception thrown while reading bindings or updating views is caught and dropped, so
        // nothing escapes the offset callback.
        try {
            if (!fragment.isAdded()) {
                return;
            }
            if (this.scrollRange == -1) {
                this.scrollRange = fragment.getBinding().appBar.getRoot().getTotalScrollRange();
            }
            float percentage = this.scrollRange == 0 ? 0.0f : (float) Math.abs(verticalOffset) / this.scrollRange;
            View view = fragment.getBinding().appBar.headerContent;
            float scale = 1 - percentage;
            // The scale is floored at 0.6: a fraction of 0.5 gives 0.5, which is raised to 0.6.
            view.setScaleY(scale < 0.6f ? 0.6f : scale);
            // The shift grows linearly up to 3 dp when the app bar is fully collapsed.
            fragment.getBinding().appBar.headerContent.setTranslationY(MediaUtils.dpToPx(3) * percentage);
            fragment.getBinding().appBar.toolbarBackground.setAlpha(percentage);
            boolean titleShown = this.titleShown;
            String title = "";
            if (!titleShown && percentage > 0.85) {
                Product product = fragment.getProduct();
                // The loaded product's name is preferred; the navigation argument's product name
                // is the fallback, and an empty title is used if both are null.
                if (product != null && product.getName() != null) {
                    title = product.getName();
                } else if (fragment.getNavArgs().getProduct().getName() != null) {
                    title = fragment.getNavArgs().getProduct().getName();
                }
                // Messages are built and logged only while at least one logger is registered.
                if (LogRegistry.getLoggerCount() > 0) {
                    LogRegistry.log("title show " + title);
                }
                fragment.getBinding().appBar.toolbar.setTitle(title);
                this.titleShown = true;
            } else if (titleShown && percentage < 0.8) {
                if (LogRegistry.getLoggerCount() > 0) {
                    LogRegistry.log("title hide");
                }
                fragment.getBinding().appBar.toolbar.setTitle("");
                this.titleShown = false;
            }
        } catch (Exception ignored) {
        }
    }
}
