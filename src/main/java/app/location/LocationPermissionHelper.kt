/*
 * Requests runtime location permission from a Fragment and picks a strategy by API level: fine
 * location alone below API 29, fine and background in one request on API 29, and fine then
 * background in two separate requests on API 30+. The rationale initializer chooses the
 * PermissionManager instances and the rationale text once, at construction.
 * requestLocationPermission returns true when nothing needs to be asked. Otherwise the fragment
 * must forward its permission callback to onRequestPermissionsResult, which can chain the
 * background request on API 30+. A PARTIAL_GRANTED fine check shows onlyInUseMessage in a snackbar
 * and still counts as success.
 */
package app.location

import com.selbero.azimov.agenda.MessageDuration
import android.annotation.TargetApi
import android.os.Build
import androidx.fragment.app.Fragment
import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.permission.PermissionManager

/**
 * requestXRationale is used as a format string whose placeholder receives the system's background
 * permission option label. onlyInUseError is the snackbar text shown for a PARTIAL_GRANTED check.
 */
class LocationPermissionHelper(
    private val fineRequestCode: Int,
    requestRationale: String,
    requestBackgroundRationale: String,
    requestXRationale: String,
    onlyInUseError: String
) {
    private val deniedRationale: String = requestXRationale
    private val onlyInUseMessage: String = onlyInUseError
    /**
     * Background requests get their own code so onRequestPermissionsResult can tell the two
     * requests apart; for example, fineRequestCode 5 gives 10.
     */
    private val backgroundRequestCode: Int = fineRequestCode shl 1

    /**
     * Every branch of the rationale initializer below assigns this, which is why it needs no
     * initial value and no lateinit.
     */
    private var fineLocationHelper: PermissionManager
    /**
     * Only assigned on API 30+, and only read from requestBackgroundLocation and
     * chooseByLocationPermission's API 30+ branch, which are reached only on that level.
     */
    private lateinit var backgroundLocationHelper: PermissionManager

    /**
     * This initializer also sets up the managers. On API 29, fine and background are bundled into
     * one manager so a single request asks for both, using requestBackgroundRationale.
     */
    private val rationale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fineLocationHelper = PermissionManager("android.permission.ACCESS_FINE_LOCATION")
            backgroundLocationHelper = PermissionManager("android.permission.ACCESS_BACKGROUND_LOCATION")
            requestRationale
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fineLocationHelper = PermissionManager("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION")
            requestBackgroundRationale
        } else {
            fineLocationHelper = PermissionManager("android.permission.ACCESS_FINE_LOCATION")
            requestRationale
        }

    /**
     * Request location permissions
     * @param callingFragment: the fragment that calls this method that will handle processing result
     * @return true if already have permission, false if not (the fragment will have to hand on [LocationPermissionHelper.onRequestPermissionsResult] to complete the operation)
     */
    fun requestLocationPermission(callingFragment: Fragment): Boolean {
        // Both paths first check fine location; the API 30+ path goes on to background only once
        // fine is fully granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requestBackgroundLocation(callingFragment)
        } else {
            requestFineLocation(callingFragment)
        }
    }

    fun hasFineLocationPermission(): Boolean {
        // PARTIAL_GRANTED counts as having permission here, the same as ALL_GRANTED.
        return fineLocationHelper.checkPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION).let {
            when(it) {
                PermissionManager.PermissionResult.ALL_GRANTED -> true
                PermissionManager.PermissionResult.PARTIAL_GRANTED -> true
                PermissionManager.PermissionResult.DENIED -> false
            }
        }
    }

    /**
     * process possible Permission results
     * @param callingFragment: the fragment that called this
     * @param requestCode: the request code issued by the permission result
     * @param grantResults: the grant results of the permission request
     * @return true/false and processing complete or null processing not complete
     */
    fun onRequestPermissionsResult(callingFragment: Fragment, requestCode: Int, grantResults: IntArray): Boolean? {
        // A code this helper did not issue returns null so the caller can handle it elsewhere; the
        // background code is accepted only on API 30+.
        val permission = if(requestCode == fineRequestCode) {
            android.Manifest.permission.ACCESS_FINE_LOCATION
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && requestCode == backgroundRequestCode) {
            android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            return null
        }

        val result =
            fineLocationHelper.checkResults(grantResults, permission)
        return when (result) {
            PermissionManager.PermissionResult.ALL_GRANTED -> {
                // On API 30+ a fine grant continues straight into the background step, so the
                // result is whatever requestBackgroundLocation returns; after a background grant
                // that re-check takes the already-granted path.
                if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
                    requestBackgroundLocation(callingFragment)
                } else {
                    true
                }

            }
            PermissionManager.PermissionResult.PARTIAL_GRANTED -> {
                MessageBuilder.create()
                    .message(onlyInUseMessage)
                    .duration(MessageDuration.SnackbarDuration.LONG)
                    .show()
                true
            }
            PermissionManager.PermissionResult.DENIED -> {
                // A denied request can still leave fine location held, so the current fine state
                // decides the result, and denial details are shown only when fine is missing.
                val gotFineLocation = hasFineLocationPermission()
                if (!gotFineLocation) {
                    fineLocationHelper.showDeniedResults(grantResults, callingFragment.requireActivity())
                }
                gotFineLocation
            }
        }
    }

    /**
     * Used below API 30; on API 29 fineLocationHelper also covers background, so the single
     * fineRequestCode request asks for both.
     */
    private fun requestFineLocation(callingFragment: Fragment): Boolean {
        return chooseByFineLocationPermission(
            {
                true                   // fine location permission granted
            },
            {
                MessageBuilder.create()
                    .message(onlyInUseMessage)
                    .duration(MessageDuration.SnackbarDuration.LONG)
                    .show()
                true
            },
            {
                // Returns false because the outcome arrives later through
                // onRequestPermissionsResult with fineRequestCode.
                fineLocationHelper.requestWithRationale(
                    rationale,
                    callingFragment,
                    fineRequestCode
                )                              // ask for location permission
                false // no permission
            }
        )
    }

    /**
     * Background is requested only after fine is fully granted, under backgroundRequestCode.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun requestBackgroundLocation(callingFragment: Fragment): Boolean {
            return chooseByFineLocationPermission(
                {
                    chooseByLocationPermission(
                        // if fine location already granted, check location permission
                        {
                            true                   // permission granted, we have background location permission
                        },
                        {
                            // A PARTIAL_GRANTED background check is also treated as success,
                            // without a message.
                            true
                        },
                        {
                            // The label is the settings option text the platform shows for
                            // background access; the PackageManager property needs API 30, which
                            // matches the TargetApi annotation.
                            val backgroundTextString = String.format(
                                deniedRationale,
                                callingFragment.requireContext().packageManager.backgroundPermissionOptionLabel
                            )
                            backgroundLocationHelper.requestWithRationale(
                                backgroundTextString,
                                callingFragment,
                                backgroundRequestCode
                            )                       // ask for location permission
                            // Returns the fine-location state rather than false, so the caller
                            // gets true while the background request is still pending.
                            hasFineLocationPermission()
                        }
                    )
                },
                {
                    MessageBuilder.create()
                        .message(onlyInUseMessage)
                        .duration(MessageDuration.SnackbarDuration.LONG)
                        .show()
                    true
                },
                {
                    fineLocationHelper.requestWithRationale(
                        rationale,
                        callingFragment,
                        fineRequestCode
                    )                              // ask for location permission
                    false                // we don't already have it
                }
            )
    }


    // Choose what to do depending on the permissions the user has granted for fine location...
    private fun <T> chooseByFineLocationPermission(
        onFineLocationPermissionGranted: () -> T,
        onCoarseLocationPermissionGranted: () -> T,
        onNotGranted: () -> T
    ): T {
        // Exactly one of the three lambdas runs, so request and snackbar side effects happen only
        // on the chosen branch.
        val checkState =
            fineLocationHelper.checkPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)

        return when (checkState) {
            PermissionManager.PermissionResult.ALL_GRANTED -> onFineLocationPermissionGranted.invoke()
            PermissionManager.PermissionResult.PARTIAL_GRANTED -> onCoarseLocationPermissionGranted.invoke()
            PermissionManager.PermissionResult.DENIED -> onNotGranted.invoke()
        }
    }

    // Choose what to do depending on the permissions the user has granted for location...
    private fun <T> chooseByLocationPermission(
        onFullyPermissionGranted: () -> T,
        onOnlyFinePermissionGranted: () -> T,
        onNotGranted: () -> T
    ): T {

        // Below API 30 there is no background manager, so fineLocationHelper supplies the state:
        // it checks background on API 29 and fine below that.
        val state = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            backgroundLocationHelper.checkPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fineLocationHelper.checkPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            fineLocationHelper.checkPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }
        return when (state) {
            PermissionManager.PermissionResult.ALL_GRANTED -> onFullyPermissionGranted.invoke()
            PermissionManager.PermissionResult.PARTIAL_GRANTED -> onOnlyFinePermissionGranted.invoke()
            PermissionManager.PermissionResult.DENIED -> onNotGranted.invoke()
        }
    }
}
