/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2, not served on Maven Central): asks for runtime
 * permissions through a headless fragment and emits whether all of them were granted.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    private boolean isGranted(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true when a permission not yet granted should be explained to the user first. */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission) && activity.shouldShowRequestPermissionRationale(permission)) {
                return Observable.just(true);
            }
        }
        return Observable.just(false);
    }

    /** Emits once: true when every permission is granted (asking for those that are not). */
    public Observable<Boolean> request(String... permissions) {
        return Observable.defer(() -> {
            boolean granted = true;
            for (String permission : permissions) granted &= isGranted(permission);
            if (granted) return Observable.just(true);
            ResultFragment fragment = new ResultFragment();
            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
            fragment.requestPermissions(permissions, 1);
            return fragment.result.doFinally(() -> {
                if (!activity.isDestroyed()) {
                    activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            });
        });
    }

    /** Receives the permission result for the request it was added for. */
    public static class ResultFragment extends Fragment {
        final AsyncSubject<Boolean> result = AsyncSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int grant : grantResults) granted &= grant == PackageManager.PERMISSION_GRANTED;
            result.onNext(granted);
            result.onComplete();
        }
    }
}
