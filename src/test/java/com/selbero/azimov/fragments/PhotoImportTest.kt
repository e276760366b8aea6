package com.selbero.azimov.fragments

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Part F job 5: the own profile photo dialog (PhotoImportDialogFragment, request 63 of the detail page): clear. */
@RunWith(RobolectricTestRunner::class)
class PhotoImportTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val ui = HIStandIn

    /** Signed in, a detail page with the photo dialog the header's footer opens; taps the dialog's button. */
    private fun tapInPhotoDialog(button: Int): DetailsViewFragment {
        assertEquals(true, ui.login())
        val page = FragmentReplaceInfo(NavigationRequest("/event?serial=1")).fragment as DetailsViewFragment
        val shell = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        shell.supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commitNow()
        val dialog = PhotoImportDialogFragment().apply { setTargetFragment(page, 63) }
        dialog.show(shell.supportFragmentManager, "dialog")
        ui.idle()
        dialog.requireView().findViewById<View>(button).performClick()
        ui.idle()
        return page
    }

    private fun profileUpdates() = server.server.posted("/v1/profile/update/")

    @Test fun clearRemovesThePictures() {
        tapInPhotoDialog(ResourceIds2.cameraButton) // "Remove photo"
        assertTrue(ui.await { profileUpdates().any { it.contains("picture_url") } })
    }
}
