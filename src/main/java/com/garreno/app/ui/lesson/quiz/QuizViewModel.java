/*
 * Exposes lesson details and the response to a seen-lesson request for the quiz screen. Each is a
 * switchMap that asks AccountRepository again whenever its input LiveData is set.
 */
package com.garreno.app.ui.lesson.quiz;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.Transformations;

import com.garreno.app.repository.AccountRepository;
import com.garreno.persistence.model.SeenRequest;

public final class QuizViewModel extends ViewModel {
    private final AccountRepository repository;
    private final MutableLiveData<Integer> lessonId;
    private LiveData details;
    private final MutableLiveData<SeenRequest> seenRequest;
    private LiveData seenLessonResponse;

    public QuizViewModel(AccountRepository accountRepository, SavedStateHandle handle) {
        this.repository = accountRepository;
        this.lessonId = new MutableLiveData<>();
        // Every call to setLessonId triggers a new fetchLessonDetails, even with the same id,
        // because MutableLiveData emits on each setValue. details only fetches while it is
        // observed.
        this.details = Transformations.switchMap(this.lessonId, id -> repository.fetchLessonDetails(id));
        this.seenRequest = new MutableLiveData<>();
        // Every setSeenRequest calls markLessonSeen again, and seenLessonResponse switches to the
        // newest result.
        this.seenLessonResponse = Transformations.switchMap(this.seenRequest, repository::markLessonSeen);
    }

    public final void setLessonId(int id) {
        this.lessonId.setValue(id);
    }

    public final LiveData getDetails() {
        return this.details;
    }

    public final LiveData getSeenLessonResponse() {
        return this.seenLessonResponse;
    }

    public final void setSeenRequest(SeenRequest request) {
        // Like setLessonId, this uses setValue and must be called on the main thread.
        this.seenRequest.setValue(request);
    }
}
