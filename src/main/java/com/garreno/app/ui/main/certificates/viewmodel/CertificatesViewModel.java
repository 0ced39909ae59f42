/*
 * Loads the user's certificates from ContentRepository and starts certificate downloads.
 * loadCertificates triggers the list fetch through a switchMap. Download jobs run in
 * CertificateDownloadsKt and reach the PdfDownloader and the progress and error LiveData through
 * the static accessors.
 */
package com.garreno.app.ui.main.certificates.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.garreno.app.repository.ContentRepository;
import com.garreno.app.utils.download.PdfDownloader;


public final class CertificatesViewModel extends ViewModel {
    private final ContentRepository repository;
    private final PdfDownloader downloader;
    private final MutableLiveData<Boolean> certificatesRequest;
    private LiveData certificatesResponse;
    private final MutableLiveData<Boolean> downloadProgress;
    private final MutableLiveData<String> downloadError;

    public CertificatesViewModel(ContentRepository contentRepository, PdfDownloader pdfDownloader) {
        this.repository = contentRepository;
        this.downloader = pdfDownloader;
        this.certificatesRequest = new MutableLiveData<>();
        // The Boolean trigger's value is ignored. Each loadCertificates call fetches again, and
        // the response follows the newest fetch while it is observed.
        this.certificatesResponse = Transformations.switchMap(this.certificatesRequest, trigger -> repository.fetchCertificates());
        this.downloadProgress = new MutableLiveData<>();
        this.downloadError = new MutableLiveData<>();
    }

    /**
     * These static accessors give CertificateDownloadsKt the same objects as the instance getters,
     * so the download job can report through them.
     */
    public static final MutableLiveData<Boolean> getDownloadProgress(CertificatesViewModel certificatesViewModel) {
        return certificatesViewModel.downloadProgress;
    }

    public static final MutableLiveData<String> getDownloadError(CertificatesViewModel certificatesViewModel) {
        return certificatesViewModel.downloadError;
    }

    public static final PdfDownloader getDownloader(CertificatesViewModel certificatesViewModel) {
        return certificatesViewModel.downloader;
    }

    /**
     * Calls are not deduplicated. Each call starts its own
     * download job (CertificateDownloadsKt) for the given source and fileName.
     */
    public final void downloadCertificate(String source, String fileName) {
        CertificateDownloadsKt.downloadCertificate(this, source, fileName);
    }

    public final void loadCertificates() {
        // setValue means this must be called on the main thread. The value is always TRUE, and
        // each call still counts as a new request.
        this.certificatesRequest.setValue(Boolean.TRUE);
    }

    public final MutableLiveData<Boolean> getDownloadProgressLiveData() {
        return this.downloadProgress;
    }

    public final MutableLiveData<String> getDownloadErrorLiveData() {
        return this.downloadError;
    }

    public final LiveData getCertificatesResponse() {
        return this.certificatesResponse;
    }
}
