package com.selbero.azimov.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.agenda.ResultCallback;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.RangeCallback;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.services.FileDownloader;

import java.io.File;

/**
 * Downloads a document (an attachment, a PDF) into the files directory (documents/), with
 * progress, and hands the file on. A failed download hands on the copy from before, if any.
 */
public class DocumentDownloader {

    /** The progress dialog of the download in front, if its caller shows one. */
    public static ProgressDialog progressDialog;

    private final Context context;
    private final String url;
    private final boolean authenticated;
    private final String extension;
    private final String name;

    public DocumentDownloader(Context context, String url, boolean authenticated, String extension, String name) {
        this.context = context;
        this.url = url;
        this.authenticated = authenticated;
        this.extension = extension;
        this.name = name;
    }

    /**
     * Starts the download; the document opens when it is there. False when there is nothing to
     * download.
     */
    public boolean start() {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String fileName = TextUtils.isEmpty(name) || name.endsWith("." + extension) ? name : name + "." + extension;
        download(context, url, authenticated, fileName, (u, file, path, outdated) -> UiUtils.runOnUiThread(() -> {
            if (file != null) {
                UiUtils.openPdf(context, file);
            }
        }), (read, total) -> {
        });
        return true;
    }

    public static void download(Context context, String url, boolean authenticated, String name,
            ResultCallback resultCallback, RangeCallback rangeCallback) {
        download(context, url, authenticated, name, resultCallback, rangeCallback, "");
    }

    /**
     * Downloads the url (with the extra query parameters, if any) into documents/name (the url's
     * last segment without a name), then calls back on a background thread.
     */
    public static void download(Context context, String url, boolean authenticated, String name,
            ResultCallback resultCallback, RangeCallback rangeCallback, String extraParam) {
        String fullUrl = TextUtils.isEmpty(extraParam) ? url : url + (url.contains("?") ? "&" : "?") + extraParam;
        String fileName = !TextUtils.isEmpty(name) ? name : Uri.parse(url).getLastPathSegment();
        File dir = new File(context.getFilesDir(), "documents");
        dir.mkdirs();
        File file = new File(dir, fileName != null ? fileName : Integer.toHexString(url.hashCode()));
        FileDownloader downloader = new FileDownloader(file, fullUrl, rangeCallback, authenticated, null);
        downloader.setCallback(success -> {
            boolean ok = success != null && success;
            boolean exists = file.exists();
            resultCallback.onResult(url, exists ? file : null, exists ? file.getPath() : "", !ok && exists);
        });
        AppExecutors.getNetwork().execute(downloader);
    }
}
