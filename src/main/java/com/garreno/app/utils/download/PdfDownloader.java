package com.garreno.app.utils.download;

import extensions.MediaUtils;

import android.content.Context;

import com.garreno.app.api.TransferApi;

import java.io.File;
import java.io.IOException;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class PdfDownloader {

    private final Context context;

    private final TransferApi transferApi;

    public PdfDownloader(Context context, TransferApi transferApi) {
        this.context = context;
        this.transferApi = transferApi;
    }

    public final Object download(String url, Continuation<? super String> continuation) {
        // On the IO dispatcher: the file at url is kept in a new local file, whose path is returned.
        return BuildersKt.withContext(Dispatchers.getIO(), (scope, cont) -> {
            try {
                Response<ResponseBody> response = transferApi.downloadFile(url).execute();
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                File file = getPdfFile(this);
                MediaUtils.copyStreamToFile(response.body().byteStream(), file);
                return file.getPath();
            } catch (IOException e) {
                throw new DownloadException(e);
            }
        }, continuation);
    }

    /**
     * An IOException from MediaUtils.createFile is rethrown wrapped in
     * DownloadException, so callers see one exception type.
     */
    public static final File getPdfFile(PdfDownloader downloader) {
        try {
            return MediaUtils.createFile(downloader.context);
        } catch (IOException e) {
            throw new DownloadException(e);
        }
    }

    /** A download that could not be made or kept. */
    public static final class DownloadException extends RuntimeException {
        DownloadException(IOException cause) {
            super(cause);
        }
    }
}
