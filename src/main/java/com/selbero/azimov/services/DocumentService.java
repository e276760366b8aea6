/*
 * Opens and downloads documents described by JSON, handling access tokens along the way.
 * openDocument downloads at once when authentication does not apply. When it does apply, it fails
 * if no token is stored, and on Wi-Fi with an expired token it refreshes the token first. The
 * refresh result comes back through handleResultOnUi and handleResult, which either run the
 * download or report failure and may send the user to login. parseDocument turns JSON into a
 * Document with a formatted size. Subclasses can replace getUrl, isAuthenticated and getExtraParam
 * to change how downloads are requested.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ResultCallback;
import com.selbero.azimov.contracts.RangeCallback;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model.Document;
import com.selbero.azimov.model.DocumentDownloader;
import com.selbero.azimov.model.mainthread.MainThreadBus;

import app.config.SettingsKt;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentService {

    private String formatFileSize(String sizeStr) {
        // An empty value and the literal text "null" both produce an empty size label.
        if (TextUtils.isEmpty(sizeStr) || sizeStr.equals("null")) {
            return "";
        }
        Long size = ParseUtils.parseLong(sizeStr, null);
        if (size == null) {
            return "";
        } else if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return size / 1024 + " KB";
        } else {
            return size / 1024 / 1024 + " MB";
        }
    }

    private void handleResult(boolean result, Activity activity, String typeId, String type, Document document, ResultCallback resultCallback, RangeCallback rangeCallback, int code) {

        if (result) {
            downloadDocument(activity, typeId, type, document, resultCallback, rangeCallback);
        } else {
            // The user is sent to login only on a 401 when authorization is mandatory; every
            // failure still reports false to the callback.
            if (code == 401 && SettingsKt.isAuthorizeMandatory()) {
                MainThreadBus.post(new NavigationRequest("/login"));
            }

            resultCallback.onResult(null, null, "", false);
        }
    }

    private void handleResultOnUi(Activity activity, String typeId, String type, Document document, ResultCallback resultCallback, RangeCallback rangeCallback, boolean result, int code) {

        // When the activity is gone or finishing, nothing runs, so resultCallback is never called
        // for that refresh.
        if (activity != null && !activity.isFinishing()) {
            UiUtils.runOnUiThread(() -> handleResult(result, activity, typeId, type, document, resultCallback, rangeCallback, code));
        }
    }

    public boolean downloadPdf(Context c, String typeId, String type, Document document) {

        String url = getUrl(typeId, type, document);
        return new DocumentDownloader(c, url, isAuthenticated(), "pdf", document.getName()).start();
    }

    public Document parseDocument(String docJsonStr) {

        Document document = null;

        // Returns null for empty input or malformed JSON; missing keys become empty strings rather
        // than errors.
        if (!TextUtils.isEmpty(docJsonStr)) {
            try {
                JSONObject jsonObject = new JSONObject(docJsonStr);
                String name = jsonObject.optString("name");
                if (TextUtils.isEmpty(name)) {
                    // Lowercase keys are tried first, then the capitalised forms, so either JSON
                    // shape is accepted.
                    name = jsonObject.optString("FileName");
                }
                String id = jsonObject.optString("id");
                if (TextUtils.isEmpty(id)) {
                    id = jsonObject.optString("Id");
                }
                String size = jsonObject.optString("size");
                if (TextUtils.isEmpty(size)) {
                    size = jsonObject.optString("Size");
                }
                size = formatFileSize(size);
                document = new Document(name, id, size);
                document.setUrl(jsonObject.optString("url"));
            } catch (JSONException ex) {
                LogUtil.logDebugWithError("GetDocumentsRequest", "getDoc", ex);
            }
        }

        return document;
    }

    /**
     * Overridable hook; this version returns the url read from the document JSON.
     */
    protected String getUrl(String typeId, String type, Document document) {
        return document.getUrl();
    }

    /**
     * getExtraParam() is passed through to the downloader, and its default is empty.
     */
    protected void downloadDocument(Context c, String typeId, String type, Document document, ResultCallback resultCallback, RangeCallback rangeCallback) {

        String url = getUrl(typeId, type, document);
        DocumentDownloader.download(c, url, isAuthenticated(), document.getName(), resultCallback, rangeCallback, getExtraParam());
    }

    protected Boolean isAuthenticated() {
        return SettingsKt.isAuthenticationMandatoryForDocuments();
    }

    public void showMessage(Activity a, String message) {

        showAlertDialog(a, message);
    }

    public void showAlertDialog(Activity a, String message) {
        if (NetworkUtils.isOnline()) {
            new AlertDialog.Builder(a)
                    .setTitle(StringIds2.documentAlertTitle)
                    .setMessage(StringIds2.documentAlertMessage)
                    .setPositiveButton(StringIds2.okButton, null)
                    .create().show();
        }
    }

    public void openDocument(final Activity activity, final String typeId, final String type, final Document document, ResultCallback resultCallback, RangeCallback rangeCallback) {
        final ApiEndpoint endpoint = ApiEndpoint.live_authenticate;
        // When the live_authenticate endpoint is off or documents need no authentication, the
        // download starts at once with no token checks.
        if (!endpoint.isEnabled() || !isAuthenticated()) {
            // Live Authenticate disabled
            downloadDocument(activity, typeId, type, document, resultCallback, rangeCallback);
        } else if (TextUtils.isEmpty(SyncPrefs.getToken())) {
            // Without a stored token the request fails at once; a login navigation is posted only
            // when authorization is mandatory and the device is online.
            if (SettingsKt.isAuthorizeMandatory() && NetworkUtils.isOnline()) {
                MainThreadBus.post(new NavigationRequest("/login"));
            }
            resultCallback.onResult(null, null, "", false);
        } else {
            // The expiry check and refresh happen only on Wi-Fi; on other networks the download
            // goes ahead with the current token whatever its expiry.
            if (NetworkUtils.isWifi()) {
                final long expiresMillis = SyncPrefs.getTokenExpires("");
                if (System.currentTimeMillis() > expiresMillis) {
                    // The refresh completes asynchronously, and handleResultOnUi moves the result
                    // onto the UI thread before the download or failure handling runs.
                    SyncRefreshTokenRequest.start((result, code) -> handleResultOnUi(activity, typeId, type, document, resultCallback, rangeCallback, result, code));
                } else {
                    downloadDocument(activity, typeId, type, document, resultCallback, rangeCallback);
                }
            } else {
                downloadDocument(activity, typeId, type, document, resultCallback, rangeCallback);
            }
        }
    }

    /** Whether the document's copy that DocumentDownloader writes to documents/ is there. */
    public boolean isDownloaded(Context c, String typeId, String type, Document document) {
        // The file is looked up by document name, the same name downloadDocument passes to the
        // downloader.
        return new File(new File(c.getFilesDir(), "documents"), document.getName()).exists();
    }

    /** Removes what a failed download of the url left in documents/. */
    public void deleteDocument(Context c, String url) {
        // A null url deletes nothing; otherwise the file name is the url's last path segment.
        if (url != null) {
            new File(new File(c.getFilesDir(), "documents"), String.valueOf(Uri.parse(url).getLastPathSegment())).delete();
        }
    }

    protected String getExtraParam() {
        return "";
    }

}
