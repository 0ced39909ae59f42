/*
 * Decides what happens after an activity launched from the PDF reader returns. Only an explicit
 * "unauthorized" extra stops the normal return path.
 */
package com.garreno.app.ui.lesson.pdf_reader;

import dialog.DialogActionListener;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Reads the "unauthorized" flag from an ActivityResult and either shows a sign-out notice or calls
 * popBackStack() on the fragment's NavController.
 */
final class UnauthorizedResultHandler implements ActivityResultCallback<ActivityResult> {
    final PDFReaderFragment fragment;

    UnauthorizedResultHandler(PDFReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // A result with no Intent, or without the extra, counts as not unauthorized, and the
        // fragment leaves through popBackStack.
        boolean unauthorized = data != null ? data.getBooleanExtra("unauthorized", false) : false;
        PDFReaderFragment pdfReaderFragment = this.fragment;
        if (unauthorized) {
            // The dialog cannot be cancelled, so it closes only through its positive button, which
            // is handled by DialogActionListener. This branch does not pop the back stack itself.
            new MaterialAlertDialogBuilder(pdfReaderFragment.requireContext()).setTitle("Você foi desconectado da sua conta").setMessage("Isso pode ter acontecido se você acessou sua conta através de outro dispositivo.\nPara poder ver e fazer novas anotações, é necessário entrar novamente.").setCancelable(false).setPositiveButton("Entendi", new DialogActionListener(pdfReaderFragment, 0)).show();
        } else {
            NavHostFragment.findNavController(pdfReaderFragment).popBackStack();
        }
    }
}
