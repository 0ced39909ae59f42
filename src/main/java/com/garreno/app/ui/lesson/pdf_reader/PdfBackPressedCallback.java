/*
 * Handles back presses in the PDF reader by returning the lesson from the fragment's arguments as
 * a fragment result before leaving the screen.
 */
package com.garreno.app.ui.lesson.pdf_reader;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentKt;
import androidx.navigation.fragment.NavHostFragment;

import com.garreno.persistence.model.Lesson;

import kotlin.Pair;

public final class PdfBackPressedCallback extends OnBackPressedCallback {
    final PDFReaderFragment fragment;

    PdfBackPressedCallback(PDFReaderFragment pdfReaderFragment) {
        // Passing true enables the callback as soon as it is registered, so it replaces the
        // default back behaviour from then on.
        super(true);
        this.fragment = pdfReaderFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        // Hands a result back under "request_key_open_lesson", then pops the back stack.
        PDFReaderFragment pdfReaderFragment = this.fragment;
        Lesson lesson = pdfReaderFragment.getArgs().getLesson();
        Bundle bundle;
        if (lesson != null) {
            bundle = BundleKt.bundleOf(new Pair<>("Lesson", lesson));
        } else {
            bundle = null;
        }
        // When there is no lesson an empty bundle is sent, so the listener always gets a result,
        // in that case without the "Lesson" key.
        if (bundle == null) {
            bundle = BundleKt.bundleOf();
        }
        // The result is posted before popping, so it is waiting for the destination that is shown
        // next.
        FragmentKt.setFragmentResult(pdfReaderFragment, "request_key_open_lesson", bundle);
        NavHostFragment.findNavController(pdfReaderFragment).popBackStack();
    }
}
