/*
 * One click listener class serves two fragment actions; the action code chosen at construction
 * picks the handler.
 */
package com.garreno.app.ui.main.product_detail.web_videoplayer;

import android.view.View;

public final class WebVideoPlayerClickListener implements View.OnClickListener {
    /**
     * 0 selects play; every other value selects reload.
     */
    public final int action;
    public final WebVideoPlayerFragment fragment;

    public WebVideoPlayerClickListener(WebVideoPlayerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                WebVideoPlayerFragment.onPlayClick(fragment);
                break;
            // Any action other than 0 goes to onReloadClick.
            default:
                WebVideoPlayerFragment.onReloadClick(fragment);
                break;
        }
    }
}
