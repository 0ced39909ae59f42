package com.garreno.app.ui.main.certificates.viewmodel;

import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.o_2;

import com.garreno.app.repository.ContentRepository;
import com.garreno.app.utils.download.PdfDownloader;

import kotlinx.coroutines.l_2;

public final class CertificatesViewModel extends h0_2 {
    private final ContentRepository repository;
    private final PdfDownloader downloader;
    private final L_2 certificatesRequest;
    private K_2 certificatesResponse;
    private final L_2 downloadProgress;
    private final L_2 downloadError;

    public CertificatesViewModel(ContentRepository contentRepository, PdfDownloader pdfDownloader) {
        this.repository = contentRepository;
        this.downloader = pdfDownloader;
        L_2 request = new L_2();
        this.certificatesRequest = request;
        // certificatesResponse is derived from certificatesRequest, so each loadCertificates call
        // feeds it.
        this.certificatesResponse = o_2.t(request, new CertificatesViewModel$responseCertificates$1(this));
        // Progress and error start empty until a download writes to them.
        this.downloadProgress = new L_2();
        this.downloadError = new L_2();
    }

    public static final L_2 getDownloadProgress(CertificatesViewModel certificatesViewModel) {
        return certificatesViewModel.downloadProgress;
    }

    public static final L_2 getDownloadError(CertificatesViewModel certificatesViewModel) {
        return certificatesViewModel.downloadError;
    }

    public static final PdfDownloader getDownloader(CertificatesViewModel certificatesViewModel) {
        return certificatesViewModel.downloader;
    }

    public static final ContentRepository getRepository(CertificatesViewModel certificatesViewModel) {
        return certificatesViewModel.repository;
    }

    /**
     * Calls are not deduplicated. Each call starts its own
     * CertificatesViewModel$downloadCertificate$1 job for the given source and fileName.
     */
    public final void downloadCertificate(String source, String fileName) {
        l_2.F(o_2.n(this), null, null, new CertificatesViewModel$downloadCertificate$1(this, source, fileName, null), 3);
    }

    public final void loadCertificates() {
        // The value is only a trigger. Sending TRUE again asks for the list once more.
        this.certificatesRequest.n(Boolean.TRUE);
    }

    public final L_2 getDownloadProgressLiveData() {
        return this.downloadProgress;
    }

    public final L_2 getDownloadErrorLiveData() {
        return this.downloadError;
    }

    public final K_2 getCertificatesResponse() {
        return this.certificatesResponse;
    }
}
