package com.selbero.azimov.fragments

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import app.config.SemanticStrings
import com.google.android.material.textfield.TextInputLayout
import com.pritelor.core.barcode.CameraSource
import com.selbero.azimov.R
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The login dialog's scanner: the camera (stand-in) shows a badge, outlined on the overlay, a tap reads it, the dialog gets the code. */
@RunWith(RobolectricTestRunner::class)
class AttendeeScanCodeTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    /**
     * outerRule makes this resource run before StandInScheduleRule, so the setting is already on
     * the server when the schedule rule runs.
     */
    @get:Rule val schedule: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // The diff is added only while the server is at schedule version 1, so a second test in
        // this class, sharing the class rule, would not stack it again.
        override fun before() { if (standIn.server.scheduleVersion() == 1) standIn.server.addScheduleDiff(
            "INSERT INTO settings_kv VALUES ('CONFIG_enable_login_scanner', 'true', NULL)") }
    }).around(StandInScheduleRule())

    @Test fun scannedBadgeFillsLoginDialog() {
        // Robolectric reports a permission as denied until it is granted on the shadow
        // application, so it is granted before the scanner is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val prompt = RouteScreens.open("/login")
        prompt.requireView().findViewById<Button>(ResourceIds2.emptyStateAction).performClick()
        RouteScreens.idle()
        val fm = prompt.parentFragmentManager
        val login = fm.findFragmentByTag("login") as androidx.fragment.app.DialogFragment
        assertTrue(RouteScreens.click(login.dialog!!.window!!.decorView, SemanticStrings.loginMethodScanner()))
        RouteScreens.idle()
        val scan = fm.findFragmentByTag("login") as AttendeeScanCodeFragment
        assertTrue(CameraSource.present("attendee@example.com"))
        val viewfinder = scan.childFragmentManager.fragments.single().requireView()
        // the overlay outlines the badge's code
        viewfinder.findViewById<View>(R.id.graphicOverlay).draw(Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)))
        // Down and up at (10, 10), 50 ms apart and sharing the down time t, form one tap on the
        // viewfinder.
        val t = SystemClock.uptimeMillis()
        viewfinder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        viewfinder.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // idleFor moves the main looper's clock one second ahead, so delayed work the tap posted
        // runs before idle settles the rest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        RouteScreens.idle()
        // The cast now expects the dialog back under the "login" tag in place of the scanner.
        val back = fm.findFragmentByTag("login") as androidx.fragment.app.DialogFragment
        assertEquals("attendee@example.com",
            back.dialog!!.findViewById<TextInputLayout>(ResourceIds2.accountInputLayout).editText!!.text.toString())
    }
}
