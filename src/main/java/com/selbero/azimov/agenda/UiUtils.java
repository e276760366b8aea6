package com.selbero.azimov.agenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.selbero.azimov.BoolResources;
import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.dialogs.MarketPromptFragment;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.NavigationFragment;
import com.selbero.azimov.fragments.WebContentFragment;
import com.selbero.azimov.model.DocumentDownloader;
import com.selbero.azimov.model.GlobalPreferences;
import com.selbero.azimov.model.ModelCache;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.settings.AppSettings;

import app.config.SettingsKt;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class containing common methods
 */
public class UiUtils {

    /**
     * Global enabled flag
     */
    private static boolean enabled;

    /**
     * Sets the global enabled flag
     *
     * @param enabled
     */
    public static void setEnabled(boolean enabled) {

        UiUtils.enabled = enabled;

    }

    /**
     * @return the global enabled flag
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * @return true if bluetooth enabled, false if not
     */
    @SuppressLint("MissingPermission")
    public static boolean isBluetoothEnabled() {

        // A missing Bluetooth permission surfaces here as a SecurityException and is reported as
        // "not enabled" rather than thrown.
        try {

            BluetoothAdapter adapter = getBluetoothAdapter();
            return adapter != null && adapter.isEnabled();

        } catch (SecurityException e) {

            LogUtil.logVerbose("UTIL", e.getMessage());

            return false;
        }

    }

    /**
     * @return true current orientation is landscape, false if not
     */
    public static boolean isLandscape() {

        // Square or undefined orientations count as not landscape.
        return Controller.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

    }

