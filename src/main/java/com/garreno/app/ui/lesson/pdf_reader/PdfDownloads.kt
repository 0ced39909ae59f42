package com.garreno.app.ui.lesson.pdf_reader

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/**
 * Downloads the PDF at url through the view model's PdfDownloader; its local path, or null when
 * the download fails, goes to getFilePathLiveData.
 */
fun PDFReaderViewModel.downloadPDF(url: String) {
    viewModelScope.launch {
        PDFReaderViewModel.getFilePath(this@downloadPDF).value = try {
            PDFReaderViewModel.getDownloader(this@downloadPDF).download(url) as String
        } catch (e: Exception) {
            null
        }
    }
}
