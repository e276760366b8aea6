/*
 * Holds a fixed array of permission names and offers two request paths. One is an RxJava chain
 * through RxPermissions that may show a rationale dialog and ends by showing a denied message. The
 * other shows an AlertDialog rationale and then calls Fragment.requestPermissions. Grant-result
 * arrays are matched to the stored array by index, denied names are collapsed into readable
 * category labels, and the summary is shown through MessageBuilder with an action that opens the
 * app's settings screen. checkPermissions and checkResults classify the state as all granted,
 * exactly an expected subset granted, or denied.
 */
package com.selbero.azimov.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.PluralIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.MessageBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper to manage permission requests and rationale.
 */
public class PermissionManager {

    /**
     * PARTIAL_GRANTED means the granted set equals the subset the caller names, not merely that
     * some permission is granted.
     */
    public enum PermissionResult {
        ALL_GRANTED,
        PARTIAL_GRANTED,
        DENIED
    }

    /**
     * Order matters: getDeniedPermissions and checkResults read this array by the positions in a
     * grant-result array, so the results must come from requesting this same array.
     */
    private final String[] permissions;

    public PermissionManager(String... permissions) {
        this.permissions = permissions;
    }

    /**
     * A single String argument binds to this overload rather than the varargs one; both leave a
     * one-element array.
     */
    public PermissionManager(String permission) {
        this.permissions = new String[]{permission};
    }

