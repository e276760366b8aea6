/*
 * Runs one blocking HTTP request per run() call through an OkHttp-backed HttpURLConnection and
 * reports the outcome to a subclass through onResponse. execute resolves the URL, moves http to
 * https for hosts with a registered pin, writes a String, multipart Map or File body, then reads
 * the status and dispatches to handleResponseCode, onSuccess or onError. Subclasses supply
 * resolveUrl and onResponse and may override getMethod, getRequestBody, prepareConnection,
 * shouldReadBody and the response hooks. Response code, message and body live in instance fields
 * that each execute overwrites, so the getters reflect only the most recent request.
 */
package com.selbero.azimov.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.model.ModelCache;

import app.net.http.PinRegistry;
import app.net.http.UriExtensionsKt;
import app.net.http.AppInfoHeaders;
import app.net.http.interceptor.ApiHttpClient;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import okio.BufferedSource;
import okio.Okio;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

@Deprecated
public abstract class BaseDownloader implements Runnable {

    /**
     * Built once in the constructor and handed to every OkHttpUrlConnection that execute creates,
     * so all requests from one instance share its settings.
     */
    protected OkHttpClient.Builder httpClient;

    protected final AppInfoProvider requestConfig;

    private final PinRegistry hostResolver;

    /**
     * When non-null this overrides resolveUrl; execute stores a 302 Location here before retrying,
     * so later runs of the same instance reuse that location.
     */
    protected String url;

    private static final String TAG = "HttpRequest";

    public enum HttpMethod {
        PUT, GET, POST, DELETE, HEAD, TRACE, CONNECT, OPTIONS
    }

    protected String userAgent = "";

    /**
     * Called by run with execute's result, after every other hook for the request has finished.
     */
    protected abstract void onResponse(boolean wasSuccess);

    /**
     * Get HTTP Request URL
     *
     * @return URL string
     */
    public abstract String resolveUrl();

    public String getUrl() {
        return this.resolveUrl();
    }

    /**
     * Applied only when getRequestBody returns non-null, or when it returns DELETE, which is set
     * even without a body.
     */
    public String getMethod() {
        return HttpMethod.POST.name();
    }

    /**
     * Boxed so that null means no status was recorded; getResponseCode reports that as 0.
     */
    private Integer responseCode;

    private String responseMessage;

    private String responseBody;

    /**
     * Both timeouts are in milliseconds, so 20 seconds each, applied in configureTimeouts.
     */
    private int connectTimeout = 20000;

    private int readTimeout = 20000;

    /**
     * Uses the model title as the user agent only when a Controller instance exists, otherwise an
     * empty string; the other collaborators come from ProductManager.
     */
    public BaseDownloader() {
        this(Controller.getInstance() == null ? "" : ModelCache.getModelTitleOrEmpty(), ProductManager.getInstance().getComponent(AppInfoProvider.class), ProductManager.getInstance().getComponent(PinRegistry.class));
    }

    public BaseDownloader(String userAgent, AppInfoProvider requestConfig, PinRegistry hostResolver) {

        ApiHttpClient.ClientBuilder builder = new ApiHttpClient.ClientBuilder();

        builder.withCertificatePinning(new CertificatePinner.Builder());

        builder.withCache(Controller.getInstance());

        this.httpClient = builder.prepareBuilder();

        this.userAgent = userAgent;

        new AppInfoHeaders(requestConfig);

        this.requestConfig = requestConfig;
        this.hostResolver = hostResolver;
    }

    /**
     * Run request
     */
    @Override
    public final void run() {
        Date requestStartTime = new Date();

        final boolean isSuccessful = execute();

        onResponse(isSuccessful);
    }

    /**
     * Returning false for a success code makes execute skip onSuccess and report failure.
     */
    protected boolean shouldReadBody(HttpURLConnection httpUrlConnection) throws IOException {
        return true;
    }

    /**
     * Returning true makes execute report success at once, before redirect handling, error-stream
     * reading and the onSuccess or onError hooks.
     */
    protected boolean handleResponseCode(int responseCode, HttpURLConnection httpUrlConnection) throws IOException {
        return false;
    }

    /**
     * Null means no body is sent. A String, Map or File is written by execute, and an empty String
     * makes execute return true without opening any connection.
     */
    protected Object getRequestBody() throws IOException { return null; }

