/*
 * Lists the user's certificates. A tap asks the view model to download one and remembers the cache
 * file it expects. When download progress turns false with no error, that file opens in the PDF
 * reader, and the remembered file is then cleared.
 */
package com.garreno.app.ui.main.certificates

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import com.garreno.app.R
import com.garreno.app.base.ListScreenFragment
import com.garreno.app.base.RowAdapter
import com.garreno.app.ui.main.certificates.viewmodel.CertificatesViewModel
import com.garreno.persistence.model.Certificate
import com.garreno.persistence.model.DownloadItem
import com.google.android.material.snackbar.Snackbar
import org.koin.androidx.viewmodel.ext.android.viewModel
import pdf.PdfReaderArgs
import java.io.File

/** The user's certificates; a tap downloads one and opens it in the PDF reader. */
class CertificatesFragment : ListScreenFragment() {

    private val viewModel: CertificatesViewModel by viewModel()
    /**
     * The file expected from the download this screen started. It is null when nothing is pending,
     * so progress changes from elsewhere open nothing.
     */
    private var opening: File? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showList<Certificate>("Certificados", viewModel.getCertificatesResponse(), viewModel::loadCertificates, "Você ainda não tem certificados.") { certificates ->
            RowAdapter(certificates, { it.product_name to it.issued_at }, ::download)
        }
        viewModel.getDownloadProgressLiveData().observe(viewLifecycleOwner) { downloading ->
            binding.loadingLayout.root.isVisible = downloading
            val file = opening
            // A failed download keeps opening set, so only a later successful download opens a
            // file.
            if (!downloading && file != null && viewModel.getDownloadErrorLiveData().value == null) {
                // Cleared before navigating so that a repeated progress value cannot open the same
                // file twice.
                opening = null
                openCertificate(file.path)
            }
        }
        viewModel.getDownloadErrorLiveData().observe(viewLifecycleOwner) { error ->
            error?.let { Snackbar.make(binding.root, it, Snackbar.LENGTH_LONG).show() }
        }
    }

    /** Opens the downloaded certificate at path in the PDF reader. */
    fun openCertificate(path: String) = findNavController().navigate(
        R.id.action_certificatesFragment_to_pdfReaderFragment,
        PdfReaderArgs(title = "Certificado", downloadItem = DownloadItem(download_status = 3, download_path = path)).toBundle()
    )

    private fun download(certificate: Certificate) {
        // Certificates with no file do nothing on a tap.
        val source = certificate.file ?: return
        val fileName = "certificado_${certificate.id}.pdf"
        // The name comes from the certificate id, so id 7 gives certificado_7.pdf in the cache
        // directory. That file's path is what the reader receives.
        opening = File(requireContext().cacheDir, fileName)
        viewModel.downloadCertificate(source, fileName)
    }
}
