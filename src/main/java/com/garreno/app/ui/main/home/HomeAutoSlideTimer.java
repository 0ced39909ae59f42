/*
 * Countdown that ticks every second, ignores the ticks, and advances the home carousel when the
 * given time runs out.
 */
package com.garreno.app.ui.main.home;

import android.os.CountDownTimer;

public final class HomeAutoSlideTimer extends CountDownTimer {
    final HomeFragment fragment;

    HomeAutoSlideTimer(long millis, HomeFragment homeFragment) {
        super(millis, 1000L);
        this.fragment = homeFragment;
    }

    @Override
    public final void onFinish() {
        this.fragment.advanceCarousel();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