    /**
     * Checks if all permissions have been granted.
     */
    public boolean hasPermissions() {
        // Starting at true makes an empty array count as granted; the &= checks every permission
        // instead of stopping at the first denial.
        boolean status = true;
        for (String permission : permissions) {
            status &= ContextCompat.checkSelfPermission(Controller.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        return status;
    }

    /**
     * Checks if all results are granted.
     */
    public boolean hasAllGranted(int[] grantResults) {
        // An empty result array, which Android delivers when a request is interrupted, yields
        // false.
        boolean status = grantResults.length > 0;
        for (int result : grantResults) {
            status &= result == PackageManager.PERMISSION_GRANTED;
        }
        return status;
    }

    /**
     * Applies all permissions to the RX sequencer.
     */
    public Observable<Boolean> request(Activity activity, String rationale) {
        com.tbruyelle.rxpermissions2.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions2.RxPermissions(activity);
        // Emits whether a rationale is needed; if so the dialog's answer replaces it, otherwise
        // true passes on. A false (rationale cancelled) is filtered out, so the chain completes
        // with no emission and no request. RxPermissions then emits true only when every
        // permission is granted, and the mapper shows the denied message on false.
        return rxPermissions.shouldShowRequestPermissionRationale(activity, permissions)
                // show the rationale dialog when needed
                .flatMap(granted -> showRationaleIfNeeded(activity, rationale, granted))
                .filter(granted -> granted)
                .flatMap(granted -> requestRxPermissions(rxPermissions, granted))
                .map(new PermissionResultMapper(this, activity));
    }

    /**
     * The incoming flag is ignored; after the filter it is always true.
     */
    private ObservableSource<Boolean> requestRxPermissions(com.tbruyelle.rxpermissions2.RxPermissions rxPermissions, Boolean granted) throws Exception {
        return rxPermissions.request(permissions);
    }

    private ObservableSource<Boolean> showRationaleIfNeeded(Activity activity, String rationale, Boolean granted) throws Exception {
        if (granted) {
            return showRationaleDialog(activity, rationale);
        }
        // no rationale needed, continue with the request
        return Observable.just(true);
    }

    /**
     * Called from PermissionResultMapper; any throwable from handleDenied is rethrown unchanged so
     * a checked exception can pass through a method with no throws clause.
     */
    public Boolean onPermissionResult(Activity activity, Boolean granted) {
        try {
            handleDenied(activity, granted);
            return granted;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Rethrows a checked exception without wrapping it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    private Boolean handleDenied(Activity activity, Boolean granted) throws Exception {
        if (!granted) {
            // The Rx result is a single boolean, so every configured permission is described here,
            // not just the ones actually denied.
            showDeniedMessage(activity, describePermissions(Controller.getContext(), Arrays.asList(permissions)));
        }
        return granted;
    }

    /**
     * Shows a rationale dialog and requires an action. Optionally preforms the request on acceptance.
     */
    public void requestWithRationaleRes(int messageRes, Fragment fragment, int requestCode) {
        requestWithRationale(Controller.getContext().getString(messageRes), fragment, requestCode);
    }

    public void requestWithRationale(String message, Fragment fragment, int requestCode) {
        // ANDed from true, so the rationale dialog appears only when every permission wants one;
        // if any returns false (never asked yet, or permanently denied) the system request goes
        // out directly.
        boolean showRationale = true;
        for (String permission : permissions) {
            showRationale &= ActivityCompat.shouldShowRequestPermissionRationale(fragment.requireActivity(), permission);
        }
        // should show rationale
        if (showRationale) {
            showRationale(message, fragment, requestCode);
        } else {
            // No rationale, proceed with request.
            requestPermissions(fragment, requestCode);
        }
    }

    /**
     * Shows a dialog stating that the permissions requested have been denied.
     */
    public void showDeniedResults(int[] grantResults, Activity activity) {
        // grantResults must line up index by index with the stored permissions.
        showDeniedMessage(activity, describePermissions(Controller.getContext(), getDeniedPermissions(grantResults)));
    }

    /**
     * Shows a dialog with a summary of the permissions denied.
     */
    private void showDeniedMessage(Activity activity, Set<String> deniedPermissions) {
        // For example, when everything was granted the set is empty and nothing is shown.
        if (deniedPermissions.isEmpty()) {
            return;
        }

        String deniedSummary = TextUtils.join(", ", deniedPermissions);
        // The size counts category labels, not permissions: READ_CALENDAR plus WRITE_CALENDAR give
        // one label and size 1, choosing the singular form; CAMERA plus RECORD_AUDIO give two
        // labels joined by ", " and size 2.
        String message = Controller.getContext().getResources().getQuantityString(PluralIds.permissions_denied, deniedPermissions.size(), deniedSummary);
        if (activity != null) {
            MessageBuilder builder = MessageBuilder.fromActivity(
                    activity
            );
            // When fromActivity returns null, nothing is shown in this branch.
            if (builder != null) {
                builder.setAction(StringIds2.permission_settings, (View v) -> {
                    Intent intent = new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + activity.getPackageName())
                    );
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Opens this app's details settings screen with request code 168; nothing in
                    // this class reads that result.
                    activity.startActivityForResult(intent, 168);
                });
                builder.setMessage(message);
                builder.show();
            }
        } else {
            // Without an activity the message is shown with no settings action.
            MessageBuilder.create()
                    .message(message)
                    .show();
        }
    }

    /**
     * Gets a list of permissions that were denied
     */
    private List<String> getDeniedPermissions(int[] grantResults) {
        List<String> permissionList = new ArrayList<>();
        // Reads permissions[i] for each result, so a result array longer than the stored array
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionList.add(permissions[i]);
            }
        }
        return permissionList;
    }

