package com.garreno.app.ui.lesson.pdf_reader;

import android.os.Bundle;

import androidx.activity.p_2;
import androidx.fragment.app.Q_2;

import com.garreno.persistence.model.Lesson;

import kotlin.Pair;

public final class PdfBackPressedCallback extends p_2 {
    final PDFReaderFragment fragment;

    PdfBackPressedCallback(PDFReaderFragment pdfReaderFragment) {
        super(true);
        this.fragment = pdfReaderFragment;
    }

    @Override
    public final void e() {
        // Hands a result back under "request_key_open_lesson", then calls i0().K().
        PDFReaderFragment pdfReaderFragment = this.fragment;
        Lesson lesson = PDFReaderFragment.getLesson(pdfReaderFragment);
        Bundle bundle;
        if (lesson != null) {
            bundle = androidx.core.os.e_2.b(new Pair<>("Lesson", lesson));
        } else {
            bundle = null;
        }
        // A bundle is always sent; the "Lesson" entry is present only when a lesson is known.
        if (bundle == null) {
            bundle = androidx.core.os.e_2.a();
        }
        Q_2.f(bundle, pdfReaderFragment, "request_key_open_lesson");
        pdfReaderFragment.i0().K();
    }
}
