package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.selbero.azimov.permission.PermissionManager;

import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Request a location for the user.
 */
public class LocationProvider {

    private final FusedLocationProviderClient locationClient;
    private final PermissionManager permissionHelper;
    private final Context context;
    /**
     * Starts as an empty reference so get() returns null before locate is called. Being weak, it
     * never keeps a finished activity alive.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public LocationProvider(@NonNull Context context) {
        this.context = context;
        // Only the coarse location permission is checked and requested here.
        this.permissionHelper = new PermissionManager(Manifest.permission.ACCESS_COARSE_LOCATION);
        this.locationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * Check the location settings, offering a resolution when needed.
     */
    @NonNull
    private io.reactivex.Completable createLocationSource() {
        return io.reactivex.Completable.create(this::requestLocationSettings);
    }

    /**
     * Show a resolution for this exception
     *
     * @param apiException The settings failure
     */
    private void showResolution(final ApiException apiException) {
        try {
            final Activity activity = this.activityRef.get();
            // The resolution is only shown while an activity is still attached. Without one,
            // nothing is shown.
            if (activity != null && apiException instanceof ResolvableApiException) {
                final ResolvableApiException resolvable = (ResolvableApiException) apiException;
                resolvable.startResolutionForResult(activity, 34);
            }
        } catch (IntentSender.SendIntentException ex) {
            // ignore
        }
    }

    /**
     * Request a location update, timing out after five seconds.
     */
    @NonNull
    private Observable<Location> requestLastLocation() {
        return Observable.create(this::subscribeLocationUpdates)
            .timeout(5, TimeUnit.SECONDS);
    }

    /**
     * Get the current location.
     */
    @NonNull
    private Observable<Location> getLocation() {
        // Composed from the settings check, the permission state from emitLastKnownLocation and a
        // fresh request in fallbackLocation. The settings step completes on success and failure
        // alike; see onSettingsResult.
        return createLocationSource()
            .andThen(Observable.create(this::emitLastKnownLocation))
            .filter(granted -> granted)
            .flatMap(this::fallbackLocation);
    }

    /**
     * Creates the location request
     */
    @NonNull
    private LocationRequest createLocationRequest() {
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(104);
        locationRequest.setInterval(5_000);
        return locationRequest;
    }

    /**
     * Get the context to use: the attached activity if still alive, else the given context.
     */
    @NonNull
    private Context getContext() {
        final Activity ref = this.activityRef.get();
        // Falls back to the constructor context when no activity was attached or it has been
        // collected.
        return ref != null ? ref : this.context;
    }

    /**
     * Request location settings.
     *
     * @param emitter Completed once the settings check is done
     * @throws Exception
     */
    private void requestLocationSettings(@NonNull CompletableEmitter emitter) throws Exception {
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(createLocationRequest());

        final LocationSettingsRequest request = builder.build();
        LocationServices
            .getSettingsClient(getContext())
            .checkLocationSettings(request)
            .addOnCompleteListener(task -> onSettingsResult(emitter, task));
    }

    /**
     * Subscribe to updates
     *
     * @param emitter Receives the location
     * @throws Exception
     */
    private void subscribeLocationUpdates(@NonNull final ObservableEmitter<Location> emitter) throws Exception {
        // Location callbacks are given this thread's looper, and one is prepared when the thread
        // has none. The null check matters because Looper.prepare throws if the thread already has
        // a looper.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            Looper.prepare();
            looper = Looper.myLooper();
        }
        final com.google.android.gms.location.LocationCallback locationCallback = new com.google.android.gms.location.LocationCallback() {

            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                if (!emitter.isDisposed()) {
                    final Location location = locationResult.getLastLocation();
                    if (location != null) {
                        emitter.onNext(location);
                    }
                    // Completes after the first result, whether or not it held a location.
                    emitter.onComplete();
                }
            }

            @Override
            public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
                // if there is no location available, just complete
                if (!emitter.isDisposed() && !locationAvailability.isLocationAvailable()) {
                    emitter.onComplete();
                }
            }
        };
        emitter.setCancellable(() -> this.locationClient.removeLocationUpdates(locationCallback));
        this.locationClient
            .requestLocationUpdates(this.createLocationRequest(), locationCallback, looper)
            .addOnFailureListener(emitter::onError);
    }

    /**
     * Emit whether the location permission is granted.
     *
     * @param emitter Receives the permission state
     * @throws Exception
     */
    private void emitLastKnownLocation(@NonNull final ObservableEmitter<Boolean> emitter) throws Exception {
        // Emits the permission state exactly once, then completes.
        emitter.onNext(this.permissionHelper.hasPermissions());
        emitter.onComplete();
    }

    /**
     * Continue by requesting a new location
     *
     * @param permissionGranted The permission state
     * @throws Exception
     */
    @NonNull
    private ObservableSource<Location> fallbackLocation(@NonNull final Boolean permissionGranted) throws Exception {
        return this.requestLastLocation();
    }

    /**
     * Continue with the location once the permission was granted, else fail.
     *
     * @param granted The result of the permission request
     * @throws Exception
     */
    private ObservableSource<Location> checkPermission(
        @NonNull final Boolean granted
    ) throws Exception {
        // A denied request surfaces as this exception instead of a location.
        if (!granted) {
            throw new IllegalStateException("Location permission denied");
        } else {
            return this.getLocation();
        }
    }

    /**
     * On settings result
     *
     * @param emitter Completed in every case
     * @param task The settings check
     */
    private void onSettingsResult(@NonNull CompletableEmitter emitter, @NonNull Task<LocationSettingsResponse> task) {
        try {
            task.getResult(ApiException.class);
        } catch (ApiException ex) {
            // 6: resolution required
            if (ex.getStatusCode() == 6) {
                // Other status codes, and a successful check, all fall through to completion.
                showResolution(ex);
            }
        }
        // Always completes, so a failed settings check never raises an error from here.
        emitter.onComplete();
    }

    /**
     * Request location data from the user.
     *
     * @param activity The requesting activity
     * @param message The message for the permission request
     */
    @NonNull
    public Observable<Location> locate(
        Activity activity,
        String message
    ) {
        // Each call replaces the previously attached activity. It is stored first so the settings
        // check and the resolution can use it.
        this.activityRef = new WeakReference<Activity>(activity);
        // When the permission is already held, no request is shown.
        return this.permissionHelper.hasPermissions() ? this.getLocation() : this
            .permissionHelper
            .request(activity, message)
            .flatMap(this::checkPermission);
    }
}
