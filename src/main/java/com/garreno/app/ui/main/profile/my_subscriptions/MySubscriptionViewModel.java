package com.garreno.app.ui.main.profile.my_subscriptions;

import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.ContentRepository;

public final class MySubscriptionViewModel extends ViewModel {

    private final ContentRepository repository;
    private final L_2  refreshTrigger;

    private K_2 responses;

    public MySubscriptionViewModel(ContentRepository repository) {
        this.repository = repository;

        refreshTrigger = new L_2();

        // responses is built from refreshTrigger and a callback that gets this view model, not the
        // repository.
        responses = o_2.t(refreshTrigger, new MySubscriptionViewModel$responseMySubscriptions$1(this));
    }

    /**
     * Static, so code holding the view model can reach the private repository.
     */
    public static final ContentRepository getRepository(MySubscriptionViewModel viewModel) {
        return viewModel.repository;
    }

    /**
     * The value sent is always TRUE.
     */
    public final void refresh() {
        refreshTrigger.n(Boolean.TRUE);
    }

    public final K_2 getResponses() {
        return responses;
    }
}
