package com.garreno.app.ui.notebook.edit_notebook;

import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.AccountRepository;
import com.garreno.persistence.model.Note;

public final class EditNotebookViewModel extends ViewModel {

    private final L_2 saveTrigger;
    private K_2 saveResult;

    public EditNotebookViewModel(AccountRepository repository) {
        // Create the trigger
        saveTrigger = new L_2();

       // The repository goes only to the callback; this class keeps no field for it.
       saveResult =  o_2.t(saveTrigger, new EditNotebookViewModel$responseSaveNote$1(repository));

    }

    public final K_2 getSaveResult() {
        return saveResult;
    }

    /**
     * Each note passed here goes to saveTrigger; outcomes are read through getSaveResult.
     */
    public final void saveNote(Note note) {
        saveTrigger.n(note);
    }
}
