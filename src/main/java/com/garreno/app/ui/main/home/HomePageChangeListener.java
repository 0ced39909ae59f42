package com.garreno.app.ui.main.home;

import android.os.CountDownTimer;

import androidx.viewpager2.widget.ViewPager2;

public final class HomePageChangeListener extends ViewPager2.OnPageChangeCallback {
    final HomeFragment fragment;

    HomePageChangeListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // The idle state starts the highlight timer and any other state cancels it, so the
        // countdown runs only while the pager stays idle.
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            CountDownTimer timer = fragment.getHighlightTimer();
            if (timer != null) {
                timer.start();
            }
        } else {
            CountDownTimer timer = fragment.getHighlightTimer();
            if (timer != null) {
                timer.cancel();
            }
        }
    }
}
