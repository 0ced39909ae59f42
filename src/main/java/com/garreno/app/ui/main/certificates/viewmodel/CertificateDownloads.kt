package com.garreno.app.ui.main.certificates.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * Downloads the certificate at source and keeps it as fileName beside the download: progress is
 * true while it runs; on failure the error holds the message.
 */
fun downloadCertificate(viewModel: CertificatesViewModel, source: String, fileName: String) {
    viewModel.viewModelScope.launch {
        CertificatesViewModel.getDownloadError(viewModel).value = null
        CertificatesViewModel.getDownloadProgress(viewModel).value = true
        try {
            val file = File(CertificatesViewModel.getDownloader(viewModel).download(source)!!)
            file.renameTo(File(file.parentFile, fileName))
        } catch (e: Exception) {
            CertificatesViewModel.getDownloadError(viewModel).value = "Não foi possível baixar o certificado."
        }
        CertificatesViewModel.getDownloadProgress(viewModel).value = false
    }
}
