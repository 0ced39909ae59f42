package com.garreno.app.ui.lesson.pdf_reader

import android.content.Context
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

/** While the reader shows, turning the device turns the page with it. */
class OrientationListener(private val fragment: PDFReaderFragment, context: Context) : OrientationEventListener(context) {
    override fun onOrientationChanged(orientation: Int) {
        fragment.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER
    }
}
