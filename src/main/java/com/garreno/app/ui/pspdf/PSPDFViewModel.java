/*
 * ViewModel that keeps the AccountRepository it is built with and hands it out through
 * getLessonRepository.
 */
package com.garreno.app.ui.pspdf;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.repository.AccountRepository;
import com.garreno.app.repository.ContentRepository;
import com.garreno.persistence.model.SeenRequest;

public final class PSPDFViewModel extends ViewModel {

    private AccountRepository lessonRepository;

    public PSPDFViewModel(AccountRepository accountRepository, ContentRepository contentRepository) {
        lessonRepository = accountRepository;
        Transformations.switchMap(new MutableLiveData<SeenRequest>(), request -> getLessonRepository().markLessonSeen(request));
    }

    /**
     * Returns the same AccountRepository that was given to the constructor, since the field is set
     * only there.
     */
    public final AccountRepository getLessonRepository() {
        return lessonRepository;
    }

}
