/*
 * Updates the quiz screen's toolbar title, buttons and progress each time the pager moves to a new
 * page. Page 0 is treated as the start page, the adapter's last page as the finish page at 100,
 * and every page in between as a question numbered by its position. The fragment's current page
 * and progress step are shared state, read to skip repeated work and written back at the end.
 */
package com.garreno.app.ui.lesson.quiz;

import com.garreno.app.R;

import app.logging.LogRegistry;

import app.quiz.nav.QuizPagerAdapter;

import extensions.MediaUtils;
import androidx.viewpager2.widget.ViewPager2;



import com.garreno.persistence.model.Lesson;

public final class QuizPageChangeListener extends ViewPager2.OnPageChangeCallback {
    final QuizFragment fragment;

    QuizPageChangeListener(QuizFragment quizFragment) {
        super();
        this.fragment = quizFragment;
    }

    @Override
    public final void onPageSelected(int position) {
        QuizFragment quizFragment = this.fragment;
        // Selecting the page already recorded does nothing, so nothing is reset and currentPage is
        // left as it is.
        if (quizFragment.getCurrentPage() == position) {
            return;
        }
        // The start page always resets the progress to 0 and shows the play icon again.
        if (position == 0) {
            quizFragment.getBinding().toolbarLayout.toolbar.setTitle("Questionário");
            quizFragment.getBinding().nextButton.setImageResource(R.drawable.player_play_button);
            quizFragment.setProgressStep(0);
            quizFragment.updateProgress(0);
        } else {
            QuizPagerAdapter adapter = quizFragment.getPagerAdapter();
            // With no adapter the count is 0, so the last-page test becomes position == -1 and
            // never matches. Every page after 0 is then treated as a question.
            int itemCount = adapter != null ? adapter.getItemCount() : 0;
            // The last page sets lastPage to true and the progress to 100 no matter how many
            // questions were counted.
            if (position == itemCount - 1) {
                quizFragment.getBinding().nextButton.setImageResource(R.drawable.module_tasks_completed);
                quizFragment.getBinding().toolbarLayout.toolbar.setTitle("");
                quizFragment.getBinding().actionButton.setText("Ok");
                quizFragment.setLastPage(true);
                quizFragment.setProgressStep(100);
                quizFragment.updateProgress(100);
            } else {
                quizFragment.getBinding().nextButton.setImageResource(R.drawable.player_play_button);
                Lesson lesson = quizFragment.getLesson();
                Integer questions_count = lesson != null ? lesson.getQuestions_count() : null;
                // The question count comes from the lesson, not from the adapter, and is 0 when
                // the lesson or its count is missing.
                int intValue = questions_count != null ? questions_count.intValue() : 0;
                quizFragment.getBinding().toolbarLayout.toolbar.setTitle("Questão " + position + " de " + intValue);
                quizFragment.getBinding().actionButton.setText("Verificar resposta");
                quizFragment.setLastPage(false);
                // progress in percent of the lesson's questions
                int step = MediaUtils.toProgressStep(Math.round((float) position / intValue * 100.0F));
                // The progress is pushed to the view only when the step changes. For example,
                // position 3 of 10 questions gives 3 / 10 * 100 = 30.0, rounded to 30, then passed
                // to toProgressStep.
                if (!(step == quizFragment.getProgressStep())) {
                    if (LogRegistry.getLoggerCount() > 0) {
                        LogRegistry.log("new_step = " + step);
                    }
                    quizFragment.setProgressStep(step);
                    quizFragment.updateProgress(step);
                }
            }
        }
        // The position is stored last, so the next callback compares against the page that was
        // just handled.
        quizFragment.setCurrentPage(position);
    }
}
