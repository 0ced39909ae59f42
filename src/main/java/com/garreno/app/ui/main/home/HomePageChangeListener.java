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
        HomeFragment fragment = this.fragment;
        // State 0 starts the highlight timer and any other state cancels it, so the countdown runs
        // only while the state stays 0.
        if (state == 0) {
            CountDownTimer localCountDownTimer = fragment.getHighlightTimer();
            if (localCountDownTimer != null) {
                localCountDownTimer.start();
            }
        } else {
            CountDownTimer localCountDownTimer = fragment.getHighlightTimer();
            if (localCountDownTimer != null) {
                localCountDownTimer.cancel();
            }
        }
    }
}
