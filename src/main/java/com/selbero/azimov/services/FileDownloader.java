package com.selbero.azimov.services;

import android.text.TextUtils;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.RangeCallback;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Downloader that downloads a file
 */
@Deprecated
public class FileDownloader extends BaseDownloader {

    private final File cacheFile;
    private final String url;
    private final RangeCallback progressListener;
    private final boolean useConditional;

    private BooleanCallback callback;

    private boolean useAuth;
    private String authHeader;

    private String rangeHeader;
    private String contentTypeFilter;

    /**
     * Creates an instance of the downloader
     *
     * @param cacheFile        The file to save the result to
     * @param url              The URL to use
     * @param progressListener Listener for callback
     */
    public FileDownloader(File cacheFile, String url, RangeCallback progressListener) {
        // Defaults: no auth, no content type filter, and conditional request headers enabled.
        super();
        this.cacheFile = cacheFile;
        this.url = url;
        this.progressListener = progressListener;
        this.useAuth = false;
        this.useConditional = true;
    }

    /**
     * Creates an instance of the downloader
     *
     * @param cacheFile         The file to save the result to
     * @param url               The URL to use
     * @param progressListener  Listener for callback
     * @param useAuth           Use auth header
     * @param contentTypeFilter Filter body content type
     */
    public FileDownloader(File cacheFile,
            String url,
            RangeCallback progressListener,
            boolean useAuth,
            String contentTypeFilter) {
        this(cacheFile, url, progressListener);

        this.useAuth = useAuth;
        this.contentTypeFilter = contentTypeFilter;
    }

    /**
     * Load any saved headers
     *
     * @return any saved headers
     */
    private Map<String, List<String>> loadHeaders() {
        Map<String, List<String>> map = new HashMap<>();
        // Headers live beside the cache file as "<path>.header", stored as a Java-serialized
        // HashMap.
        String filePath = this.cacheFile.getAbsolutePath() + ".header";

        // load headers from the file
        if ((new File(filePath)).exists()) {
            try (FileInputStream fis = new FileInputStream(filePath);
                    ObjectInputStream ois = new ObjectInputStream(fis)) {
                Object obj = ois.readObject();
                if (obj instanceof HashMap) {
                    // Any other stored type is ignored and treated like a missing file.
                    map = (HashMap) obj;
                }
            } catch (IOException | ClassNotFoundException ex) {
                LogUtil.logVerbose("FileDownloader", "loadHeadersFromFile: " + ex.getMessage());
            }
        }

        // An empty, missing or unreadable header file yields null, never an empty map. Callers
        // check for null.
        if (UiUtils.isNotEmpty(map)) {
            return new HashMap<>(map);
        }

        return null;
    }

    /**
     * Save any present headers
     *
     * @param map The header values
     */
    private void saveHeaders(Map<String, List<String>> map) {
        // The map is copied into a HashMap so the written object is a HashMap, which loadHeaders()
        // requires.
        map = new HashMap<>(map);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(this.cacheFile.getAbsolutePath() + ".header");
        } catch (FileNotFoundException ex) {
            LogUtil.logVerbose("FileDownloader", "saveHeadersToFile: " + ex.getMessage());
        }