    /** Google Maps v2 draws with OpenGL ES 2.0: devices below it are not supported. */
    public static boolean isDeviceSupported(Context context) {
        return ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    /**
     * @param context
     * @return True if the Google Play services are present
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Any status other than SUCCESS, including one that asks for an update, counts as
        // unavailable.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }

    /**
     * Indicates whether the landscape layout should be used, i.e. the device is in landscape and
     * {@link #isTabletNonSlave(Activity, AppSettings)} is false.
     *
     * @return true if it should be used, false if not
     */
    public static boolean shouldUseLandscapeLayout(Activity activity, AppSettings rootSetting) {

        // A visible tablet container outside SLAVE wins over orientation, so this is false there
        // even in landscape.
        return !isTabletNonSlave(activity, rootSetting) && isLandscape();
    }

    /**
     * Indicates whether the current tablet container is shown and the given setting is not
     * {@link AppSettings#SLAVE}.
     *
     * @return true if present, false if not
     */
    public static boolean isTabletNonSlave(Activity activity, AppSettings rootSetting) {
        return isTabletContainerShown(activity) && !AppSettings.SLAVE.equals(rootSetting);
    }

    /**
     * @return true if in main thread, false if not
     */
    public static boolean isOnMainThread() {

        // Compares thread identity, so it works from threads that have no Looper of their own.
        return Looper.getMainLooper().getThread() == Thread.currentThread();

    }

    /**
     * @param context
     * @return true if the GLES2 is present or higher allowed by the system
     */
    public static boolean isGlEs2OrHigher(Context context) {
        return getGlEsMajorVersion(context) >= 2;
    }

    /**
     * Gets the major opengl version
     *
     * @param context
     * @return
     */
    private static int getGlEsMajorVersion(Context context) {
        FeatureInfo[] featureInfos = context.getPackageManager()
                .getSystemAvailableFeatures();
        // Returns 1 when the system lists no features.
        if (featureInfos != null && featureInfos.length > 0) {
            for (FeatureInfo featureInfo : featureInfos) {
                // In the system feature list, the entry with a null name carries the OpenGL ES
                // version. The first such entry decides, and an undefined version counts as 1.
                if (featureInfo.name == null) {
                    return featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED ? extractMajorVersion(featureInfo.reqGlEsVersion) : 1;
                }
            }
        }
        return 1;
    }

    /**
     * Extracts the major version from the int
     *
     * @param featureVersion
     * @return
     */
    private static int extractMajorVersion(int featureVersion) {
        // The major version sits in the upper 16 bits and the minor version in the lower 16 bits,
        // e.g. 0x00030001 gives 3.
        return (featureVersion & 0xffff0000) >> 16;
    }

    /**
     * @return true if the resource flag is disabled or a current db name is stored, false if not
     */
    public static boolean isDbReady() {

        // With the resource flag off there is no database to wait for, so this is always true.
        return !SettingsKt.isResourceFlagEnabled() || GlobalPreferences.getInstance().contains("currentDbName");

    }

    /**
     * @return true if it is a tablet layout, false if not
     */
    public static boolean isTabletLayout() {

        return Controller.getContext().getResources().getBoolean(BoolResources.tabletLayoutRes) && SettingsKt.isTabletEnabled();

    }

    /**
     * Indicates whether the tablet container should be used or not
     *
     * @return true if present, false if not
     */
    public static boolean hasTabletContainer(Activity activity) {
        // The checks short-circuit, so the view lookup only runs when the layout resource flag is
        // set.
        return activity != null && activity.getResources().getBoolean(BoolResources.navigationLayoutRes)
                && activity.findViewById(ResourceIds2.tabletContainer) != null && isTabletLayout();
    }

    /**
     * Indicates whether the currently tablet container is shown or not
     *
     * @return true if shown, false if not
     */
    public static boolean isTabletContainerShown(Activity activity) {
        // hasTabletContainer already proved the view exists, so this second lookup is not null.
        // isShown also needs every ancestor to be visible.
        return activity != null && UiUtils.hasTabletContainer(activity) && activity.findViewById(ResourceIds2.tabletContainer).isShown();
    }

    /**
     * @return true if the layout is a tablet layout and {@link #isTabletNonSlave(Activity, AppSettings)}
     * is false, false if not
     */
    public static boolean isTabletLayoutNotSlave(Activity activity, AppSettings rootSetting) {
        return !isTabletNonSlave(activity, rootSetting) && isTabletLayout();
    }

    public static boolean isTabletLandscape() {
        return isTabletLayout() && isLandscape();
    }

    /**
     * @param url
     * @return true if it starts with http or https, false if not
     */
    public static boolean isHttpUrl(String url) {

        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));

    }

    /**
     * @param input
     * @return the input if it is null or starts with http or https, the input prepended with https:// if not
     */
    public static String ensureHttps(@Nullable String input) {
        return input == null || input.startsWith("http://") || input.startsWith("https://") ? input : "https://" + input;
    }

    /**
     * Extracts an int array and returns a list
     *
     * @param array
     * @return
     */
    public static ArrayList<Integer> toIntegerList(JSONArray array) {

        // Non-numeric entries become 0 through optInt, e.g. ["a", 2] gives [0, 2]. Numeric strings
        // are coerced, e.g. "5" gives 5.
        ArrayList<Integer> list = new ArrayList<>(array.length());

        for (int i = 0; i < array.length(); i++) {

            list.add(array.optInt(i));

        }

        return list;

    }

    /**
     * Parses an integer list from a Json array and returns an empty list if there are any errors or if the
     * source string is empty
     *
     * @param json
     * @return
     */
    public static List<Integer> parseIntegerList(String json) {

        if (TextUtils.isEmpty(json)) {

            // Callers must not modify the result: the empty cases return an immutable list, while
            // success returns a mutable ArrayList.
            return Collections.emptyList();

        }

        try {

            JSONArray array = new JSONArray(json);

            return toIntegerList(array);

        } catch (JSONException e) {

            LogUtil.logTaggedErrorWithThrowable("Util", "jsonArrayToIntegerList", e);

            return Collections.emptyList();

        }

    }

    /**
     * Extracts a string array and returns a list
     *
     * @param array
     * @return
     */
    public static ArrayList<String> toStringList(JSONArray array) throws JSONException {

        ArrayList<String> list = new ArrayList<>(array.length());

        for (int i = 0; i < array.length(); i++) {

            // A failure on any element aborts the whole list, and parseStringList then returns an
            // empty list.
            list.add(array.getString(i));

        }

        return list;

    }

    /**
     * Parses an string list from a Json array and returns an empty list if there are any errors or if the
     * source string is empty
     *
     * @param json
     * @return
     */
    public static List<String> parseStringList(String json) {

        if (TextUtils.isEmpty(json)) {

            return Collections.emptyList();

        }

        try {

            JSONArray array = new JSONArray(json);

            return toStringList(array);

        } catch (JSONException e) {

            LogUtil.logTaggedErrorWithThrowable("Util", "jsonArrayToStringList", e);

            return Collections.emptyList();

        }

    }

    /**
     * @param json
     * @return a map of string to string containing values from the json object
     */
    public static Map<String, String> toStringMap(JSONObject json) {

        Map<String, String> map = new HashMap<>(json.length());

        Iterator<String> keys = json.keys();

        for (; keys.hasNext(); ) {

            String key = keys.next();

            // Non-string values are stored in their string form, e.g. a nested object becomes its
            // JSON text.
            String value = json.optString(key);

            map.put(key, value);

        }

        return map;

    }

    /**
     * Converts a map to a json object, entries that can't be stored are skipped
     *
     * @param map
     * @return
     */
    public static JSONObject mapToJsonObject(Map<String, Object> map) {

        JSONObject json = new JSONObject();

        for (Map.Entry<String, Object> entry : map.entrySet()) {

            try {

                // Values JSONObject refuses, such as NaN or infinite numbers, are dropped
                // silently. A null value leaves the key absent.
                json.put(entry.getKey(), entry.getValue());

            } catch (JSONException e) {
            }

        }

        return json;

    }

    /**
     * Opens a uri using the default application
     *
     * @param context
     * @param uri
     */
    public static void openUri(Context context, String uri) {
        Intent itBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Needed because callers may pass a non-Activity context, such as the application context
        // held by BrowserLauncher.
        itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(itBrowser);
    }

    /**
     * Open the url and adds "http://" if required
     *
     * @param context
     * @param url
     */
    public static void openUrl(Context context, String url) {
        openUrlWithScheme(context, url, true);
    }

    /**
     * Open the url and adds "http://" if required
     *
     * @param context
     * @param url
     */
    public static void openUrlWithScheme(Context context, String url, boolean ensureScheme) {
        String urlToUse = url;

        if (ensureScheme && urlToUse != null && urlToUse.length() >= 4
                && !urlToUse.substring(0, 4).equalsIgnoreCase("http")) {
            if (!urlToUse.startsWith(context.getString(StringIds2.appScheme))) {
                urlToUse = "http://" + urlToUse;
            }
        }

        openUri(context, urlToUse);
    }

    /**
     * Intersects two sets
     *
     * @param a
     * @param b
     * @param <T>
     * @return
     */
    public static <T> Set<T> intersect(Set<T> a, Set<T> b) {
        Set<T> out = new HashSet<>();

        // Iterates only over a, so pass the smaller set first. The result is a new set, and
        // neither input is changed.
        for (T key : a) {
            if (b.contains(key)) {
                out.add(key);
            }
        }

        return out;
    }

    /**
     * Checks value for emptiness
     *
     * @param value
     * @return
     */
    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * Checks value for emptiness
     *
     * @param map
     * @return
     */
    public static boolean isNotEmpty(Map map) {
        return map != null && !map.isEmpty();
    }

    /**
     * Shows the action bar
     *
     * @param activity
     */
    public static void showActionBar(FragmentActivity activity) {
        // The activity must be an AppCompatActivity, or this cast throws ClassCastException.
        AppCompatActivity parent = (AppCompatActivity) activity;
        ActionBar actionBar = parent.getSupportActionBar();

        if (actionBar != null && !actionBar.isShowing()) {

            actionBar.show();
        }

        // The shadow view is optional in layouts; activities without it are left as they are.
        View actionbarShadow = activity.findViewById(ResourceIds2.actionbarShadow);
        if (actionbarShadow != null) {
            actionbarShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the action bar
     *
     * @param activity
     */
    public static void hideActionBar(FragmentActivity activity) {
        AppCompatActivity parent = (AppCompatActivity) activity;
        ActionBar actionBar = parent.getSupportActionBar();

        if (actionBar != null && actionBar.isShowing()) {

            actionBar.hide();
        }

        View actionbarShadow = activity.findViewById(ResourceIds2.actionbarShadow);
        if (actionbarShadow != null) {
            actionbarShadow.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the softInput
     *
     * @param activity
     * @param windowToken
     */
    public static void hideSoftInput(Activity activity, IBinder windowToken) {
        if (activity == null) {
            return;
        }

        final InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // Flags 0 hides the keyboard regardless of how it was shown.
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    /**
     * Shows the soft input if possible
     *
     * @param context
     * @param focusedView
     */
    public static void showSoftInput(Context context, View focusedView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard on the hosting activity of the fragment
     *
     * @param fragment
     */
    public static void hideKeyboard(Fragment fragment) {
        hideSoftInputFromView(fragment.getActivity(), fragment.getView());
    }

    /**
     * Hides the soft input displayed in the given view
     *
     * @param activity
     * @param view
     */
    public static void hideSoftInputFromView(Activity activity, View view) {
        if (view != null) {
            hideSoftInput(activity, view.getWindowToken());
        }
    }

    /**
     * The unique id of this device as a uuid
     */
    private static String uniqueId;

    /**
     * @return the unique id of this device as a uuid, created and stored on first use
     */
    public static synchronized String getUniqueId(Context context) {

        // Synchronized so that two first calls can't generate and store different ids.
        if (uniqueId == null) {

            final SharedPreferences sharedPrefs =
                    context.getSharedPreferences("PREF_UNIQUE_ID", 0);

            uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);

            if (uniqueId == null) {

                // Only reached when nothing is stored yet. The id then stays fixed until the app
                // data is cleared.
                uniqueId = UUID.randomUUID().toString();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PREF_UNIQUE_ID", uniqueId);
                // apply() writes asynchronously, but the static field already holds the value, so
                // later calls in this process see it at once.
                editor.apply();

            }
        }

        return uniqueId;
    }

    /**
     * Converts device independent pixels to display metric pixels
     *
     * @param dp
     * @return
     */
    public static int dpToPx(int dp) {
        final float scale = Controller.getContext().getResources().getDisplayMetrics().density;

        // Adding 0.5 rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Converts pixels to scaled pixels
     *
     * @param px
     * @return
     */
    public static float pxToSp(float px) {
        final float scale = Controller.getContext().getResources().getDisplayMetrics().scaledDensity;

        // Example: 30 px at a scaledDensity of 2.0 gives 15 sp.
        return px / scale;
    }

    /**
     * Converts device independent pixels to display metric pixels
     *
     * @param px
     * @return
     */
    public static int dipToPx(int px) {
        // The float result is truncated, not rounded, e.g. 3 at density 1.5 gives 4 here but 5
        // from dpToPx.
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, Controller.getContext().getResources().getDisplayMetrics());

        return value;
    }

    /**
     * Returns a string with as many placeholders as the one given
     * Example: ?,?,? for a placeholderCount of 3
     *
     * @param placeholderCount
     * @return
     */
    public static String buildPlaceholders(int placeholderCount) {
        // Zero or a negative count throws instead of returning an empty string.
        if (placeholderCount < 1) {
            throw new RuntimeException("No placeholders invalid length");
        } else {
            // n marks plus n - 1 commas, e.g. a count of 3 needs capacity 5 for "?,?,?".
            StringBuilder stringBuilder = new StringBuilder(2 * placeholderCount - 1);
            stringBuilder.append("?");

            for (int i = 1; i < placeholderCount; ++i) {
                stringBuilder.append(",?");
            }

            return stringBuilder.toString();
        }
    }

    /**
     * Start the system dialer with a dial intent
     *
     * @param context
     * @param chooserTitle the title for the dialer alert if more than one app is installed.
     * @param dialUri      the uri to dial
     */
    public static void startDialer(Context context, String chooserTitle, Uri dialUri) {
        // ACTION_DIAL only pre-fills the dialer and does not place the call. The chooser is shown
        // when more than one app can handle it.
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_DIAL, dialUri), chooserTitle);
        context.startActivity(intent);
    }

    /**
     * Dials the number in the default dailer
     *
     * @param context
     * @param number
     * @param title
     */
    public static void dialPhone(Context context, String number, String title) {
        startDialer(context, title, Uri.parse("tel:" + number));
    }

    /**
     * Sends an SMS with default messaging application or shows a picker
     * with all the available messaging apps
     *
     * @param context:
     * @param body:    optional
     * @param number:  optional
     */
    public static void sendSms(Context context, String number, String body) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // The URI carries no recipient; the number travels in the "address" extra.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body", body);
        // Without a number the messaging app opens with no recipient.
        if (number != null)
            sendIntent.putExtra("address", number);

        // Wrapped in a chooser, so the user picks the app even when a default exists.
        context.startActivity(Intent.createChooser(sendIntent, "Send SMS"));
    }

    /**
     * Opens the general market at the app's package name page
     *
     * @param activity
     * @param chooserTitle
     */
    public static void openAppInMarket(Activity activity, String chooserTitle) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())), chooserTitle));
    }

    /**
     * Sends an email with content coming from a mailto link
     *
     * @param context: context
     * @param href:    entire mailto link ie:
     *                 mailto:xxx@xxx.xx?
     *                 subject=someSubject&body=sampleBody*21&sampleBody
     */

    public static void sendMailTo(Context context, String href) {
        // Anything that is not a mailto link is ignored, with no error.
        if (context == null || TextUtils.isEmpty(href) || !href.startsWith("mailto:")) {
            return;
        }

        MailTo mailTo = MailTo.parse(href);
        // The parsed "to" part is passed as a single recipient entry. Null attachment and title
        // make sendEmail fall back to its default chooser title.
        sendEmail(context, new String[]{mailTo.getTo()}, mailTo.getSubject(), mailTo.getBody(), null,
                null);
    }

    /**
     * Plays audio via an installed app
     *
     * @param context      of the request
     * @param source       which is the audio url
     * @param chooserTitle the prompt title to show if there is more than one available app
     */
    public static void playAudio(Context context, String source, String chooserTitle) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(Uri.parse(source), "audio/*");
        context.startActivity(Intent.createChooser(intent, chooserTitle));

    }

    /**
     * Opens the app the play store according to the package name
     *
     * @params packageName of the app
     */
    public static void openInMarket(Context context, String packageName) {

        if (TextUtils.isEmpty(packageName)) {

            return;

        }

        Intent itBrowser = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));

        // Starting an activity from a non-Activity context needs a new task. Activities keep the
        // current task.
        if (!(context instanceof Activity)) {

            itBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(itBrowser);

    }

    /**
     * @return the google play advertising id, or null if it is unavailable or ad tracking is limited
     */
    @Nullable
    public static String getAdvertisingId() {

        Context context = Controller.getContext();

        // Without Play services this returns null without trying the lookup.
        if (isGooglePlayServicesAvailable(context)) {

            try {

                com.google.android.gms.ads.identifier.AdvertisingIdClient.Info adInfo =
                        com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);

                if (!adInfo.isLimitAdTrackingEnabled()) {

                    return adInfo.getId();
                }

            } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {

                // Lookup failures are only logged, and the method falls through to return null.
                LogUtil.logVerbose("UTIL", e.getMessage());

            }

        }

        return null;
    }

    /**
     * Helper method to resolve the file content provider Uri of a file. Only files inside
     * {@link ModelCache#getCacheDirectory(Context)} are resolved.
     *
     * @param context
     * @param file
     * @return the uri, or null if the file is outside the cache directory or can't be resolved
     */
    public static Uri getFileUri(Context context, File file) {

        // check if file is found in cache directory
        String cacheDir = ModelCache.getCacheDirectory(context);
        // A plain string-prefix test on the path decides whether the FileProvider is tried.
        boolean foundInCacheDir = file.toString().startsWith(cacheDir);
        Uri fileUri = null;

        // check for Uri
        if (foundInCacheDir) {
            try {

                // The authority must match a provider declared by the app. A file outside the
                // provider's configured paths raises IllegalArgumentException, which leaves the
                // result null.
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
            }
        }

        return fileUri;
    }

    /**
     * Helper method to show an installed PDF viewer for a PDF file. If the file is in the cache folder
     * or the app's files folder, then it is opened with a file content provider, else it is opened
     * with a plain file uri.
     *
     * @param context
     * @param file
     */
    public static void openPdf(Context context, File file) {

        if (context == null || file == null) {
            return;
        }

        // check if file is found in cache directory
        String cacheDir = ModelCache.getCacheDirectory(context);

        Intent target;

        // Cache files and the app's own files (both in res/xml/file_paths.xml) are shared through
        // a content URI. Other files go as a plain file URI.
        if (file.toString().startsWith(cacheDir)
                || file.toString().startsWith(context.getFilesDir() + File.separator)) {

            try {

                Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

                target = new Intent(Intent.ACTION_VIEW);
                target.setDataAndType(fileUri, "application/pdf");
                // The read grant lets the external viewer open the content URI.
                target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            } catch (Exception e) {

                // A failure to build the content URI is shown to the user and nothing is opened.
                MessageBuilder.create()

                        .text(e.getLocalizedMessage())

                        .duration(MessageDuration.SnackbarDuration.LONG).show();

                return;

            }

        } else {

            Uri fileUri = Uri.fromFile(file);
            target = new Intent(Intent.ACTION_VIEW);
            target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            target.setDataAndType(fileUri, "application/pdf");

        }

        // Checks for a handler first, so a missing viewer gives a message instead of an empty
        // chooser.
        if (target.resolveActivity(context.getPackageManager()) == null) {

            MessageBuilder.create()

                    .textRes(StringIds2.noPdfViewerMessage)

                    .duration(MessageDuration.SnackbarDuration.LONG).show();

        } else {

            Intent intent = Intent.createChooser(target, context.getString(StringIds2.openPdfChooserTitle));
            // NEW_TASK is required because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        }

    }

    /**
     * Open google maps with the given address or the latitude and longitude coordinates
     *
     * @param context
     * @param coords
     * @param address
     */
    public static void openMaps(Context context, LatLng coords, String address) {

        String addressToShow;

        // A coordinate pair that is all zeros is treated as unset, so the address text is used
        // instead.
        if (coords != null && (coords.latitude != 0 || coords.longitude != 0)) {

            addressToShow = coords.latitude + "," + coords.longitude;
        } else {

            addressToShow = Uri.encode(address);
        }

        Uri uri = Uri.parse("https://maps.google.com/maps?daddr=" + addressToShow);

        openUri(context, uri.toString());

    }

    /**
     * Sends an email via an intent with possible file attachment
     *
     * @param context:        context calling this method
     * @param recipients:     String[] of recipients
     * @param subject:        subject, italics
     * @param body:           body of message
     * @param attachmentFile: null or file to be attached
     * @param chooserTitle:   e.g., "Choose an email"
     */
    public static void sendEmail(Context context, String[] recipients, String subject, String body,
                                 File attachmentFile, String chooserTitle) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // Both the opening and closing html tags must be present for the body to be sent as HTML.
        if (body != null && body.contains("<html>") && body.contains("</html>")) {
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
        } else {
            intent.setType("plain/text");
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (attachmentFile != null) {
            // Only files inside the cache directory resolve to a URI here; see getFileUri.
            intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, attachmentFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // An empty or null title falls back to the string resource.
        if (TextUtils.isEmpty(chooserTitle)) {
            chooserTitle = context.getString(StringIds2.sendEmailTitle);
        }

        // NEW_TASK is added to the chooser as well as the inner intent, so non-Activity contexts
        // work.
        context.startActivity(
                Intent.createChooser(intent, chooserTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Looks for dialog in the fragment hierarchy
     *
     * @param fragment
     * @return
     */
    @Nullable
    public static Dialog findDialog(Fragment fragment) {
        if (fragment == null) return null;

        // Recursion stops at the first NavigationFragment that is in its detail pane, or returns
        // null once the chain yields null.
        if (fragment instanceof NavigationFragment) {
            NavigationFragment nf = (NavigationFragment) fragment;
            if (nf.isInDetailPane()) return nf.getDialog();
        }

        return findDialog(fragment.getParentFragment());
    }

    /**
     * @return the bluetooth adapter if it exists, null if not
     */
    private static BluetoothAdapter getBluetoothAdapter() {

        BluetoothManager bluetoothManager =
                (BluetoothManager) Controller.getContext().getSystemService(Context.BLUETOOTH_SERVICE);

        return bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    /**
     * Tries to enable bluetooth
     *
     * @param callback
     */
    @SuppressLint("MissingPermission")
    public static void enableBluetooth(final BooleanCallback callback) {

        // The receiver reports a single result and then unregisters itself. ERROR and any other
        // states are ignored and keep it registered.
        final BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {

                    case BluetoothAdapter.STATE_ON:
                    // Transitional states count as final, so TURNING_ON already reports true.
                    case BluetoothAdapter.STATE_TURNING_ON:

                        if (callback != null) {

                            callback.onResult(true);

                        }

                        // Unregisters on the first on/off broadcast, so the callback runs at most
                        // once from here.
                        context.unregisterReceiver(this);

                        break;

                    case BluetoothAdapter.STATE_OFF:
                    case BluetoothAdapter.STATE_TURNING_OFF:

                        if (callback != null) {

                            callback.onResult(false);

                        }

                        context.unregisterReceiver(this);

                        break;
                }

            }

        };

        // Registered before enable() is called, so the state broadcast can't be missed.
        Controller.getContext().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // enable() runs on an executor thread instead of the caller's thread.
        AppExecutors.getComputation().execute(() -> {

            try {

                BluetoothAdapter adapter = getBluetoothAdapter();

                if (adapter != null) {

                    // Already on, or a refused request, sends no state broadcast.
                    if (adapter.isEnabled() || !adapter.enable()) {

                        Controller.getContext().unregisterReceiver(receiver);

                        final boolean enabledNow = adapter.isEnabled();

                        runOnUiThread(() -> {

                            if (callback != null) {

                                callback.onResult(enabledNow);

                            }

                        });

                    }

                } else {

                    // With no adapter no broadcast will come, so the receiver is removed here.
                    Controller.getContext().unregisterReceiver(receiver);

                }

            } catch (SecurityException e) {

                LogUtil.logVerbose("UTIL", e.getMessage());

                Controller.getContext().unregisterReceiver(receiver);

                // Posted to the main thread, where the receiver's results are also delivered.
                runOnUiThread(() -> {

                    if (callback != null) {

                        callback.onResult(false);

                    }

                });

            }

        });

    }

    /**
     * @return the current version code in the build gradle
     */
    public static int getVersionCode() {

        Context context = Controller.getContext();
        // Stays 0 when the package lookup fails.
        int versionCode = 0;

        try {

            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            LogUtil.logVerbose("UTIL", "getVersionCode " + e.getMessage());
        }

        return versionCode;

    }

    /**
     * @return the current version name in the build gradle
     */
    public static String getVersionName() {

        Context context = Controller.getContext();
        // Stays an empty string when the package lookup fails.
        String versionName = "";

        try {

            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

            LogUtil.logVerbose("UTIL", "getVersionName " + e.getMessage());
        }

        return versionName;

    }

    /**
     * @return the code of this product (its pid)
     */
    public static String getProductCode() {
        return Controller.getContext().getString(StringIds.pid);
    }

    /**
     * @return the server environment the app talks to: the host of the API base URL
     */
    public static String getEnvironment() {
        return Uri.parse(ApiEndpoint.getBaseUrl()).getHost();
    }

    /**
     * Looks up a class name under the given key and loads it
     *
     * @param key
     * @param defaultClass returned when no class name is configured
     * @return
     */
    @Deprecated
    public static Class<?> getConfiguredClass(String key, Class<?> defaultClass) {

        String className = Settings.getRawString(key);

        if (!TextUtils.isEmpty(className)) {

            // A class name that is configured but can't be loaded gives null, not defaultClass.
            return findClass(className);

        }

        return defaultClass;

    }

    /**
     * @param className
     * @return the class with the given name, or null if it is empty or not found
     */
    @Deprecated
    public static Class<?> findClass(String className) {

        if (TextUtils.isEmpty(className)) {

            return null;

        }

        Class foundClass = null;

        try {

            // Class.forName also initializes the class, running its static initializers.
            foundClass = Class.forName(className);

        } catch (ClassNotFoundException e) {

            LogUtil.logTaggedError("UTIL", "Class " + className + " not found");

        }

        return foundClass;

    }

    /**
     * Finishes the activity and starts the given activity class with the same data and extras
     *
     * @param activity
     * @param activityClass
     */
    public static void restartActivityAs(Activity activity, Class activityClass) {

        Intent intent = new Intent(activity, activityClass);
        // Only the data and extras are carried over; the action and flags of the old intent are
        // not.
        intent.setData(activity.getIntent().getData());

        Bundle extras = activity.getIntent().getExtras();

        if (extras != null) {

            intent.putExtras(extras);

        }

        activity.finish();
        activity.startActivity(intent);

    }

    /**
     * Helper method to create a camera intent to a given destination file
     *
     * @param context
     * @param file
     * @return
     */
    @Nullable
    public static Intent createCameraIntent(Context context, File file) {

        // Returns null for files outside the cache directory, because no content URI is available
        // for them.
        Uri imageUri = getFileUri(context, file);
        Intent intent = null;

        if (imageUri != null) {

            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("return-data", true);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        return intent;

    }

    /**
     * Revoke previously given uri read and write permissions when calling
     * {@link #createCameraIntent(Context, File)} to return a file
     *
     * @param intent
     * @param takenImageUri
     */
    public static void revokeUriPermissions(Intent intent, Uri takenImageUri) {

        if (intent != null && takenImageUri != null) {

            // Revokes both read and write access on the URI.
            Controller.getContext().revokeUriPermission(takenImageUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
    }

    /**
     * For a given attachment URL, download the document and send an intent to open the document.
     *
     * @param attachmentUrl
     * @param activity
     */
    public static void downloadDocument(String attachmentUrl, Activity activity) {
        // Opens the file on the main thread once the download finishes. Progress updates are
        // ignored, and a null file opens nothing.
        DocumentDownloader.download(activity, attachmentUrl, false, null, (url, file, path, outdated) -> runOnUiThread(() -> {
            if (file != null) {
                openPdf(activity, file);
            }
        }), (progress, requestId) -> {
        });
    }

    /**
     * Runs the runnable on the main thread, directly if already on it
     *
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {

        // On the main thread the runnable finishes before this returns. Elsewhere it is queued and
        // runs later.
        if (UiUtils.isOnMainThread()) {

            runnable.run();

        } else {

            new Handler(Looper.getMainLooper()).post(runnable);

        }

    }

    public static void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Whether the app is in front (the main shell is resumed). */
    public static void setAppInForeground(boolean inForeground) {
        setEnabled(inForeground);
    }

    public static boolean isTablet() {
        return isTabletLayout();
    }

    public static boolean isTablet(Activity activity) {
        return isTabletLayout();
    }

    public static boolean prefersLandscape() {
        return isTabletLayout();
    }

    /** Lets a video turn with the device. */
    public static void prepareVideo(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /** Puts back the orientation the app's screens use (locked by the settings, else free). */
    public static void resetOrientation(Activity activity) {
        if (activity != null) {
            activity.setRequestedOrientation(!SettingsKt.isDeviceOrientationLocked()
                    ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    : prefersLandscape() ? android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /** The url with "http://" in front when it has no scheme. */
    public static String normalizeUrl(String url) {
        return url != null && !url.isEmpty() && Uri.parse(url).getScheme() == null ? "http://" + url : url;
    }

    /** Whether an event is chosen (its database name set), so the start goes on to login; else the event guide. */
    public static boolean isLoginEnabled() {
        String db = app.component.shortcut.ProductManager.getInstance()
                .getComponent(app.component.shortcut.AppInfoProvider.class).createAppInfo().getDbName();
        return db != null && !db.isEmpty();
    }

    /** Whether the event has maps (map regions in its database). */
    public static boolean isMapEnabled(Context context) {
        Database db = com.selbero.azimov.model.DatabaseProvider.getDatabase();
        return Database.tableExists(db, "map_region") && db.countRows("map_region") > 0;
    }

    public static boolean isMapsEnabled(Context context) {
        return isMapEnabled(context);
    }

    public static void restartApp(Activity activity, Class<?> activityClass) {
        restartActivityAs(activity, activityClass);
    }

    public static boolean hasText(String value) {
        return isNotEmpty(value);
    }

    public static boolean hasValue(String value) {
        return isNotEmpty(value);
    }

    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean hasEntries(Map map) {
        return isNotEmpty(map);
    }

    public static boolean isNumber(String value) {
        return value != null && value.matches("-?\\d+");
    }

    public static boolean isValidUrl(String url) {
        return isHttpUrl(url);
    }

    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dpValue(int dp) {
        return dpToPx(dp);
    }

    public static void showKeyboard(Activity activity, View view) {
        showSoftInput(activity, view);
    }

    private static Integer savedSoftInputMode;

    /** Keeps the window's soft-input mode, so releaseInput can restore it after a screen changed it. */
    public static void prepareInput(Activity activity) {
        savedSoftInputMode = activity.getWindow().getAttributes().softInputMode;
    }

    public static void releaseInput(Fragment fragment) {
        if (savedSoftInputMode != null && fragment.getActivity() != null) {
            fragment.getActivity().getWindow().setSoftInputMode(savedSoftInputMode);
        }
        savedSoftInputMode = null;
    }

    public static void hideKeyboardIfNeeded(Activity activity, IBinder windowToken) {
        hideSoftInput(activity, windowToken);
    }

    public static <T> Set<T> intersection(Set<T> a, Set<T> b) {
        return intersect(a, b);
    }

    public static Set<Long> intersectIds(Set<Long> a, Set<Long> b) {
        return intersect(a, b);
    }

    public static Map<String, String> jsonToMap(JSONObject json) {
        return toStringMap(json);
    }

    public static Class<?> findActivityClass(String className) {
        return findClass(className);
    }

    public static String getDeviceId(Context context) {
        return getUniqueId(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isConnected();
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Whether alerts go on the bus: the main shell, which shows them, is the foreground activity. */
    public static boolean useMessageBus() {
        return Controller.getCurrentContext() instanceof com.selbero.azimov.DualPanelActivity;
    }

    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    public static void openMap(Context context, LatLng coords, String address) {
        openMaps(context, coords, address);
    }

    public static void openStorePage(Context context, String packageName) {
        openInMarket(context, packageName);
    }

    public static void callPhone(Context context, String number, String title) {
        dialPhone(context, number, title);
    }

    /**
     * Helper class to create a browser launcher for the given activity
     */

    public static class BrowserLauncher {

        /**
         * Holds the application context, so activities started through it need NEW_TASK, which
         * openUri and sendEmail set.
         */
        private Context context;
        private FragmentActivity activity;
        private String url;
        private String title;
        private boolean dialog;
        private boolean external;
        private boolean showToolbar = true;
        private boolean fullScreen;
        private boolean useWebFragment;
        private boolean showCloseButton;
        private String referrer;
        private String html;

        /**
         * @param activity
         * @param url
         * @return
         */
        public static BrowserLauncher forUrl(FragmentActivity activity, String url) {

            BrowserLauncher launcher = new BrowserLauncher();
            launcher.context = activity.getApplicationContext();
            launcher.activity = activity;
            launcher.url = url;

            return launcher;
        }

        /** Shows the given HTML inline in the web screen. */
        public static BrowserLauncher forHtml(FragmentActivity activity, String html) {
            BrowserLauncher launcher = forUrl(activity, null);
            launcher.html = html;
            return launcher;
        }

        public static BrowserLauncher forTitle(FragmentActivity activity, String title) {
            BrowserLauncher launcher = new BrowserLauncher();
            launcher.context = activity.getApplicationContext();
            launcher.activity = activity;
            launcher.title = title;

            return launcher;

        }

        /**
         * Indicates that it should be launched inside a dialog fragment
         *
         * @return
         */
        public static BrowserLauncher create(FragmentActivity activity, String url) {
            return forUrl(activity, url);
        }

        public void launch() {
            open();
        }

        public BrowserLauncher setTitle(String title) {
            this.title = title;
            return this;
        }

        public BrowserLauncher asDialog() {

            dialog = true;

            return this;
        }

        /**
         * Opens the launcher request
         */
        public void open() {
            // Without a URL, a "/web" request is built from the title and flags alone, as used by
            // forTitle.
            if (TextUtils.isEmpty(url)) {
                dispatchRequest();
                return;
            }

            String scheme = context.getString(StringIds2.appScheme);

            // A bare path becomes an app-scheme URL, e.g. "/agenda" becomes scheme + ":///agenda".
            if (url.startsWith("/")) {
                url = scheme + "://" + url;
            }

            // A plain prefix test, so any URL starting with the scheme text is handled by in-app
            // navigation.
            boolean forNavigation = url.startsWith(scheme);

            // mailto is checked first, so mail links never reach navigation or the browser.
            if (url.startsWith("mailto:")) {

                UiUtils.sendMailTo(context, url);

            } else if (forNavigation) {

                NavigationRequest request = new NavigationRequest(Uri.parse(url));
                // A referrer already present in the URL takes precedence over the one set on the
                // launcher.
                if (referrer != null && TextUtils.isEmpty(request.getReferrer())) {
                    request.setReferrer(referrer);
                }

                // url is replaced with the request's URI, so later reads see the form that was
                // dispatched.
                url = request.getUri().toString();

                ActionDispatcher.post(request);

            } else if (external || MultiEventMode.isMultiEventMode() || url.contains("/play.spotify.com/")) {

                // External requests, multi-event mode and Spotify web player links always leave
                // the app.
                UiUtils.openUrl(context, url);

            } else {

                if (activity != null) {

                    // PDF links are downloaded and handed to a PDF viewer instead of being shown
                    // as a web page.
                    if (url.endsWith(".pdf")) {

                        downloadDocument(url, activity);

                    } else if (useWebFragment) {

                        WebContentFragment fragment = new WebContentFragment();

                        NavigationRequest request = new NavigationRequest("/web");
                        applyTo(request);

                        Bundle args = new Bundle();
                        NavigationArgs.putRequest(request, args);

                        fragment.setArguments(args);
                        fragment.setStyle(1, fragment.getTheme());
                        // Shown under the "dialog" tag in the activity's fragment manager.
                        fragment.show(activity.getSupportFragmentManager(), "dialog");

                    } else {

                        dispatchRequest();

                    }

                } else if (context != null) {

                    // Without an activity, only the navigation request can be posted.
                    dispatchRequest();

                }

            }
        }

        /**
         * Every launcher option is copied, so the "/web" requests built here and in
         * dispatchRequest carry the same settings.
         */
        private void applyTo(NavigationRequest request) {
            request.setUrl(url);
            request.setReferrer(referrer);
            request.setTitle(title);
            request.setShowToolbar(showToolbar);
            request.setFullScreen(fullScreen);
            request.setShowCloseButton(showCloseButton);
            request.setDialog(dialog);
            if (html != null) request.setParam("html", html);
        }

        public BrowserLauncher enableToolbar() {
            showToolbar = true;
            return this;
        }

        /** Shows the link as the web screen's title when no title was set. */
        public BrowserLauncher setShowTitle(boolean show) {
            if (show && title == null) {
                title = url;
            }
            return this;
        }

        public BrowserLauncher withWebFragment() {
            useWebFragment = true;
            return this;
        }

        public BrowserLauncher withCloseButton(boolean show) {
            this.showCloseButton = show;
            return this;
        }

        public BrowserLauncher setFullScreen() {
            fullScreen = true;
            return this;
        }

        /**
         * Indicates the launcher that it should leave the app
         *
         * @return
         */
        public BrowserLauncher setExternal() {

            this.external = true;

            return this;
        }

        public BrowserLauncher withReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        private void dispatchRequest() {
            NavigationRequest request = new NavigationRequest("/web");
            applyTo(request);

            ActionDispatcher.post(request);
        }
    }

    /**
     * @return the market prompt dialog, or null if the market was already opened
     */
    public static DialogFragment createMarketPrompt() {

        // Once "market_opened" is stored as true, no prompt is created again.
        boolean forMarketOpened = UserPreferences.getDefault().getBoolean("market_opened", false);

        if (forMarketOpened) {

            return null;

        }

        return new MarketPromptFragment();

    }

}
