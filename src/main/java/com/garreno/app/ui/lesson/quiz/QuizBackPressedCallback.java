/*
 * Sends back presses on the quiz screen to QuizFragment.handleBackPressed, enabled from the moment
 * it is registered.
 */
package com.garreno.app.ui.lesson.quiz;

import androidx.activity.OnBackPressedCallback;

public final class QuizBackPressedCallback extends OnBackPressedCallback {
    final QuizFragment fragment;

    QuizBackPressedCallback(QuizFragment quizFragment) {
        super(true);
        this.fragment = quizFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        this.fragment.handleBackPressed();
    }
}
