package com.garreno.app.ui.lesson.pdf_reader;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import androidx.lifecycle.G_2;
import androidx.lifecycle.K_2;
import androidx.lifecycle.L_2;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.o_2;

import app.logging.LogRegistry;

import com.garreno.app.repository.AccountRepository;
import com.garreno.app.utils.download.PdfDownloader;
import com.garreno.persistence.model.DownloadItem;
import com.garreno.persistence.model.SeenRequest;

import java.io.File;

import kotlinx.coroutines.l_2;

/**
 * Owns the open PdfRenderer and its file descriptor, and releases both in d().
 */
public final class PDFReaderViewModel extends h0_2 {
    private PdfRenderer pdfRenderer;
    private ParcelFileDescriptor fileDescriptor;
    private final PdfDownloader downloader;
    private final L_2 loading;
    private final L_2 seenRequest;
    private K_2 seenLesson;
    private final L_2 filePath;

    public PDFReaderViewModel(PdfDownloader pdfDownloader, AccountRepository accountRepository) {
        this.downloader = pdfDownloader;
        // Loading starts as false.
        this.loading = new L_2(Boolean.FALSE);
        L_2 seenRequestData = new L_2();
        this.seenRequest = seenRequestData;
        // seenLesson is derived from seenRequest, so each markLessonSeen call feeds it.
        this.seenLesson = o_2.t(seenRequestData, new PDFReaderViewModel$responseSeenLesson$1(accountRepository));
        o_2.t(new L_2(), new PDFReaderViewModel$responseFavorite$1(accountRepository));
        o_2.t(new L_2(), new PDFReaderViewModel$responseDeleteFavorite$1(accountRepository));
        this.filePath = new L_2();
    }

    @Override
    protected final void d() {
        try {
            if (LogRegistry.loggerCount() > 0) {
                LogRegistry.debug("on cleared");
            }
            PdfRenderer renderer = this.pdfRenderer;
            if (renderer != null) {
                renderer.close();
            }
            ParcelFileDescriptor parcelFileDescriptor = this.fileDescriptor;
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
            // Only a non-null path is turned into a file; "file deleted" is logged only when the
            // file existed and the delete succeeded.
            G_2 path = this.filePath;
            if (path.e() != null) {
                File file = new File(String.valueOf(path.e()));
                if (file.exists() ? file.delete() : false) {
                    if (LogRegistry.loggerCount() > 0) {
                        LogRegistry.debug("file deleted");
                    }
                }
            }
        } catch (Throwable th) {
            // close() throws IOException, which this override cannot declare
            throw sneakyThrow(th);
        }
    }

    /**
     * The request is always recorded. The PDFReaderViewModel$seenLesson$1$1 job starts only when a
     * download item is given.
     */
    public final void markLessonSeen(Context context, SeenRequest seenRequest, DownloadItem downloadItem) {
        this.seenRequest.n(seenRequest);
        if (downloadItem != null) {
            l_2.F(o_2.n(this), null, null, new PDFReaderViewModel$seenLesson$1$1(downloadItem, context, seenRequest, null), 3);
        }
    }

    public static final L_2 getFilePath(PDFReaderViewModel viewModel) {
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

    public final L_2 getFilePathLiveData() {
        return this.filePath;
    }

    public final K_2 getSeenLesson() {
        return this.seenLesson;
    }

    public final void setLoading(boolean loading) {
        this.loading.n(Boolean.valueOf(loading));
    }

    public final void setFileDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        this.fileDescriptor = parcelFileDescriptor;
    }

    public final void setPdfRenderer(PdfRenderer pdfRenderer) {
        this.pdfRenderer = pdfRenderer;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
