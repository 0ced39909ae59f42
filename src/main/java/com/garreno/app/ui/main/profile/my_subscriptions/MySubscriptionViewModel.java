/*
 * Exposes the user's subscriptions as LiveData that reloads from ContentRepository each time
 * refresh is called.
 */
package com.garreno.app.ui.main.profile.my_subscriptions;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.repository.ContentRepository;

public final class MySubscriptionViewModel extends ViewModel {

    private final ContentRepository repository;
    private final MutableLiveData<Boolean>  refreshTrigger;

    private LiveData responses;

    public MySubscriptionViewModel(ContentRepository repository) {
        this.repository = repository;

        refreshTrigger = new MutableLiveData<>();

        // responses is derived from refreshTrigger, so each refresh call feeds it.
        responses = Transformations.switchMap(refreshTrigger, trigger -> repository.fetchMySubscriptions());
    }

    /**
     * Setting TRUE again still emits, so switchMap drops the previous repository LiveData and
     * fetches anew; nothing is fetched before the first call, and setValue must run on the main
     * thread.
     */
    public final void refresh() {
        refreshTrigger.setValue(Boolean.TRUE);
    }

    public final LiveData getResponses() {
        return responses;
    }
}
