/*
 * Turns a TV connection code into a connection response. Setting the code through
 * setConnectRequest makes switchMap run ResponseConnectFunction with the repository and
 * CastConnector, and connectResponse follows the latest result while it is observed.
 */
package com.garreno.app.ui.main.cast_tv;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.api.Resource;
import com.garreno.app.repository.ContentRepository;
import com.garreno.persistence.model.TVConnectionResponse;

import cast.CastConnector;

public final class CastTVViewModel extends ViewModel {
    private final MutableLiveData<String> connectRequest = new MutableLiveData<>();
    private LiveData<Resource<TVConnectionResponse>> connectResponse;

    public CastTVViewModel(ContentRepository contentRepository, CastConnector connector) {
        // The raw cast lets the result of switchMap be stored as the typed response LiveData.
        this.connectResponse = (LiveData) Transformations.switchMap(this.connectRequest, new ResponseConnectFunction(contentRepository, connector));
    }

    public final void setConnectRequest(String code) {
        this.connectRequest.setValue(code);
    }

    /**
     * Returns the last code set, or null if none has been set.
     */
    public final String getConnectRequest() {
        return this.connectRequest.getValue();
    }

    public final LiveData<Resource<TVConnectionResponse>> getConnectResponse() {
        return this.connectResponse;
    }
}
