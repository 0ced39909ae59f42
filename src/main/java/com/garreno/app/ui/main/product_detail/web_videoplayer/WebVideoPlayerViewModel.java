/*
 * ViewModel subclass for the web video player; it holds no state.
 */
package com.garreno.app.ui.main.product_detail.web_videoplayer;

import androidx.lifecycle.ViewModel;

public final class WebVideoPlayerViewModel extends ViewModel {
}
