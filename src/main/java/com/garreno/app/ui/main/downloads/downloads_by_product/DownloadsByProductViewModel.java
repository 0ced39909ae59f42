/*
 * Maps SeenRequest values into the repository's markLessonSeen call and exposes the resulting
 * LiveData.
 */
package com.garreno.app.ui.main.downloads.downloads_by_product;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.repository.AccountRepository;
import com.garreno.persistence.model.SeenRequest;

/**
 * Exposes responses derived from a source created in the constructor, through the
 * seen-lesson call.
 */
public final class DownloadsByProductViewModel extends ViewModel {
    private final AccountRepository repository;
    private LiveData responses;

    public DownloadsByProductViewModel(AccountRepository repository) {
        this.repository = repository;
        MutableLiveData<SeenRequest> mutableLiveData = new MutableLiveData<>();
        // switchMap passes each SeenRequest emitted by the source to markLessonSeen and re-points
        // responses at the LiveData it returns, dropping the previous one.
        this.responses = Transformations.switchMap(mutableLiveData, repository::markLessonSeen);
    }

    public final LiveData getResponses() {
        return this.responses;
    }
}
