package com.garreno.app.ui.lesson.pdf_reader;

import dialog.DialogActionListener;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Reads the "unauthorized" flag from an ActivityResult and either shows a sign-out notice or calls
 * i0().K() on the fragment.
 */
final class UnauthorizedResultHandler implements androidx.activity.result.a_2 {
    final PDFReaderFragment fragment;

    UnauthorizedResultHandler(PDFReaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(Object result) {
        Intent data = ((ActivityResult) result).a();
        // A result with no Intent, or an Intent without the extra, counts as not unauthorized.
        boolean unauthorized = data != null ? data.getBooleanExtra("unauthorized", false) : false;
        PDFReaderFragment pdfReaderFragment = this.fragment;
        if (unauthorized) {
            // Not cancelable, so the dialog closes only through its single button.
            new MaterialAlertDialogBuilder(pdfReaderFragment.requireContext()).setTitle("Você foi desconectado da sua conta").setMessage("Isso pode ter acontecido se você acessou sua conta através de outro dispositivo.\nPara poder ver e fazer novas anotações, é necessário entrar novamente.").setCancelable(false).setPositiveButton("Entendi", new DialogActionListener(pdfReaderFragment, 0)).show();
        } else {
            pdfReaderFragment.i0().K();
        }
    }
}
