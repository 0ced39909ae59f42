/*
 * Runnable that runs one of three fragment steps, chosen by an action code fixed at construction.
 */
package com.garreno.app.ui.main.product_detail.web_videoplayer;

public final class WebVideoPlayerRunnable implements Runnable {
    public final int action;
    public final WebVideoPlayerFragment fragment;

    public WebVideoPlayerRunnable(WebVideoPlayerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // 0 runs the page-loaded handler, 1 starts playback after loading, and any other value
        // adds the web view.
        switch (this.action) {
            case 0:
                WebVideoPlayerFragment.onPageLoaded(fragment);
                break;
            case 1:
                WebVideoPlayerFragment.playAfterLoad(fragment);
                break;
            default:
                WebVideoPlayerFragment.addWebView(fragment);
                break;
        }
    }
}
