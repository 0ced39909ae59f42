package com.garreno.app.ui.notebook.edit_notebook;

import androidx.activity.OnBackPressedCallback;

public final class EditNotebookBackCallback extends OnBackPressedCallback {

    final EditNotebookFragment fragment;

    EditNotebookBackCallback(EditNotebookFragment fragment) {
        // Enabled from creation, so back presses are intercepted while it is registered.
        super(true);
        this.fragment = fragment;
    }

    @Override
    public final void handleOnBackPressed() {
        // When y0() returns true the back press is still consumed, with nothing done.
        if (!fragment.y0()) {
            fragment.i0().K();
        }
    }
}
