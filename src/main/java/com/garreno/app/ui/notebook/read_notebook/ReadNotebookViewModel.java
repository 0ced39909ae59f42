package com.garreno.app.ui.notebook.read_notebook;

import androidx.lifecycle.L_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.ContentRepository;

import connection.Connector;

public final class ReadNotebookViewModel extends ViewModel {
    public ReadNotebookViewModel(ContentRepository repository, Connector connection) {
        // Repository and connection are handed only to the callback. This class stores neither,
        // nor the trigger.
        L_2 trigger = new L_2();
        o_2.t(trigger, new ReadNotebookViewModel$responseConnect$1(repository, connection));
    }
}
