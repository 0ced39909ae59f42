/*
 * Smooth scroller for the product detail list that aligns the target item with the start edge on
 * both axes.
 */
package com.garreno.app.ui.main.product_detail;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

public final class ProductDetailScroller extends LinearSmoothScroller {
    final ProductDetailFragment fragment;

    ProductDetailScroller(ProductDetailFragment productDetailFragment, Context context) {
        super(context);
        this.fragment = productDetailFragment;
    }

    @Override
    public final PointF computeScrollVectorForPosition(int targetPosition) {
        LinearLayoutManager layoutManager = this.fragment.getLayoutManager();
        // Without a layout manager no direction can be computed, so null is returned.
        return layoutManager != null ? layoutManager.computeScrollVectorForPosition(targetPosition) : null;
    }

    @Override
    protected final int getHorizontalSnapPreference() {
        // -1 is LinearSmoothScroller's SNAP_TO_START, so the target item lines up with the left or
        // top edge.
        return -1;
    }

    @Override
    protected final int getVerticalSnapPreference() {
        return -1;
    }
}
