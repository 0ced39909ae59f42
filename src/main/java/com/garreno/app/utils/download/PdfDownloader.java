package com.garreno.app.utils.download;

import coroutines.AppDispatchers;

import media.MediaUtils;

import android.content.Context;

import com.garreno.app.api.TransferApi;

import java.io.File;
import java.io.IOException;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.l_2;

public final class PdfDownloader {

    private final Context context;

    private final TransferApi transferApi;

    public PdfDownloader(Context context, TransferApi transferApi) {
        this.context = context;
        this.transferApi = transferApi;
    }

    public final Object download(String url, Continuation continuation) {
        // Hands this downloader and the url to PdfDownloader$download$2, along with
        // AppDispatchers.io() and the caller's continuation.
        return l_2.R(AppDispatchers.io(), new PdfDownloader$download$2(this, url, null), continuation);
    }

    /**
     * An IOException from MediaUtils.createFile is rethrown wrapped in
     * PdfDownloader$DownloadException, so callers see one exception type.
     */
    public static final File getPdfFile(PdfDownloader downloader) {
        try {
            return MediaUtils.createFile(downloader.context);
        } catch (IOException e) {
            throw new PdfDownloader$DownloadException(e);
        }
    }

    /**
     * Static, so code holding a downloader can reach the private field.
     */
    public static final TransferApi getTransferApi(PdfDownloader downloader) {
        return downloader.transferApi;
    }
}