    protected boolean execute() {
        // Holds a placeholder until the final URL is known, so the catch blocks always have
        // something to log.
        String url = "<unknown>";
        // Set up the HTTP request and run it.
        OkHttpUrlConnection httpUrlConnection = null;
        try {
            String requestUrl = this.url != null ? this.url : resolveUrl();
            if (TextUtils.isEmpty(requestUrl)) {
                LogUtil.logDebug(TAG, "Request is missing a URL");
                return false;
            }

            final Uri uri = Uri.parse(requestUrl.replaceAll(" ", "%20").replaceAll("\n", ""));

            final String host = uri.getHost();
            final String scheme = uri.getScheme();

            // Switch to https for hosts that have a registered pin
            final Uri safeUri;
            if (UiUtils.isNotEmpty(host) && "http".equals(scheme) && hostResolver.findPin(host) != null) {
                safeUri = uri.buildUpon().scheme("https").build();
            } else {
                safeUri = uri;
            }
            url = UriExtensionsKt.toSafeString(safeUri);
            java.util.Date start = new java.util.Date();

            Object body = getRequestBody();

            // Empty-string body short-circuit: no connection is made, the response fields keep
            // their previous values and onResponse receives true.
            if(body != null && body.equals("")) {
                return true;
            }

            // Replaces the JVM-wide default cookie handler with a new accept-all in-memory manager
            // on every call.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

            httpUrlConnection = new OkHttpUrlConnection(new URL(safeUri.toString()), httpClient);

            configureTimeouts(httpUrlConnection);

            prepareConnection(httpUrlConnection);

            // Without a body only DELETE is set explicitly; other body-less requests keep the
            // connection's default method.
            if (HttpMethod.DELETE.name().equals(getMethod())) {
                httpUrlConnection.setRequestMethod(HttpMethod.DELETE.name());
            }

            if (body != null) {
                httpUrlConnection.setRequestMethod(this.getMethod());

                httpUrlConnection.setDoOutput(true);
                // Write the request body to the server.
                if(body instanceof String) {

                    // Encoded with the platform default charset, unlike text parts, which are
                    // explicitly UTF-8.
                    final byte[] postData = ((String) body).getBytes();
                    httpUrlConnection.getOutputStream().write(postData);
                } else if (body instanceof Map) {

                    // The same boundary literal is repeated in writeBitmapPart and writeTextPart;
                    // all three must stay identical or the parts will not be delimited.
                    final String boundary = "**********";

                    httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + boundary);

                    DataOutputStream outputStream = new DataOutputStream(httpUrlConnection.getOutputStream());
                    // The opening delimiter is written here and each part writer starts with CRLF
                    // and ends with the next delimiter, so after the loop only the closing "--"
                    // and CRLF remain; one text part a=1 yields the delimiter, CRLF, its
                    // disposition header, a blank line, 1, CRLF, the delimiter again, then "--"
                    // and CRLF.
                    outputStream.writeBytes("--");
                    outputStream.writeBytes(boundary);


                    Map<String, Object> part = (Map) body;
                    for(Object key: part.keySet()) {
                        // Values that are neither Bitmap nor String are silently skipped.
                        Object value = part.get(key.toString());

                        if(value instanceof Bitmap) {
                            outputStream.write(
                                    writeBitmapPart(key.toString(), (Bitmap) value)
                            );
                        } else if (value instanceof String) {
                            outputStream.write(
                                    writeTextPart(key.toString(), (String) value)
                            );
                        }
                    }

                    outputStream.writeBytes("--");
                    outputStream.writeBytes("\r\n");

                    outputStream.flush();
                    outputStream.close();
                } else if(body instanceof File) {
                    try (FileInputStream fileInputStream = new FileInputStream((File) body)) {
                    // Streams the file in chunks of up to 500 KB; the loop stops when read returns
                    // 0 or -1.
                    byte[] buffer = new byte[1024 * 500];

                    // write out the file
                    int read;
                    while ((read = fileInputStream.read(buffer, 0, buffer.length)) > 0)
                    {
                        httpUrlConnection.getOutputStream().write(buffer, 0, read);
                        httpUrlConnection.getOutputStream().flush();
                    }
                    }
                }
            }
            // Start the connection
            httpUrlConnection.connect();

            final int responseCode = httpUrlConnection.getResponseCode();

            this.setResponseCode(responseCode);

            this.setResponseMessage(httpUrlConnection.getResponseMessage());

            this.responseBody = null;

            boolean requestSuccess = true;

            final boolean wasHandled = handleResponseCode(responseCode, httpUrlConnection);

            if (wasHandled) {
                return true;
            }

            // Manual follow of a 302, only on the first attempt, when the url field is still null;
            // because the field is then set, a second 302 cannot recurse again, so at most one
            // extra hop happens. The finally block still disconnects this connection.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && this.url == null) {

                final String location = httpUrlConnection.getHeaderField("Location");

                if (UiUtils.isNotEmpty(location)) {

                    this.url = location;

                    httpUrlConnection.disconnect();

                    return execute();
                }
            }

