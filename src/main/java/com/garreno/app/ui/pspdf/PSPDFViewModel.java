package com.garreno.app.ui.pspdf;

import androidx.lifecycle.L_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.AccountRepository;
import com.garreno.app.repository.ContentRepository;

public final class PSPDFViewModel extends ViewModel {

    private AccountRepository lessonRepository;

    public PSPDFViewModel(AccountRepository accountRepository, ContentRepository contentRepository) {
        lessonRepository = accountRepository;
        // The callback receives this view model itself rather than either repository.
        o_2.t(new L_2(), new PSPDFViewModel$responseSeenLesson$1(this));
    }

    /**
     * Returns the account repository given to the constructor, stored under the name
     * lessonRepository.
     */
    public final AccountRepository getLessonRepository() {
        return lessonRepository;
    }

}