        if (fos != null) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(map);
            } catch (IOException ex) {
                LogUtil.logVerbose("FileDownloader", "saveHeadersToFile: " + ex.getMessage());
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException ex) {
                        LogUtil.logVerbose("FileDownloader", "saveHeadersToFile: " + ex.getMessage());
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ex) {
                        LogUtil.logVerbose("FileDownloader", "saveHeadersToFile: " + ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Get the first entry for a given header
     *
     * @param headerFields The header fields
     * @param headerName   The header name
     * @return The first value
     */
    private String firstHeader(Map<String, List<String>> headerFields, String headerName) {
        // A null map, an absent header or an empty value list all give null. Lookups in a loaded
        // HashMap match the header name exactly, including case.
        if (headerFields != null) {
            List<String> headers = headerFields.get(headerName);
            if (headers != null && headers.size() > 0) {
                return headers.get(0);
            }
        }

        return null;
    }

    /**
     * Whether the headers represent a gzipped response
     *
     * @param headers The header fields
     * @return true if gzipped
     */
    private boolean isGzipped(Map<String, List<String>> headers) {
        // check for gzip encoding and set flag
        String encoding = firstHeader(headers, "Content-Encoding");
        // Only "gzip", in any case, counts. A missing header means not gzipped.
        return encoding != null ? encoding.equalsIgnoreCase("gzip") : false;
    }

    /**
     * Add the headers for supporting conditional responses.
     *
     * @param httpConnection The connection to add to
     */
    protected void addConditionalHeaders(HttpURLConnection httpConnection) {

        Map<String, List<String>> headers = loadHeaders();

        // Check for modified time
        if (this.cacheFile.exists()) {

            String timeStamp;

            if (headers != null) {
                // Load from headers file
                timeStamp = firstHeader(headers, "Last-Modified");
            } else {
                // Add based on file system - not exact!
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                timeStamp = format.format(new Date(cacheFile.lastModified()));
            }

            httpConnection.setRequestProperty("If-Modified-Since", timeStamp);
        }

        // Check for etag
        String etag = firstHeader(headers, "ETag");
        if (etag != null) {
            httpConnection.setRequestProperty("If-None-Match", etag);
        }
    }

    /**
     * Set the auth header to apply to the downloader
     *
     * @param authHeader The auth header
     */
    public void setAuthHeader(String authHeader) {
        this.authHeader = authHeader;
    }

    /**
     * Set a callback for this downloader
     *
     * @param callback The callback
     */
    public void setCallback(BooleanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onResponse(boolean success) {
        if (callback != null) {
            callback.onResult(success);
        }
    }

    @Override
    public void onSuccess(HttpURLConnection httpConnection) throws IOException {
        String errorBody = this.getResponseBody();
        boolean partialData = false;

        // Nothing is written for a failed request or an error body
        if (!this.isSuccessful() || !TextUtils.isEmpty(errorBody)) {
            return;
        }

        BufferedSource source = null;
        BufferedSink sink = null;

        try {
            // Check that this is a 200 response ( i.e. if we
            // get a 206 this is a "partial content" response).
            partialData = httpConnection.getResponseCode() == 206;

            // Process the headers
            if (partialData) {

                // We can only write partial data if we have an eTag to check
                // against
                String newTag = httpConnection.getHeaderField("ETag");
                if (newTag == null) {
                    return;
                }

                Map<String, List<String>> headers = loadHeaders();
                String currentETag = headers != null ? firstHeader(headers, "ETag") : null;

                // we can only write partial data if the etag matches
                if (currentETag == null || !currentETag.equalsIgnoreCase(newTag)) {
                    return;
                }
            }

            // Save new headers
            saveHeaders(httpConnection.getHeaderFields());

            // This is the response's own length, which is -1 when unknown. For a partial response
            // the bytes already cached are added to it.
            int nBytesTotal = httpConnection.getContentLength();

            // Start output at the correct position if we are
            // part of an on-going-download.
            long nBytesDownloaded = partialData ? cacheFile.length() : 0;
            if (partialData && nBytesTotal >= 0) {
                nBytesTotal += (int) nBytesDownloaded;
            }

            // Grab the input stream
            Source input = Okio.source(httpConnection.getInputStream());

            // Check if we need to gunzip
            String encoding = httpConnection.getHeaderField("Content-Encoding");
            // A gzip-encoded body has its input wrapped before reading.
            if ("gzip".equalsIgnoreCase(encoding)) {
                input = new GzipSource(input);
            }

            // Create the output file (if required)
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            // Open the output
            source = Okio.buffer(input);
            sink = Okio.buffer(Okio.sink(cacheFile, partialData));

            // The body is read in chunks of up to 8192 bytes, and progress is reported after each
            // chunk. The loop ends when a read returns 0 or less.
            for (long count; (count = source.read(sink.getBuffer(), 8192L)) > 0; ) {
                sink.emitCompleteSegments();
                nBytesDownloaded += count;
                if (this.progressListener != null) {
                    this.progressListener.onRangeChanged(nBytesDownloaded, nBytesTotal);
                }

            }
            sink.flush();

        } finally {
            // Clean up
            if (source != null) {
                // Close errors are ignored, so the sink is still closed after the source fails to
                // close.
                try {
                    source.close();
                } catch (IOException ex) {
                }
            }

            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    @Override
    protected boolean shouldReadBody(HttpURLConnection httpConnection) throws IOException {
        // Check for content
        if (!TextUtils.isEmpty(this.contentTypeFilter)) {
            // Check if the content type matches
            if (httpConnection.getHeaderField("Content-Type") == null
                    || !httpConnection.getHeaderField("Content-Type").toLowerCase().contains(contentTypeFilter)) {
                this.setResponseMessage("incompatible file content");
                return false;
            }
        }

        return true;
    }

    @Override
    protected boolean prepareConnection(HttpURLConnection httpConnection) throws IOException {
        httpConnection.setRequestProperty("Accept-Encoding", "gzip");

        // Range, set only by execute(), replaces the conditional headers rather than
        // combining with them.
        if (rangeHeader == null) {
            if (useConditional) {
                this.addConditionalHeaders(httpConnection);
            }
        } else {
            httpConnection.setRequestProperty("Range", this.rangeHeader);
        }

        if (useAuth) {
            // Add auth header
            httpConnection.setRequestProperty("Authorization", TextUtils.isEmpty(authHeader) ? SyncPrefs.getTokenFor(this.userAgent) : authHeader);
        }

        return super.prepareConnection(httpConnection);
    }

    @Override
    protected boolean execute() {
        // Check whether it is valid to only download part of the data
        Map<String, List<String>> headerFields = loadHeaders();

        // Check for a valid response
        if (headerFields != null) {
            String eTag = firstHeader(headerFields, "ETag");
            Integer contentLength = ParseUtils.parseInteger(firstHeader(headerFields, "Content-Length"), null);

            // Validate some data
            if (!TextUtils.isEmpty(eTag) && contentLength != null && contentLength > 0) {

                File checkFile;
                // For gzipped responses the length is compared against the ".gzip" file, not the
                // cache file.
                if (isGzipped(headerFields)) {
                    checkFile = new File(cacheFile.getAbsolutePath() + ".gzip");
                } else {
                    checkFile = cacheFile;
                }

                if (checkFile.exists()) {
                    long localLength = checkFile.length();
                    if (contentLength > localLength) {

                        // Check the etag & automatically delete if invalid
                        String newETag = ETagFetcher.fetchETag(getUrl()).eTag;

                        if (eTag.equalsIgnoreCase(newETag)) {
                            // Build the range header
                            this.rangeHeader = "bytes=" + localLength + "-";
                        } else {
                            // Delete invalid file
                            checkFile.delete();
                            return false;
                        }
                    }
                }
            }
        }

        return super.execute();
    }

    @Override
    public String resolveUrl() {
        return url;
    }

    public File getFile() {
        return cacheFile;
    }

}
