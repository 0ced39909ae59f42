package com.garreno.app.ui.main;

import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.ContentRepository;
import com.garreno.persistence.model.RequestPlayOnTV;

public final class MainFragmentViewModel extends h0_2 {
    private final ContentRepository repository;
    private final L_2 playOnTVRequest;
    private K_2 playOnTVResponse;
    /**
     * Stays null until setTvId is called.
     */
    private Integer tvId;
    /**
     * Starts false; the only writer here is clearPlayOnTvPending.
     */
    private boolean playOnTvPending;

    public MainFragmentViewModel(ContentRepository contentRepository) {
        this.repository = contentRepository;
        this.playOnTVRequest = new L_2();
        // playOnTVResponse is derived from playOnTVRequest, so each requestPlayOnTV call feeds it.
        this.playOnTVResponse = o_2.t(this.playOnTVRequest, new MainFragmentViewModel$responsePlayOnTV$1(this));
    }

    public static final ContentRepository getRepository(MainFragmentViewModel mainFragmentViewModel) {
        return mainFragmentViewModel.repository;
    }

    public final void clearPlayOnTvPending() {
        this.playOnTvPending = false;
    }

    public final Integer getTvId() {
        return this.tvId;
    }

    public final boolean isPlayOnTvPending() {
        return this.playOnTvPending;
    }

    public final K_2 getPlayOnTVResponse() {
        return this.playOnTVResponse;
    }

    public final void requestPlayOnTV(RequestPlayOnTV requestPlayOnTV) {
        this.playOnTVRequest.n(requestPlayOnTV);
    }

    public final void setTvId(Integer id) {
        this.tvId = id;
    }
}
