package com.garreno.app.ui.main.downloads.downloads_by_product;

import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.AccountRepository;

/**
 * Exposes responses derived from a source created in the constructor, through the
 * responseSeenLesson mapping.
 */
public final class DownloadsByProductViewModel extends ViewModel {
    private final AccountRepository repository;
    private K_2 responses;

    public DownloadsByProductViewModel(AccountRepository repository) {
        this.repository = repository;
        L_2 mutableLiveData = new L_2();
        this.responses = o_2.t(mutableLiveData, new DownloadsByProductViewModel$responseSeenLesson$1(this));
    }

    /**
     * Static accessor so the mapping class can reach the private repository.
     */
    public static final AccountRepository getRepository(DownloadsByProductViewModel downloadsByProductViewModel) {
        return downloadsByProductViewModel.repository;
    }

    public final K_2 getResponses() {
        return this.responses;
    }
}
