/*
 * Saves notes through AccountRepository: each note passed to saveNote goes to repository.saveNote,
 * and its result comes out of getSaveResult.
 */
package com.garreno.app.ui.notebook.edit_notebook;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.repository.AccountRepository;
import com.garreno.persistence.model.Note;

public final class EditNotebookViewModel extends ViewModel {

    private final MutableLiveData<Note> saveTrigger;
    private LiveData saveResult;

    public EditNotebookViewModel(AccountRepository repository) {
        // Create the trigger
        saveTrigger = new MutableLiveData<>();

       // switchMap follows only the latest save, so a result from an earlier save stops being
       // forwarded once a new note is set.
       saveResult =  Transformations.switchMap(saveTrigger, repository::saveNote);

    }

    public final LiveData getSaveResult() {
        return saveResult;
    }

    public final void saveNote(Note note) {
        saveTrigger.setValue(note);
    }
}
