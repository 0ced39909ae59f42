package com.garreno.app.ui.main.my_purchases.viewmodel;

import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.AccountRepository;

public final class MyPurchasesViewModel extends ViewModel {
    private final AccountRepository repository;
    private final L_2 refreshTrigger;
    private K_2 responses;

    /**
     * responses is derived from refreshTrigger, so it changes only when refresh() feeds the
     * trigger.
     */
    public MyPurchasesViewModel(AccountRepository accountRepository) {
        this.repository = accountRepository;
        L_2 trigger = new L_2();
        this.refreshTrigger = trigger;
        this.responses = o_2.t(trigger, new MyPurchasesViewModel$responseMyPurchases$1(this));
    }

    public static final AccountRepository getRepository(MyPurchasesViewModel myPurchasesViewModel) {
        return myPurchasesViewModel.repository;
    }

    public final void refresh() {
        // Each call pushes TRUE; the value is the same every time and serves only as a signal.
        this.refreshTrigger.n(Boolean.TRUE);
    }

    public final K_2 getResponses() {
        return this.responses;
    }
}
