/*
 * Sends a connection code through ResponseConnectFunction and exposes the resulting
 * TVConnectionResponse resource as LiveData, and each new code replaces the previous request's
 * stream.
 */
package com.garreno.app.ui.notebook.read_notebook;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.api.Resource;
import com.garreno.app.repository.ContentRepository;
import com.garreno.app.ui.main.cast_tv.ResponseConnectFunction;
import com.garreno.persistence.model.TVConnectionResponse;

import data.ConnectSource;

public final class ReadNotebookViewModel extends ViewModel {
    private final MutableLiveData<String> trigger = new MutableLiveData<>();
    /**
     * A code set before anything observes this LiveData is still applied once an observer becomes
     * active, because switchMap reads the trigger's latest value at that point.
     */
    private final LiveData<Resource<TVConnectionResponse>> connectResponse;

    public ReadNotebookViewModel(ContentRepository repository, ConnectSource connection) {
        // Repository and connection are handed only to the callback. Each code passed to
        // setConnectRequest feeds connectResponse.
        this.connectResponse = (LiveData) Transformations.switchMap(trigger, new ResponseConnectFunction(repository, connection));
    }

    /**
     * Must run on the main thread because setValue is used; setting the same code again still
     * passes it to ResponseConnectFunction once more.
     */
    public final void setConnectRequest(String code) {
        this.trigger.setValue(code);
    }

    public final LiveData<Resource<TVConnectionResponse>> getConnectResponse() {
        return this.connectResponse;
    }
}
