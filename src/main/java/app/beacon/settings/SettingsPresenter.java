/*
 * Builds the rows of the beacon diagnostics screen off the UI thread and delivers them to the
 * view. load schedules buildSettings on the computation executor. buildSettings gathers global
 * checks, then adds Aruba and Gimbal sections only when their delegate classes are found on the
 * classpath. Each section checks model and OS lists with isAndroidSupported and, when supported,
 * adds security patch rows from a JSON list keyed by SDK level. The finished list is posted to the
 * UI thread, where deliverSettings passes it to the attached view.
 */
package app.beacon.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.services.AppExecutors;

import app.beacon.BeaconPermissionHandler;
import app.beacon.BeaconServiceConfig;
import app.callback.ResultObserver;
import app.extensions.SecurityPatchChecker;
import com.platform.core.presenter.BasePresenter;
import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SettingsPresenter extends BasePresenter<ResultObserver<List<Object>>> {

    /**
     * Maps SDK level to minimum patch date from a JSON array of objects with sdk and
     * security_patch fields. Entries that aren't objects, have sdk 0 or below, an empty patch or
     * an unparseable date are skipped. If the text isn't a JSON array, the map comes back empty. A
     * later entry with the same sdk overwrites an earlier one.
     */
    private SparseArray<Date> parseSecurityPatches(String json) {
        SparseArray<Date> data = new SparseArray<>();
        try {
            JSONArray patches = new JSONArray(json);
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            for (int i = 0; i < patches.length(); i++) {
                JSONObject obj = patches.optJSONObject(i);
                if (obj != null) {
                    // optInt also accepts numeric strings, so "sdk":"23" yields 23; a missing or
                    // non-numeric sdk gives 0 and the entry is dropped.
                    int sdk = obj.optInt("sdk");
                    if (sdk > 0) {
                        String securityPatch = obj.optString("security_patch");
                        if (!TextUtils.isEmpty(securityPatch)) {
                            try {
                                // With the pattern yyyy-MM-dd, "2016-03-01" parses to midnight on
                                // 1 March 2016 in the default time zone.
                                Date patch = inputFormat.parse(securityPatch);
                                if (patch != null) {
                                    data.put(sdk, patch);
                                }
                            } catch (Exception e) {
                                // Could not parse the security patch date, skip the entry.
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Can't parse the data, do nothing
        }

        return data;
    }

    /**
     * Reports whether the device declares the Bluetooth LE hardware feature, regardless of whether
     * Bluetooth is currently switched on.
     */
    private boolean hasBluetoothLe() {
        Context context = Controller.getAppContext();
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Determine if the provided Android models and OS version would be supported, given the device type and version
     * the app is currently running on.
     *
     * @param supportedAndroidModels       Comma separated String of valid Android models.
     * @param unsupportedAndroidOsVersions And a comma separated list of explicitly unsupported Android OS versions.
     * @return {@code true} if the OS version is not denied and either the model matches the list
     * or no model list is given.
     */
    private boolean isAndroidSupported(String supportedAndroidModels, String unsupportedAndroidOsVersions) {
        // Both lists are split on commas, and each entry is compared exactly as written between
        // the commas, spaces included.
        String[] models = TextUtils.isEmpty(supportedAndroidModels) ? null : supportedAndroidModels.split(",");
        String[] versions = TextUtils.isEmpty(unsupportedAndroidOsVersions) ? null : unsupportedAndroidOsVersions.split(",");

        // The denied-version check runs first, so a denied release returns false even on a listed
        // model.
        if (versions != null) {
            for (String androidVersion : versions) {
                // Versions match by exact string equality, so an entry "9" matches only a release
                // string of exactly "9".
                if (Build.VERSION.RELEASE.equals(androidVersion)) {
                    // Our OS version is in the list of unsupported versions, we do not support
                    return false;
                }
            }
        }

        if (models != null) {
            for (String model : models) {
                // Models match by prefix: an entry "SM-G" accepts a model "SM-G991B".
                if (Build.MODEL.startsWith(model)) {
                    // Our current model is in the list of compatible devices, the current device is supported.
                    return true;
                }
            }

            // Android model list is provided but there's no match, we're not supported.
            return false;
        }

        // Nothing regarding devices/android versions was set, we assume supported.
        return true;
    }

    /**
     * Adds three rows only when the JSON has an entry for the running SDK level, and adds nothing
     * otherwise. All three rows share the enabled flag from meetsMinimumPatch. For example, with
     * the single entry for SDK 23 (2016-03-01), a device on SDK 23 gets the three rows, while one
     * on SDK 30 gets none.
     */
    private void addSecurityPatchRows(List<Object> rows, String securityPatchJson) {
        // Look up the minimum security patch configured for the current SDK level.
        SparseArray<Date> patchLevels = parseSecurityPatches(securityPatchJson);
        int currentPlatform = Build.VERSION.SDK_INT;

        Date minimumSecurityPatch = patchLevels.get(currentPlatform);

        if (minimumSecurityPatch != null) {
            boolean hasMinPatch = SecurityPatchChecker.meetsMinimumPatch(currentPlatform, minimumSecurityPatch);

            rows.add(new SettingsItem("Meets security patch support", hasMinPatch ? "Patched" : "Un-patched", hasMinPatch));
            rows.add(new SettingsItem("Device security patch", Build.VERSION.SECURITY_PATCH, hasMinPatch));

            // Render the min patch level expected to the user
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            rows.add(new SettingsItem("Minimum security patch for this OS", format.format(minimumSecurityPatch), hasMinPatch));
        }
    }

    /**
     * Probes the classpath by loading the Aruba delegate class by name, which also runs its static
     * initialisation. Class.forName throws rather than returning null, so a missing class ends in
     * the catch and gives false.
     */
    private boolean isArubaInstalled() {

        try {
            Class<?> cls = Class.forName("com.pritelor.arubabeacons.ArubaBeaconServiceDelegate");
            return cls != null;
        } catch (ClassNotFoundException ex) {
            // can't find aruba beacons library
        }

        return false;
    }

    /**
     * Same classpath probe as isArubaInstalled, for the Gimbal delegate class.
     */
    private boolean isGimbalInstalled() {

        try {
            Class<?> cls = Class.forName("com.pritelor.gimbal.GimbalBeaconDelegate");
            return cls != null;
        } catch (ClassNotFoundException ex) {
            // can't find gimbal beacons library
        }

        return false;
    }

    /**
     * Runs on a computation thread. Rows are emitted in a fixed order: the global header and six
     * global rows, then the Aruba section if present, then the Gimbal section. The Bluetooth state
     * and BLE support are read once and reused by both sections.
     */
    private void buildSettings() {

        // general settings
        int api = Build.VERSION.SDK_INT;

        List<Object> data = new ArrayList<>();

        boolean gimbalSupported;
        boolean arubaSupported;
        data.add(new HeaderItem("Global Settings"));

        // add the global settings
        BeaconServiceConfig config = ProductManager.getInstance().getComponent(BeaconServiceConfig.class);
        // The component is used without a null check, so it must be registered with ProductManager
        // before this runs; its handler supplies both the service and scanning rows.
        BeaconPermissionHandler handler = config.getPermissionHandler();

        boolean isBluetoothEnabled = UiUtils.isBluetoothEnabled();
        boolean isBleSupported = hasBluetoothLe();

        gimbalSupported = isGimbalInstalled();
        arubaSupported = isArubaInstalled();

        // The value column shows the setting key name itself, while the toggle shows whether the
        // flag is on.
        data.add(new SettingsItem("Beacon config", "CONFIG_beacon_all_enable", SettingsKt.isBeaconAllEnabled()));
        data.add(new SettingsItem("Beacon service", handler.hasPermissions() ? "Service(s) setup" : "No services setup", handler.hasPermissions()));
        data.add(new SettingsItem("Gimbal beacons", gimbalSupported ? "Gimbal included in the build" : "Gimbal not in the build", gimbalSupported));
        data.add(new SettingsItem("Aruba beacons", arubaSupported ? "Aruba included in the build" : "Aruba not in the build", arubaSupported));
        data.add(new SettingsItem("Device Bluetooth", isBluetoothEnabled ? "Enabled" : "Disabled", isBluetoothEnabled));
        data.add(new SettingsItem("Location alerts", handler.isScanning() ? "User enabled" : "User disabled", handler.isScanning()));

        // aruba

        if (arubaSupported) {
            data.add(new HeaderItem("Aruba Settings"));
            data.add(new SettingsItem("Aruba config", "CONFIG_beacon_meridian_enable", Settings.getBoolean("CONFIG_beacon_meridian_enable", false)));

            String appKey = Settings.getRawString("AUTH_meridian_app_key");
            data.add(new SettingsItem("AUTH_meridian_app_key", appKey, !TextUtils.isEmpty(appKey)));

            data.add(new SettingsItem("Internet access", NetworkUtils.isConnected() ? "Connected" : "No connection", NetworkUtils.isConnected()));

            // The model list may be null or empty; isAndroidSupported then applies no model
            // restriction.
            final String arubaSupportedModels = Settings.getRawString("CONFIG_beacon_meridian_android_devices");
            final String arubaUnsupportedOsVersions = Settings.requireString("CONFIG_beacon_meridian_android_denied_os_versions", "");
            boolean isAndroidOsSupported = isAndroidSupported(arubaSupportedModels, arubaUnsupportedOsVersions);

            data.add(new SettingsItem("Android version (" + api + ")", isAndroidOsSupported ? "Supported" : "Not supported", isAndroidOsSupported));

            // Only a supported device gets the BLE and patch rows; an unsupported one instead
            // shows the configured lists and this device's model, so the mismatch can be seen.
            if (isAndroidOsSupported) {
                data.add(new SettingsItem("Bluetooth Low Energy", isBleSupported ? "Supported" : "Not supported", isBleSupported));

                // The JSON literal here holds one entry, SDK 23 mapped to 2016-03-01; when it is
                // the text parsed, a device on any other SDK level gets no patch rows.
                addSecurityPatchRows(
                        data,
                        Settings.requireString(
                                "CONFIG_beacon_meridian_android_minimum_security_patch",
                                "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]"
                        )
                );
            } else {
                data.add(new SettingsItem("Supported android devices", arubaSupportedModels, false));
                data.add(new SettingsItem("Android device name", Build.MODEL, false));

                data.add(new SettingsItem("Supported android versions", arubaUnsupportedOsVersions, false));
            }
        }

        // gimbal

        if (gimbalSupported) {
            data.add(new HeaderItem("Gimbal Settings"));
            data.add(new SettingsItem("Gimbal config", "CONFIG_beacon_gimbal_all_enable", Settings.getBoolean("CONFIG_beacon_gimbal_all_enable", false)));

            String apiKey = Settings.getRawString("AUTH_gimbal_api_key");
            data.add(new SettingsItem("AUTH_gimbal_api_key", apiKey, !TextUtils.isEmpty(apiKey)));

            String geoAttribute = Settings.requireString("CONFIG_beacon_geofence_attribute", "UA_Geofence");
            data.add(new SettingsItem("CONFIG_beacon_geofence_attribute", geoAttribute, !TextUtils.isEmpty(geoAttribute)));

            // The Gimbal checks read their model and denied-version lists through SettingsKt
            // rather than through raw setting keys.
            String androidModels = SettingsKt.getBeaconDevices();
            String unsupportedAndroidVersions = SettingsKt.getBeaconDeniedOsVersions();
            boolean isAndroidOsSupported = isAndroidSupported(androidModels, unsupportedAndroidVersions);

            data.add(new SettingsItem("Android version (" + api + ")", isAndroidOsSupported ? "Supported" : "Not supported", isAndroidOsSupported));

            if (isAndroidOsSupported) {
                data.add(new SettingsItem("Bluetooth Low Energy", isBleSupported ? "Supported" : "Not supported", isBleSupported));

                addSecurityPatchRows(
                        data,
                        Settings.requireString(
                                "CONFIG_beacon_gimbal_android_minimum_security_patch",
                                "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]"
                        )
                );
            } else {
                data.add(new SettingsItem("Supported android devices", androidModels, false));
                data.add(new SettingsItem("Android device name", Build.MODEL, false));

                data.add(new SettingsItem("Supported android versions", unsupportedAndroidVersions, false));
            }
        }

        // deliver the result on the UI thread
        UiUtils.runOnUiThread(() -> deliverSettings(data));
    }

    private void deliverSettings(List<Object> result) {
        // If getView returns null, the built list is simply dropped.
        ResultObserver<List<Object>> callback = getView();
        if (callback != null) {
            callback.onNext(result);
        }
    }

    @SuppressLint("StaticFieldLeak")
    void load() {
        // Each call schedules a fresh build on the computation executor, and the rows reach the
        // view asynchronously through deliverSettings.
        AppExecutors.getComputation().execute(this::buildSettings);
    }
}
