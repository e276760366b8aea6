/*
 * Combines the beacon SDK delegates found at runtime into one BeaconPermissionHandler: it loads
 * them by reflection, merges their visit streams through one subject and forwards each visit to a
 * single listener. Enabling goes through requestPermission. When permissions allow it, that method
 * asks first for Bluetooth and then for device location inside the activity's coroutine scope, and
 * it calls start only when both steps report true. The outcome is stored under one preference
 * flag, which isScanning reads back and which init resets to false when fine location is not
 * granted. stop disposes both the forwarding subscription and the per-delegate subscriptions, so a
 * later start can build them again.
 */
package app.beacon

import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.agenda.MessageDuration
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.selbero.azimov.Controller
import com.selbero.azimov.StringIds2
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.contracts.BooleanCallback
import com.selbero.azimov.game.AnalyticsEvent
import com.selbero.azimov.game.GameApi
import com.selbero.azimov.model.GlobalPreferences
import com.selbero.azimov.permission.PermissionManager
import app.trigger.Trigger as BeaconVisit
import app.config.SettingsKt.isBeaconAllEnabled
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * The set of delegates is fixed during construction, so every later check loops over whatever init
 * managed to load. If no class loads, the set is empty.
 */
class DefaultBeaconDelegateManager(beaconController: BeaconEventListener) :
    BeaconPermissionHandler {

    /**
     * Receives every visit that start forwards from visitSubject, on the computation scheduler.
     */
    private val beaconController: BeaconEventListener

    /**
     * The set of [BeaconManager]s to handle
     */
    private val delegates: MutableSet<BeaconManager> = HashSet()

    /**
     * The visitSubject-to-listener subscription. It is null until the first start, and start
     * replaces it once it has been disposed.
     */
    private var subscription: Disposable? = null
    /**
     * Merges all delegate event streams. A PublishSubject only delivers to current subscribers, so
     * visits published while subscription is disposed are dropped.
     */
    private val visitSubject: PublishSubject<BeaconVisit> = PublishSubject.create()
    /**
     * Holds one subscription per delegate stream that start subscribed to.
     */
    private val disposables = CompositeDisposable()

    init {
        this.beaconController = beaconController
        // The vendor SDKs' delegates in the build, by the names the diagnostics screen looks up
        for (name in arrayOf("com.pritelor.gimbal.GimbalBeaconDelegate", "com.pritelor.arubabeacons.ArubaBeaconServiceDelegate")) {
            try {
                // Each class must have a no-argument constructor. If neither class loads,
                // delegates stays empty: hasPermissions then returns false and requestPermission
                // always ends with false.
                delegates.add(Class.forName(name).getDeclaredConstructor().newInstance() as BeaconManager)
            } catch (e: ReflectiveOperationException) {
                // that SDK is not in the build
            }
        }
        // Without location permission, beacons start out disabled
        val permissionManager: PermissionManager =
            PermissionManager(Manifest.permission.ACCESS_FINE_LOCATION)
        if (!permissionManager.hasPermissions()) {
            // Clears any stored enabled flag when fine location is not granted, so isScanning
            // reports false until requestPermission stores true again.
            GlobalPreferences.getInstance().putBoolean(PREF_KEY_ENABLED, false)
        }
    }

    // Logs errors from the delegate event streams
    private object ErrorLogger : Consumer<Throwable?> {
        @Throws(Exception::class)
        override fun accept(error: Throwable?) {
            // Logs only the message text under TAG. The failing delegate subscription still ends,
            // because the stream has errored.
            LogUtil.logTaggedError(TAG, error!!.message)
        }
    }


    private object ProviderCheck {
        /**
         * Used only before API 28, for the GPS and network provider checks in
         * requestLocationEnable.
         */
        fun safeIsProviderEnabled(lm: LocationManager, provider: String): Boolean {
            return try {
                lm.isProviderEnabled(provider)
            } catch (e: Exception) {
                // A failing check counts as disabled
                false
            }
        }
    }

    // Whether any delegate reports [BeaconManager.isBluetoothOn]
    private fun isAnyDelegateOn(): Boolean {
        // Iterates while holding the set's monitor, as every loop over delegates in this class
        // does.
        synchronized(delegates) {
            for (delegate in delegates) {
                if (delegate.isBluetoothOn()) {
                    return true
                }
            }
        }
        return false
    }

    // Whether any delegate reports [BeaconManager.isEnabled]
    private fun isAnyDelegateEnabled(): Boolean {
        synchronized(delegates) {
            for (delegate in delegates) {
                if (delegate.isEnabled()) return true
            }
        }
        return false
    }

    override fun start() {
        // Keeps repeated start calls from adding a second forwarding subscription, which would
        // deliver each visit twice.
        if (subscription == null || subscription!!.isDisposed()) {
            subscription = visitSubject.subscribeOn(Schedulers.computation()).subscribe { visit ->
                // Forward visits to the controller
                beaconController.onBeaconEvent(visit)
            }
        }

        // Subscribe to each delegate that is not running yet
        synchronized(delegates) {
            for (delegate in delegates) {
                // Only delegates whose isRunning() is false get a new subscription, and errors on
                // it go to ErrorLogger.
                if (!delegate.isRunning()) {
                    val disposable =
                        delegate.eventStream.subscribeOn(Schedulers.trampoline())
                            .subscribe(
                                // Republish on the visit subject
                                { visit ->
                                    visitSubject.onNext(
                                        visit
                                    )
                                },
                                ErrorLogger
                            )
                    // Add to top-level disposable
                    disposables.add(disposable)
                }
            }
        }

        // Sends this action on every start call, including calls that subscribe to nothing new.
        GameApi.getInstance().sendAction(AnalyticsEvent.ENABLE_BLUETOOTH)
    }

    override fun stop() {
        subscription?.dispose()

        // clear() disposes and removes the subscriptions but leaves the container usable. After
        // dispose() any later add would be disposed at once, and a restart would never receive
        // events.
        disposables.clear()
    }

    override fun isScanning(): Boolean {
        // Defaults to false when no value has been stored yet.
        return GlobalPreferences.getInstance().getBoolean(PREF_KEY_ENABLED, false)
    }

    override fun hasPermissions(): Boolean {
        var hasPermission = false
        synchronized(delegates) {
            // When isBeaconAllEnabled() is false, the result stays false whatever the delegates
            // report.
            if (isBeaconAllEnabled()) {
                for (delegate in delegates) {
                    // ORs the results, so one permitted delegate is enough. For example, delegates
                    // reporting false and true give true.
                    hasPermission = hasPermission or delegate.hasPermissions()
                }
            }
        }
        return hasPermission
    }

    override fun requestPermission(
        activity: ComponentActivity?,
        enabled: Boolean,
        permissionCallback: BeaconPermissionHandler.PermissionCallback?
    ) {
        // Shadows the parameter. A request to enable without permissions becomes a disable: for
        // example, enabled=true with hasPermissions() false leads to stop, the flag being stored
        // as false, and a callback of false.
        val enabled: Boolean = hasPermissions() && enabled
        val onComplete: (Boolean) -> Unit = { actualEnabled ->
            GlobalPreferences.getInstance().putBoolean(PREF_KEY_ENABLED, actualEnabled)
            permissionCallback?.onResult(actualEnabled)
        }

        if (enabled) {
            // Ask for Bluetooth first, then location
            val currentActivity = WeakReference<Activity>(activity)
            // The Bluetooth and location steps run one after the other in this coroutine. The
            // location step sees the activity only through currentActivity.
            activity?.lifecycleScope?.launch {
                val btSucceeded = requestBluetoothEnable()
                val locationSucceeded = requestLocationEnable(currentActivity)
                if (btSucceeded && locationSucceeded) {
                    start()
                    onComplete(true)
                } else {
                    onComplete(false)
                }
            } ?: run {
                // Reached only when activity is null, because launch always returns a Job. The
                // flag is stored as false.
                onComplete(false)
            }
        } else {
            stop()
            // enabled is false here, so this always stores false and reports false.
            onComplete(enabled)
        }
    }

    // Bluetooth is on or not needed, and beacons are enabled and permitted
    override fun isLocationEnabled(): Boolean {
            // For example, if no delegate reports Bluetooth, the first clause is true and the
            // result depends only on the stored flag and hasPermissions().
            return (!isAnyDelegateOn() || UiUtils.isBluetoothEnabled()) &&
                isScanning() && hasPermissions()
        }

    // Show the bluetooth enable dialog
    private suspend fun requestBluetoothEnable(): Boolean = suspendCoroutine { cont ->
        if (isAnyDelegateOn() && !UiUtils.isBluetoothEnabled()) {
            MessageBuilder.newMessage()
                .setMessage(StringIds2.enableBluetoothMessage)
                .setDuration(MessageDuration.SnackbarDuration.SHORT)
                .show()
            val boolCallback: BooleanCallback = object : BooleanCallback {
                override fun onResult(aBoolean: Boolean?) {
                    // A null result from the Bluetooth prompt counts as refusal.
                    cont.resume(aBoolean ?: false)
                }
            }

            // Ask the user to turn Bluetooth on
            UiUtils.enableBluetooth(boolCallback)
        } else {
            // Return true
            cont.resume(true)
        }
    }

    // Show the location enable dialog
    private suspend fun requestLocationEnable(reference: WeakReference<Activity>): Boolean = suspendCoroutine { cont ->
        val locationManager =
            Controller.getContext().getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // Without a LocationManager the check is skipped and the step counts as a success.
        if (locationManager != null) {
            val isEnabled: Boolean = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // LocationManager.isLocationEnabled is only available from API 28
                val gpsProviderEnabled: Boolean =
                    ProviderCheck.safeIsProviderEnabled(locationManager, LocationManager.GPS_PROVIDER)
                // For example, with GPS off and the network provider on, location counts as
                // enabled.
                gpsProviderEnabled ||
                    ProviderCheck.safeIsProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER)
            } else {
                locationManager.isLocationEnabled
            }

            // Check if location is enabled
            if (isAnyDelegateEnabled() && !isEnabled) {

                MessageBuilder.newMessage()
                    .setMessage(StringIds2.enableLocationMessage)
                    .setDuration(MessageDuration.SnackbarDuration.SHORT)
                    .show()

                val builder = LocationSettingsRequest.Builder()
                // Checks settings for a single LocationRequest made with its no-argument
                // constructor.
                builder.addLocationRequest(LocationRequest())
                val locationSettingsRequest = builder.build()
                val client =
                    LocationServices.getSettingsClient(reference.get() ?: Controller.getContext())
                val task: Task<LocationSettingsResponse> =
                    client.checkLocationSettings(locationSettingsRequest)
                task.addOnCanceledListener(object : OnCanceledListener {
                    override fun onCanceled() {
                        // A cancelled check counts as a success.
                        cont.resume(true)
                    }
                })
                task.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
                    override fun onSuccess(locationSettingsResponse: LocationSettingsResponse) {
                        // We are good, continue
                        cont.resume(true)
                    }
                })
                task.addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(e: Exception) {
                        val current = reference.get()
                        if (e is ResolvableApiException && current != null) {
                            // Show the GPS enable dialog
                            try {
                                // Request code 0 sends the dialog's outcome to the activity, and
                                // this code does not observe it. The step returns true as soon as
                                // the dialog launches, before the user chooses.
                                e.startResolutionForResult(current, 0)
                                cont.resume(true)
                            } catch (sendEx: IntentSender.SendIntentException) {
                                cont.resume(false)
                            }
                        } else {
                            // Reached when the failure cannot be resolved or the activity is gone.
                            // The step then reports false.
                            LogUtil.logTaggedErrorWithThrowable(
                                TAG,
                                "Error enabling GPS for beacons",
                                e
                            )
                            cont.resume(false)
                        }
                    }
                })
            } else {
                // We are good
                cont.resume(true)
            }
        } else {
            // No LocationManager
            cont.resume(true)
        }
    }

    companion object {
        /**
         * Tag for the error logs written by ErrorLogger and requestLocationEnable.
         */
        private const val TAG: String = "DefaultBeaconDelegateManager"
        /**
         * Key of the stored enabled flag. init and requestPermission write it, and isScanning
         * reads it.
         */
        private const val PREF_KEY_ENABLED: String = "com.pritelor.beacon.PREF_KEY_ENABLED"
    }
}
