/*
 * Sends play-on-TV requests to ContentRepository and keeps a selected TV id and a pending flag.
 * The flag and the id are plain fields, not LiveData, so changing them notifies no one.
 */
package com.garreno.app.ui.main;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.repository.ContentRepository;
import com.garreno.persistence.model.RequestPlayOnTV;

public final class MainFragmentViewModel extends ViewModel {
    private final ContentRepository repository;
    private final MutableLiveData<RequestPlayOnTV> playOnTVRequest;
    private LiveData playOnTVResponse;
    private Integer tvId;
    private boolean playOnTvPending;

    public MainFragmentViewModel(ContentRepository contentRepository) {
        this.repository = contentRepository;
        this.playOnTVRequest = new MutableLiveData<>();
        // Each requestPlayOnTV calls repository.playOnTV again, and playOnTVResponse follows the
        // newest call while it is observed.
        this.playOnTVResponse = Transformations.switchMap(this.playOnTVRequest, request -> repository.playOnTV(request));
    }

    /**
     * Only resets the flag; no shown method sets it to true.
     */
    public final void clearPlayOnTvPending() {
        this.playOnTvPending = false;
    }

    public final Integer getTvId() {
        return this.tvId;
    }

    public final boolean isPlayOnTvPending() {
        return this.playOnTvPending;
    }

    public final LiveData getPlayOnTVResponse() {
        return this.playOnTVResponse;
    }

    public final void requestPlayOnTV(RequestPlayOnTV requestPlayOnTV) {
        this.playOnTVRequest.setValue(requestPlayOnTV);
    }

    public final void setTvId(Integer id) {
        this.tvId = id;
    }
}
