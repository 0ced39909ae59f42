package com.garreno.app.ui.main.cast_tv;

import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.ContentRepository;

import cast.CastConnector;

public final class CastTVViewModel extends h0_2 {
    private final L_2 connectRequest = new L_2();
    private K_2 connectResponse;

    public CastTVViewModel(ContentRepository contentRepository, CastConnector connector) {
        // connectResponse is derived from connectRequest using the repository and connector. Each
        // code passed to setConnectRequest feeds it.
        this.connectResponse = o_2.t(this.connectRequest, new CastTVViewModel$responseConnect$1(contentRepository, connector));
    }

    public final void setConnectRequest(String code) {
        this.connectRequest.n(code);
    }

    public final K_2 getConnectResponse() {
        return this.connectResponse;
    }
}
