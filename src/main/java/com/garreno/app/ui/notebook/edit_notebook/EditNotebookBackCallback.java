package com.garreno.app.ui.notebook.edit_notebook;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.fragment.NavHostFragment;

public final class EditNotebookBackCallback extends OnBackPressedCallback {

    final EditNotebookFragment fragment;

    EditNotebookBackCallback(EditNotebookFragment fragment) {
        // Enabled from creation, so back presses are intercepted while it is registered.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        // While the note is being saved the back press is still consumed, with nothing done.
        if (!fragment.isSaving()) {
            NavHostFragment.findNavController(fragment).popBackStack();
        }
    }
}