            // For some responses bodies are available in the error stream
            this.readErrorStream(httpUrlConnection);

            if (isSuccessful()) {
                if (shouldReadBody(httpUrlConnection)) {
                    onSuccess(httpUrlConnection);
                } else {
                    // discard byte stream
                    requestSuccess = false;
                }
            } else {
                requestSuccess = false;
                onError(httpUrlConnection);
                LogUtil.logTaggedError(
                        TAG,
                        "Accessing " + url + ": HTTP Error " + this.getResponseCode() + " - " + this.getResponseMessage() + " - " + (this.responseBody != null ? this.responseBody : "")
                );
            }

            java.util.Date finish = new java.util.Date();

            return requestSuccess;
        } catch (SocketTimeoutException e) {
            LogUtil.logTaggedError(TAG, "msg: timed out runRequest(" + url + ") threw: " + e);
            setResponseMessage("Connection timed out");
            return false;
        } catch (MalformedURLException e) {
            LogUtil.logTaggedErrorWithThrowable(TAG, "msg: malformed URL: " + url, e);
            setResponseMessage("Connection timed out");
            return false;
        } catch (SSLException e) {
            LogUtil.logTaggedError(TAG, "Error runRequest(" + url + ") threw: " + e);
            setResponseMessage(e.getMessage());
            return false;
        } catch (IOException e) {
            LogUtil.logTaggedError(TAG, "msg: error runRequest(" + url + ") threw: " + e);
            if (httpUrlConnection != null) {
                try {
                    this.setResponseCode(httpUrlConnection.getResponseCode());
                } catch (IOException responseException) {
                    LogUtil.logTaggedErrorWithThrowable("HttpRequest", "runRequest", e);
                }
            }
            if (httpUrlConnection != null && httpUrlConnection.getErrorStream() != null) {
                this.readErrorStream(httpUrlConnection);
            } else {
                responseBody = e.getMessage();
            }

            if (getResponseCode() != 0 || !TextUtils.isEmpty(this.getResponseBody())) {
                try {
                    onSuccess(httpUrlConnection);
                } catch (IOException err) {
                    LogUtil.logTaggedErrorWithThrowable("HttpRequest", "runRequest", err);
                }
            }
        } catch (Throwable e) {
            LogUtil.logTaggedError(TAG, "msg: runRequest(" + url + ") threw: " + e);
            setResponseMessage(e.getMessage());
            if (httpUrlConnection == null && getResponseMessage() == null) {
                setResponseMessage("Connection timed out");
            }
        } finally {
            // Reached on every path, including early returns and after the recursive redirect
            // call.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Also turns on the connection's own redirect following, so the manual 302 branch in execute
     * only sees redirects that reach it.
     */
    protected void configureTimeouts(HttpURLConnection httpUrlConnection) {
        httpUrlConnection.setInstanceFollowRedirects(true);
        httpUrlConnection.setConnectTimeout(this.connectTimeout);
        httpUrlConnection.setReadTimeout(this.readTimeout);
    }

    /**
     * execute ignores the return value; an override should call super to keep the service headers
     * and Accept header.
     */
    protected boolean prepareConnection(HttpURLConnection httpUrlConnection) throws IOException {
        this.applyServiceHeaders(httpUrlConnection);

        httpUrlConnection.setRequestProperty("Accept", "*/*");

        return false;
    }

    /**
     * Any 2xx or a 302 counts as success, e.g. 204 and 302 pass while 301 and 404 fail.
     */
    protected boolean isSuccessful() {
        int responseCodeInt = this.getResponseCode();
        return (responseCodeInt >= HttpURLConnection.HTTP_OK && responseCodeInt < HttpURLConnection.HTTP_MULT_CHOICE)
                || responseCodeInt == HttpURLConnection.HTTP_MOVED_TEMP;
    }

    protected void onSuccess(HttpURLConnection httpUrlConnection) throws IOException {}

    protected void onError(HttpURLConnection httpUrlConnection) {}

    protected final void setResponseMessage(final String message) {
        this.responseMessage = message;
    }

    protected final void setResponseCode(final int responseCode) {
        this.responseCode = responseCode;
    }

    public final int getResponseCode() {
        return this.responseCode == null ? 0 : this.responseCode;
    }

    /**
     * Returns the cached body (for example from the error stream) when non-empty; otherwise reads
     * the input stream as UTF-8, wrapping it in a GZIPInputStream only when Content-Encoding is
     * exactly "gzip".
     */
    protected String readResponseBody(HttpURLConnection httpUrlConnection) throws IOException {
        String body = getResponseBody();
        if (!TextUtils.isEmpty(body)) {
            return body;
        } else {
            InputStream inputStream = httpUrlConnection.getInputStream();
            if (inputStream != null) {
                InputStream media = TextUtils.equals(httpUrlConnection.getHeaderField("Content-Encoding"), "gzip") ?
                        new GZIPInputStream(inputStream) :
                        inputStream;

                try (BufferedSource source = Okio.buffer(Okio.source(media))) {
                    return source.readUtf8();
                }
            }

            return null;
        }
    }

    public final String getResponseMessage() {
        return this.responseMessage;
    }

    /**
     * Never null, so callers get "" when no body was read.
     */
    public final String getResponseBody() {
        return this.responseBody == null ? "" : this.responseBody;
    }

    /**
     * Headers are built fresh per request and added only when the connection's host lies in one of
     * the two service domains.
     */
    public final void applyServiceHeaders(HttpURLConnection httpUrlConnection) {
        URL url = httpUrlConnection.getURL();

        String host = url.getHost();

        if (UiUtils.isNotEmpty(host) && (isHostInDomain(host, "service-platform.example") || isHostInDomain(host, "short-link.example"))) {
            AppInfoHeaders requestHeaders = new AppInfoHeaders(requestConfig);

            Map<String, String> headers = requestHeaders.buildHeaders();

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Case-insensitive, drops one trailing dot and matches the domain itself or any subdomain,
     * e.g. "API.Short-Link.example." matches while "xshort-link.example" does not, because a dot
     * must precede the domain.
     */
    private static boolean isHostInDomain(String host, String domain) {
        String name = host.toLowerCase(Locale.ROOT);
        if (name.endsWith(".")) {
            name = name.substring(0, name.length() - 1);
        }
        return name.equals(domain) || name.endsWith("." + domain);
    }

    /**
     * Read failures are only logged, leaving responseBody with whatever value it had before.
     */
    protected final void readErrorStream(HttpURLConnection httpUrlConnection) {
        try {
            if (httpUrlConnection != null) {
                InputStream errorStream = httpUrlConnection.getErrorStream();
                if (errorStream != null) {
                    try (BufferedSource source = Okio.buffer(Okio.source(errorStream))) {
                        this.responseBody = source.readUtf8();
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.logTaggedErrorWithThrowable(TAG, "HttpRequest", e);
        }
    }

    /**
     * Part layout: CRLF, a disposition header whose filename is the key plus ".jpg", a blank line,
     * the JPEG bytes at quality 100, CRLF, then the next delimiter; no Content-Type line is
     * written for the part.
     */
    protected byte[] writeBitmapPart(String key, Bitmap value) throws IOException {
        String header = "Content-Disposition: form-data; name=\""+ key +"\"; filename=\""+ key + ".jpg"+ "\"";

        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // CRLF
        output.write(("\r\n").getBytes());

        output.write(header.getBytes());

        // CRLF
        output.write(("\r\n").getBytes());
        output.write(("\r\n").getBytes());
        value.compress(Bitmap.CompressFormat.JPEG, 100, output);

        // CRLF
        output.write(("\r\n").getBytes());

        output.write("--".getBytes());
        output.write("**********".getBytes());

        return output.toByteArray();
    }

    /**
     * The header ends with a semicolon and the whole part, value included, is encoded as UTF-8,
     * followed by the next delimiter.
     */
    protected byte[] writeTextPart(String key, String value) throws UnsupportedEncodingException {
        String header = "Content-Disposition: form-data; name=\""+ key +"\";";

        String data = "\r\n" + header + "\r\n\r\n" + value + "\r\n";

        data += "--";
        data += "**********";

        return data.getBytes(StandardCharsets.UTF_8);
    }
}
