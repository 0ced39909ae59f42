/*
 * Reloads purchase responses on demand. Each refresh pushes TRUE into a trigger LiveData.
 * switchMap then hands the trigger to MyPurchasesResponseMapper and exposes the LiveData that the
 * mapper returns.
 */
package com.garreno.app.ui.main.my_purchases.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.repository.AccountRepository;

import kotlin.jvm.functions.Function1;

public final class MyPurchasesViewModel extends ViewModel {
    private final AccountRepository repository;
    private final MutableLiveData<Boolean> refreshTrigger;
    private LiveData responses;

    public MyPurchasesViewModel(AccountRepository accountRepository) {
        this.repository = accountRepository;
        this.refreshTrigger = new MutableLiveData<>();
        this.responses = Transformations.switchMap(this.refreshTrigger, (Function1) new MyPurchasesResponseMapper(this));
    }

    /**
     * Static accessor that gives the mapper access to the private repository.
     */
    public static final AccountRepository getRepository(MyPurchasesViewModel myPurchasesViewModel) {
        return myPurchasesViewModel.repository;
    }

    public final void refresh() {
        // LiveData dispatches every setValue even when the value is equal, so repeated refreshes
        // each trigger a new mapping; setValue must run on the main thread.
        this.refreshTrigger.setValue(Boolean.TRUE);
    }

    public final LiveData getResponses() {
        return this.responses;
    }
}