    /**
     * Translate denied permissions to replaceable strings.
     */
    private Set<String> describePermissions(Context context, List<String> permissions) {
        // The HashSet drops duplicate labels; its iteration order is unspecified, so the order in
        // the joined summary may vary.
        Set<String> outList = new HashSet<>();
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    outList.add(context.getString(StringIds2.permission_calendar));
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    outList.add(context.getString(StringIds2.permission_microphone));
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    outList.add(context.getString(StringIds2.permission_storage));
                    break;
                case Manifest.permission.ACCESS_BACKGROUND_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    outList.add(context.getString(StringIds2.permission_location));
                    break;
                case Manifest.permission.CAMERA:
                    outList.add(context.getString(StringIds2.permission_camera));
                    break;
                default:
                    // Any unlisted permission maps to the generic label, and several of them
                    // collapse to one entry.
                    outList.add(context.getString(StringIds2.permission_other));
            }
        }
        return outList;
    }

    /**
     * Requests the fragment to request the permissions.
     */
    private void requestPermissions(Fragment fragment, int requestCode) {
        // Results arrive in the fragment's onRequestPermissionsResult with this request code.
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * Shows a dialog asking to retry this request.
     */
    private void showRationale(String message, Fragment fragment, int requestCode) {
        try {
            // Throws IllegalStateException when the fragment is detached; the catch below logs it,
            // and then neither a dialog nor a request happens.
            FragmentActivity context = fragment.requireActivity();
            AlertDialog.Builder builder
                    = new AlertDialog.Builder(context);
            builder.setMessage(message);
            // show retry
            builder.setPositiveButton(StringIds2.action_confirm,
                    (DialogInterface dialogInterface, int i) ->
                            onRetryClick(fragment, requestCode, dialogInterface, i));
            // cancel button
            builder.setNegativeButton(StringIds2.action_cancel, null);
            builder.setCancelable(true);
            builder.create().show();
        } catch (IllegalStateException e) {
            LogUtil.logVerbose(PermissionManager.class.getName(), e.getMessage());
        }
    }

    private void onRetryClick(Fragment fragment, int requestCode, DialogInterface dialog, int which) {
        requestPermissions(fragment, requestCode);
    }

    /**
     * Produces an observable that asks for a result, used by the rx request permissions.
     */
    private Observable<Boolean> showRationaleDialog(Context context, String rationale) {
        // Each subscription builds and shows a new dialog. OK, Cancel and a back-press cancel each
        // emit one value and complete. The emitter runs on the main thread so the dialog is built
        // on the UI thread.
        return Observable.<Boolean>create(emitter -> {
            AlertDialog.Builder builder
                    = new AlertDialog.Builder(context);
            builder.setMessage(rationale);

            builder.setPositiveButton(android.R.string.ok,
                    (dialog, i) -> {
                        emitter.onNext(true);
                        emitter.onComplete();
                    });
            builder.setNegativeButton(StringIds2.action_cancel,
                    (dialog, i) -> {
                        emitter.onNext(false);
                        emitter.onComplete();
                    });
            builder.setOnCancelListener(
                    dialogInterface -> {
                        emitter.onNext(false);
                        emitter.onComplete();
                    });

            builder.create().show();
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Checks if the set of permissions is granted.
     */
    public PermissionResult checkPermissions(String... permissions) {
        // Only this.permissions are checked; the argument names the expected granted subset.
        // Example: stored CAMERA and RECORD_AUDIO with only CAMERA granted gives PARTIAL_GRANTED
        // for checkPermissions(CAMERA) but DENIED for checkPermissions(RECORD_AUDIO). An empty
        // stored array gives ALL_GRANTED.
        boolean all = true;
        Set<String> set = new HashSet<>();
        Set<String> check = new HashSet<>(Arrays.asList(permissions));

        for (String permission : this.permissions) {
            boolean granted = ContextCompat.checkSelfPermission(
                    Controller.getContext(),
                    permission
            ) == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                set.add(permission);
            }
            all &= granted;
        }
        if (all) {
            return PermissionResult.ALL_GRANTED;
        }
        if (set.equals(check)) {
            return PermissionResult.PARTIAL_GRANTED;
        }
        return PermissionResult.DENIED;
    }

    /**
     * Checks the grant results against the given set of permissions.
     */
    public PermissionResult checkResults(int[] grantResults, String... permissions) {
        // Same classification, built from a result array indexed against this.permissions. An
        // empty array is never ALL_GRANTED: it yields PARTIAL_GRANTED only when no permissions are
        // passed, and otherwise DENIED.
        boolean all = grantResults.length > 0;
        Set<String> set = new HashSet<>();
        Set<String> check = new HashSet<>(Arrays.asList(permissions));

        for (int i = 0; i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (granted) {
                set.add(this.permissions[i]);
            }
            all &= granted;
        }
        if (all) {
            return PermissionResult.ALL_GRANTED;
        }
        if (set.equals(check)) {
            return PermissionResult.PARTIAL_GRANTED;
        }
        return PermissionResult.DENIED;
    }

}
