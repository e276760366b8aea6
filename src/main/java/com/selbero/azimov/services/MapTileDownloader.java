/*
 * Downloads zipped map tile archives, unzips them into app storage and stores the extracted folder
 * path in UserPreferences, so later requests for the same URL get that path without downloading.
 * startDownload first checks pendingUrls for duplicates. It then either answers from the stored
 * path, rejects a malformed or offline request, or builds a FileDownloader that enqueue runs on
 * the network executor. When the downloader calls back, onDownloadFinished unzips the archive and
 * reports the path to the ToggleListener, or posts a map refresh event. It then drops the URL from
 * both collections. ProgressListeners receive download and unzip percentages and queue counts.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.StorageUtils;
import com.selbero.azimov.agenda.ZipHelper;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.RangeCallback;
import com.selbero.azimov.contracts.ToggleListener;
import com.selbero.azimov.fragments.VenueHeaderFragment;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.mainthread.MainThreadBus;

import app.config.SemanticStrings;
import app.net.http.UriExtensionsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class MapTileDownloader {

    /**
     * Created lazily by getInstance; every static helper goes through this one object.
     */
    private static MapTileDownloader instance;
    /**
     * Notified in registration order by notifyProgress, the unzip callback and both queue
     * notifications.
     */
    private final ArrayList<ProgressListener> listeners = new ArrayList<>();
    /**
     * URLs that are queued or still downloading. It backs isDownloaded and the duplicate check in
     * startDownload, and its size feeds the queue counts; it is also the lock for changes spanning
     * both collections.
     */
    private final List<String> pendingUrls = new CopyOnWriteArrayList<>();
    /**
     * Downloaders in submission order; startDownload inspects only its head when reattaching a
     * callback.
     */
    private final Queue<FileDownloader> downloadQueue = new ConcurrentLinkedQueue<>();

    private MapTileDownloader() {
        // Do not allow instantiation
    }

    public static void download(Context context, String url, ToggleListener listener) {
        MapTileDownloader.getInstance().startDownload(context, url, listener);
    }

    public static MapTileDownloader getInstance() {
        if (instance == null) {
            instance = new MapTileDownloader();
        }
        return instance;
    }

    private BooleanCallback createCallback(final Context context, final File file, final String url, final ToggleListener listener, final FileDownloader downloader) {
        // The callback captures the downloader, so onDownloadFinished can read its HTTP response
        // code and remove it from the queue.
        return success -> onDownloadFinished(file, downloader, context, url, listener, success);
    }

    /**
     * Returns null when url is not a valid URL, in which case startDownload leaves the queued
     * downloader's callback unchanged.
     */
    private File fileForUrl(Context context, String url) {
        URL mUrl = null;
        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
        }

        return mUrl != null ? localFileFor(context, mUrl) : null;
    }

    private File localFileFor(Context context, URL mUrl) {
        // Takes the last path component of URL.getFile(); for a file part /maps/tiles.zip the name
        // is tiles.zip.
        String filename = new File(mUrl.getFile()).getName();
        // The storage directory string is joined to the file name without adding a separator.
        return new File(StorageUtils.getStorageDir(context) + filename);
    }

    public static String downloadedMarkerKey(String url) {
        // Key under which unzipStream stores the extracted path; for url u the key is
        // u_tiles_downloaded.
        return url + "_tiles_downloaded";
    }

    /**
     * True only while the URL is in pendingUrls. onDownloadFinished removes it, so this reads
     * false once a download has completed.
     */
    public static boolean isDownloaded(String url) {
        return getInstance().pendingUrls.contains(url);
    }

    private void notifyProgress(final String url, long transferred, long total) {
        for (ProgressListener listener : listeners) {
            // Integer percentage, multiplied before dividing in long arithmetic; 512 of 2048 bytes
            // gives 100*512/2048 = 25.
            listener.onDownloadProgress(url, (int) (100 * transferred / total));
        }
    }


    private void onDownloadFinished(File file, FileDownloader downloader, Context context, String url, ToggleListener listener, Boolean pSuccess) {
        // A null result from the downloader counts as failure.
        boolean success = pSuccess != null ? pSuccess : false;
        if (!success && file != null && downloader != null) {
            // A failed transfer still counts as success when the server answered 304 Not Modified
            // and the local archive already exists, so that archive is unzipped.
            success = file.exists() && downloader.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED;
        }

        String path = null;

        if (success) {
            // Unzip progress reaches each ProgressListener as a percentage computed the same way
            // as download progress.
            path = unzipFile(context, file, (transferred, total) -> {
                for (ProgressListener progressListener : listeners) {
                    progressListener.onUnzipProgress(url, (int) (100 * transferred / total));
                }
            }, url);
        }
        // The listener gets path, which stays null when neither the transfer nor the unzip
        // succeeded. Without a listener, a map refresh for this url is posted instead.
        if (listener != null) {
            listener.onToggled(true, path, true);
        } else {
            MainThreadBus.post(new VenueHeaderFragment.MapRefreshEvent(url));
        }
        // Both collections change under the same lock that enqueue and startDownload hold, so the
        // duplicate check sees them updated together.
        synchronized (pendingUrls) {
            pendingUrls.remove(url);
            downloadQueue.remove(downloader);
        }
        notifyDownloadFinished();
    }

    /**
     * Opens the archive twice. ZipFile is used only to count entries for the progress total, and
     * unzipStream reads the FileInputStream. It returns null after logging when the file is
     * missing, is not a zip or cannot be read. Try-with-resources closes both.
     */
    public static String unzipFile(Context context, File file, RangeCallback callback, String url) {
        try (FileInputStream in = new FileInputStream(file); ZipFile zip = new ZipFile(file)) {
            return unzipStream(context, in, zip.size(), callback, url);
        } catch (FileNotFoundException e) {
            LogUtil.logTaggedErrorWithThrowable("MapTileDownloader", "unzipOverlay File: " + UriExtensionsKt.toSafeString(url), e);
        } catch (ZipException e) {
            LogUtil.logTaggedErrorWithThrowable("MapTileDownloader", "unzipOverlay Zip:" + UriExtensionsKt.toSafeString(url), e);
        } catch (IOException e) {
            LogUtil.logTaggedErrorWithThrowable("MapTileDownloader", "unzipOverlay IO:" + UriExtensionsKt.toSafeString(url), e);
        }
        return null;
    }

    /**
     * Extracts into the storage directory and returns the path of the subfolder named after the
     * archive. It returns null when the URL has no last path segment or extraction fails.
     */
    public static String unzipStream(Context context, InputStream inputStream, long size, RangeCallback callback, String url) {
        File destination = new File(StorageUtils.getStorageDir(context));
        Uri uri = Uri.parse(url);
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment == null) {
            return null;
        }
        // The unzipped folder is named after the archive without its extension
        String name = lastPathSegment.indexOf('.') >= 0 ? lastPathSegment.substring(0, lastPathSegment.indexOf('.')) : lastPathSegment;
        // The name is cut at the first dot, so tiles.v2.zip gives the folder name tiles.
        File directory = new File(destination, name);
        try {
            LogUtil.logInfo("UNZIP", "start...");
            long now = System.currentTimeMillis();
            // Entries are extracted into destination itself; directory only builds the returned
            // path.
            ZipHelper.unzip(inputStream, destination, size, callback);
            now = System.currentTimeMillis() - now;
            LogUtil.logInfo("UNZIP", "" + now + "ms");
        } catch (MalformedURLException e) {
            LogUtil.logTaggedError("MapTileDownloader", "unzipOverlay Wrong url: " + UriExtensionsKt.toSafeString(uri));
            return null;
        } catch (FileNotFoundException e) {
            LogUtil.logTaggedError("MapTileDownloader", "unzipOverlay File not found: " + UriExtensionsKt.toSafeString(uri));
            return null;
        } catch (IOException e) {
            LogUtil.logTaggedError("MapTileDownloader", "unzipOverlay Failed to unzip: " + UriExtensionsKt.toSafeString(uri));
            return null;
        } catch (SecurityException e) {
            LogUtil.logDebug("MapTileDownloader", e.getMessage());
            return null;
        }
        String path = directory.getAbsolutePath();
        // This stored path is what lets startDownload answer later requests for this url without a
        // download.
        UserPreferences.getDefault().putString(downloadedMarkerKey(url), path);
        return path;
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    /**
     * Both collections are updated under the lock before the downloader goes to the network
     * executor, so a concurrent startDownload for the same url already finds it pending.
     */
    public void enqueue(FileDownloader downloader) {
        synchronized (pendingUrls) {
            downloadQueue.add(downloader);
            pendingUrls.add(downloader.getUrl());
        }
        AppExecutors.getNetwork().execute(downloader);
        notifyQueueChanged();
    }

    /**
     * Each request takes one of five outcomes: duplicate, malformed, already extracted, offline,
     * or a new download. Every outcome except the duplicate ends with notifyQueueChanged.
     */
    public void startDownload(final Context context, final String url, final ToggleListener listener) {
        synchronized (pendingUrls) {
            boolean result = pendingUrls.contains(url);

            // A duplicate returns without starting anything whenever the queue is non-empty. If
            // the head is this url, its callback is replaced, so the newest listener gets the
            // result and the earlier one no longer does. With an empty queue the request falls
            // through to the checks below.
            if (result) {
                // Only the head of the queue is checked for a matching download
                Iterator<FileDownloader> iterator = downloadQueue.iterator();
                if (iterator.hasNext()) {
                    FileDownloader item = iterator.next();
                    if (url.equals(item.getUrl())) {
                        final File file = fileForUrl(context, url);
                        if (file != null) {
                            item.setCallback(createCallback(context, file, url, listener, item));
                        }
                    }
                    return;
                }
            }
        }

        final String key = downloadedMarkerKey(url);
        URL validUrl;
        try {
            validUrl = new URL(url);
        } catch (MalformedURLException e) {
            if (listener != null) {
                // A malformed url is reported as not toggled, with no path.
                listener.onToggled(false, null, false);
            }
            notifyQueueChanged();
            return;
        }

        // A previously extracted archive is reported with its stored path and false as the last
        // argument, unlike the true sent after a fresh download.
        if (UserPreferences.getDefault().contains(key)) {
            String path = UserPreferences.getDefault().getString(key, null);
            if (listener != null) {
                listener.onToggled(true, path, false);
            }
            notifyQueueChanged();
            return;            
        }

        if (!NetworkUtils.isConnected()) {
            if (listener != null) {
                // The toast is shown only for an Activity context and only when a listener is
                // present.
                if (context instanceof Activity) {
                    MessageBuilder.create()
                            .setText(SemanticStrings.mapOverlayUnavailableToast())
                            .show();
                }
                listener.onToggled(false, null, false);
            }
            notifyQueueChanged();
            return;
        }
        RangeCallback downloadCallback = (transferred, total) -> notifyProgress(url, transferred, total);
        File file = localFileFor(context, validUrl);
        // The target file is the same path fileForUrl computes, so a callback reattached later
        // points at the same archive.
        FileDownloader downloader = new FileDownloader(file, url, downloadCallback);
        downloader.setCallback(createCallback(context, file, url, listener, downloader));
        enqueue(downloader);
        notifyQueueChanged();
    }

    public void notifyQueueChanged() {
        for (ProgressListener listener : listeners) {
            // Reports the pending count as both index and size.
            listener.onQueueUpdated(pendingUrls.size(), pendingUrls.size());
        }
    }

    public void notifyDownloadFinished() {
        for (ProgressListener listener : listeners) {
            // Runs after the finished url has been removed, so the index is one below the
            // remaining count: with 2 still pending, listeners get (1, 2).
            listener.onQueueUpdated(pendingUrls.size() - 1, pendingUrls.size());
        }
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    /**
     * Progress values are percentages. onQueueUpdated receives the counts computed by
     * notifyQueueChanged and notifyDownloadFinished.
     */
    public interface ProgressListener {
        void onDownloadProgress(String url, int progress);
        void onUnzipProgress(String url, int progress);
        void onQueueUpdated(int index, int size);
    }
}
