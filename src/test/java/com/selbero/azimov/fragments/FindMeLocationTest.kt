/*
 * Drives the venue map's "Find me" button through the permission flow in a Robolectric activity. A
 * fix is put in FusedLocationStandIn, the "/map" route is opened, the rationale dialog's positive
 * button is tapped and the fine-location request is checked. The grant is then handed straight to
 * the single MapBaseFragment. MapHostStandIn is read to see whether my-location is on and where
 * the camera points. The RuleChain puts VenueScheduleRows outside StandInScheduleRule, so its
 * setup runs first and its teardown last.
 */
package com.selbero.azimov.fragments

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.location.FusedLocationStandIn
import com.google.android.gms.maps.model.LatLng
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.click
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.idle
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.open
import com.selbero.azimov.map.MapHostStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * "Find me" on the venue map: the location permission asked after its rationale, then my location on the
 * map and the camera on the fix of the fused provider (its stand-in, stubs/).
 */
@RunWith(RobolectricTestRunner::class)
class FindMeLocationTest {
    companion object { @ClassRule @JvmField val server = StandInServerRule() }

    @get:Rule val schedule: RuleChain = RuleChain.outerRule(VenueScheduleRows(server)).around(StandInScheduleRule())

    @Test fun rationaleThenPermissionThenMyLocation() {
        val here = LatLng(48.1376, 11.5760)
        FusedLocationStandIn.location = Location("fused").apply { latitude = here.latitude; longitude = here.longitude }
        val host = open("/map")
        // The screen is idled a fixed ten times, not until a condition holds, before the activity
        // and its button are used.
        repeat(10) { idle() }
        val activity = host.requireActivity()
        // With the rationale flag set, the test expects the click to show the explanation dialog
        // first, and my-location to stay off until that dialog is accepted.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        assertTrue(click(host.requireView(), "Find me"))
        idle()
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Location access is needed to show where you are.", rationale.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(MapHostStandIn.myLocation)
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)

        // Granting on the application shadow makes later permission checks pass. Robolectric does
        // not deliver a permission result by itself, so onRequestPermissionsResult is called by
        // hand on the map fragment.
        shadowOf(activity.application).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val map = host.childFragmentManager.fragments.filterIsInstance<MapBaseFragment>().single()
        map.onRequestPermissionsResult(5, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(MapHostStandIn.myLocation)
        // The camera moves asynchronously, so the loop idles until its target equals the fix or 20
        // seconds pass. The assertion after it then reports a timeout as a plain mismatch.
        val until = System.currentTimeMillis() + 20_000
        while (MapHostStandIn.camera.target != here && System.currentTimeMillis() < until) idle()
        assertEquals(here, MapHostStandIn.camera.target)
    }
}
