package com.garreno.app.ui.lesson.quiz;

import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;
import androidx.lifecycle.Y;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.AccountRepository;
import com.garreno.persistence.model.SeenRequest;

/**
 * Holds two request/response pairs: lesson details and the seen-lesson call.
 */
public final class QuizViewModel extends h0_2 {
    private final AccountRepository repository;
    private final L_2 lessonId;
    private K_2 details;
    private final L_2 seenRequest;
    private K_2 seenLessonResponse;

    public QuizViewModel(AccountRepository accountRepository, Y handle) {
        this.repository = accountRepository;
        this.lessonId = new L_2();
        // details is derived from lessonId, so each setLessonId call feeds it.
        this.details = o_2.t(this.lessonId, new QuizViewModel$responseDetails$1(this));
        L_2 seenRequestData = new L_2();
        this.seenRequest = seenRequestData;
        // seenLessonResponse is derived from seenRequest, so each setSeenRequest call feeds it.
        this.seenLessonResponse = o_2.t(seenRequestData, new QuizViewModel$responseSeenLesson$1(this));
    }

    public static final AccountRepository getRepository(QuizViewModel quizViewModel) {
        return quizViewModel.repository;
    }

    public final void setLessonId(int id) {
        this.lessonId.n(Integer.valueOf(id));
    }

    public final K_2 getDetails() {
        return this.details;
    }

    public final K_2 getSeenLessonResponse() {
        return this.seenLessonResponse;
    }

    public final void setSeenRequest(SeenRequest request) {
        this.seenRequest.n(request);
    }
}
