/*
 * Holds the state of a PDF reader screen: the PdfRenderer and its file descriptor, set from
 * outside through the setters; the path of the file being shown; and a stream of seen-requests
 * that drives the repository's markLessonSeen. onCleared closes the renderer, then the descriptor,
 * and then deletes the file at the stored path. For those resources to be released, the setters
 * and filePath must be filled before the ViewModel is cleared. markLessonSeen sends every request
 * to the repository and, for a downloaded lesson, also starts a coroutine in viewModelScope that
 * stores the progress locally.
 */
package com.garreno.app.ui.lesson.pdf_reader;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import app.logging.LogRegistry;

import com.garreno.app.repository.AccountRepository;
import com.garreno.app.utils.download.PdfDownloader;
import com.garreno.persistence.model.DownloadItem;
import com.garreno.persistence.model.SeenRequest;

import static com.garreno.persistence.download.UpdateLessonProgressKt.updateLessonProgress;

import java.io.File;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Owns the open PdfRenderer and its file descriptor, and releases both in onCleared().
 */
public final class PDFReaderViewModel extends ViewModel {
    private PdfRenderer pdfRenderer;
    private ParcelFileDescriptor fileDescriptor;
    private final PdfDownloader downloader;
    private final MutableLiveData<Boolean> loading;
    private final MutableLiveData<SeenRequest> seenRequest;
    private LiveData seenLesson;
    private final MutableLiveData<String> filePath;

    public PDFReaderViewModel(PdfDownloader pdfDownloader, AccountRepository accountRepository) {
        this.downloader = pdfDownloader;
        this.loading = new MutableLiveData<>(Boolean.FALSE);
        this.seenRequest = new MutableLiveData<>();
        // Each new SeenRequest makes switchMap call markLessonSeen again and moves seenLesson over
        // to the new result. No call is made while seenLesson has no active observer, because
        // switchMap only reacts to its source while it is observed.
        this.seenLesson = Transformations.switchMap(this.seenRequest, accountRepository::markLessonSeen);
        Transformations.switchMap(new MutableLiveData<String>(), accountRepository::addFavorite);
        Transformations.switchMap(new MutableLiveData<String>(), accountRepository::deleteFavorite);
        this.filePath = new MutableLiveData<>();
    }

    @Override
    protected final void onCleared() {
        try {
            if (LogRegistry.getLoggerCount() > 0) {
                LogRegistry.log("on cleared");
            }
            // The renderer is closed first, while the descriptor it was opened with is still open.
            // A null field is skipped, so clearing before anything was opened is harmless.
            PdfRenderer renderer = this.pdfRenderer;
            if (renderer != null) {
                renderer.close();
            }
            ParcelFileDescriptor parcelFileDescriptor = this.fileDescriptor;
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
            LiveData<String> path = this.filePath;
            // With no path set, no file is touched. A delete is attempted only when the file
            // exists, and the log line runs only when delete() returns true.
            if (path.getValue() != null) {
                File file = new File(String.valueOf(path.getValue()));
                if (file.exists() ? file.delete() : false) {
                    if (LogRegistry.getLoggerCount() > 0) {
                        LogRegistry.log("file deleted");
                    }
                }
            }
        } catch (Throwable th) {
            // close() throws IOException, which this override cannot declare
            throw sneakyThrow(th);
        }
    }

    /**
     * The request is always recorded. The job that saves the progress offline starts only when a
     * download item is given.
     */
    public final void markLessonSeen(Context context, SeenRequest seenRequest, DownloadItem downloadItem) {
        // LiveData.setValue must run on the main thread, so this method must be called from it.
        this.seenRequest.setValue(seenRequest);
        if (downloadItem != null) {
            // The job runs in viewModelScope, so clearing the ViewModel cancels it. The lambda
            // keeps the given context and the request until it ends.
            BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, continuation) -> updateLessonProgress(context, downloadItem.getLesson_id(),
                            seenRequest.getPercent_seen(), seenRequest.getLast_time_seconds(), continuation));
        }
    }

    /**
     * These static accessors return the same objects as the instance getters, for callers that
     * hold only a reference to the ViewModel.
     */
    public static final MutableLiveData<String> getFilePath(PDFReaderViewModel viewModel) {
        return viewModel.filePath;
    }

    public static final PdfDownloader getDownloader(PDFReaderViewModel viewModel) {
        return viewModel.downloader;
    }

    public final ParcelFileDescriptor getFileDescriptor() {
        return this.fileDescriptor;
    }

    public final PdfRenderer getPdfRenderer() {
        return this.pdfRenderer;
    }

    public final MutableLiveData<String> getFilePathLiveData() {
        return this.filePath;
    }

    public final LiveData getSeenLesson() {
        return this.seenLesson;
    }

    public final void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }

    /**
     * Whatever is set here is closed in onCleared. Setting a new value does not close the one it
     * replaces.
     */
    public final void setFileDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        this.fileDescriptor = parcelFileDescriptor;
    }

    public final void setPdfRenderer(PdfRenderer pdfRenderer) {
        this.pdfRenderer = pdfRenderer;
    }

    /**
     * The cast to T is erased at runtime, so the original Throwable is rethrown unchanged and not
     * wrapped. The RuntimeException return type lets callers write throw sneakyThrow(th), so the
     * compiler treats that branch as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
