package com.garreno.app.ui.lesson.quiz;

import androidx.activity.p_2;

public final class QuizBackPressedCallback extends p_2 {
    final QuizFragment fragment;

    QuizBackPressedCallback(QuizFragment quizFragment) {
        super(true);
        this.fragment = quizFragment;
    }

    @Override
    public final void e() {
        // All handling is left to the fragment's handleBackPressed.
        this.fragment.handleBackPressed();
    }
}
