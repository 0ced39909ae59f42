package com.garreno.app.ui.notebook.read_notebook;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.repository.ContentRepository;
import com.garreno.app.ui.main.cast_tv.ResponseConnectFunction;

import data.ConnectSource;

public final class ReadNotebookViewModel extends ViewModel {
    public ReadNotebookViewModel(ContentRepository repository, ConnectSource connection) {
        // Repository and connection are handed only to the callback. This class stores neither,
        // nor the trigger.
        MutableLiveData<String> trigger = new MutableLiveData<>();
        Transformations.switchMap(trigger, new ResponseConnectFunction(repository, connection));
    }
}
