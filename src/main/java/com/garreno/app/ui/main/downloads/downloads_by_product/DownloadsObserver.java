package com.garreno.app.ui.main.downloads.downloads_by_product;

import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;

import java.util.List;

/**
 * Shows the downloads for a product, or hands off to the fragment when there are none.
 */
final class DownloadsObserver implements Observer {
    final DownloadsByProductFragment fragment;

    DownloadsObserver(DownloadsByProductFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called when the data is changed.
     *
     * @param t The new data
     */
    @Override
    public final void onChanged(Object t) {
        List list = (List) t;
        DownloadsByProductFragment.setDownloadCount(this.fragment, list.size());
        // With zero downloads it pops the back stack and returns before the loading layout is hidden.
        if (DownloadsByProductFragment.getDownloadCount(this.fragment) == 0) {
            NavHostFragment.findNavController(this.fragment).popBackStack();
            return;
        }
        // 8 is View.GONE and 0 is View.VISIBLE.
        this.fragment.getBinding().loadingLayout.getRoot().setVisibility(8);
        if (!list.isEmpty()) {
            this.fragment.getBinding().emptyLayout.getRoot().setVisibility(8);
            this.fragment.getAdapter().submitList(list);
        } else {
            this.fragment.getBinding().emptyLayout.getRoot().setVisibility(0);
        }
    }
}
