/*
 * Each test signs in, builds the "/event?serial=1" detail page the way the shell does and hosts it
 * in a plain AppCompatActivity. It then shows a PhotoImportDialogFragment aimed at that page and
 * clicks one of the dialog's buttons. After that, it reads the requested permission or the
 * started-for-result intent from Robolectric's shadow activity, feeds back a result, and waits for
 * a matching post to "/v1/profile/update/". The server is a class rule, so posted bodies pile up
 * across tests, and the camera test looks only at posts made after it starts.
 */
package com.selbero.azimov.fragments

import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The own profile photo dialog (PhotoImportDialogFragment, request 63 of the detail page): clear, camera, gallery (storage permission first). */
@RunWith(RobolectricTestRunner::class)
class PhotoImportTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val ui = RouteScreens

    /** Signed in, a detail page with the photo dialog the header's footer opens; taps the dialog's button. */
    private fun tapInPhotoDialog(button: Int): DetailsViewFragment {
        // The dialog acts for the signed-in attendee, so the login must answer true, not false or
        // null.
        assertEquals(true, ui.login())
        val page = FragmentReplaceInfo(NavigationRequest("/event?serial=1")).fragment as DetailsViewFragment
        val shell = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        shell.supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commitNow()
        // Request code 63 marks the page as the dialog's target, so the page receives what the
        // dialog reports.
        val dialog = PhotoImportDialogFragment().apply { setTargetFragment(page, 63) }
        dialog.show(shell.supportFragmentManager, "dialog")
        // DialogFragment.show commits asynchronously, so the looper is idled before requireView
        // needs the dialog's view.
        ui.idle()
        dialog.requireView().findViewById<View>(button).performClick()
        ui.idle()
        return page
    }

    /**
     * All bodies the class-wide server recorded for the profile update endpoint, including those
     * from earlier tests.
     */
    private fun profileUpdates() = server.server.posted("/v1/profile/update/")

    @Test fun clearRemovesThePictures() {
        tapInPhotoDialog(ResourceIds2.cameraButton) // "Remove photo"
        // await retries for about 5 s, because the update is posted from another thread after the
        // tap.
        assertTrue(ui.await { profileUpdates().any { it.contains("picture_url") } })
    }

    @Test fun galleryWithoutStoragePermissionAsksForItFirst() {
        val shell = shadowOf(tapInPhotoDialog(ResourceIds2.deleteButton).requireActivity())
        // Without a storage grant, the tap must first request exactly WRITE_EXTERNAL_STORAGE.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), shell.lastRequestedPermission?.requestedPermissions?.toList())
        // If no activity was started, the action is null, which also passes: the picker must not
        // have opened yet.
        assertNotEquals(Intent.ACTION_PICK, shell.nextStartedActivityForResult?.intent?.action)
    }

    @Test fun galleryPhotoIsUploadedToTheProfile() {
        // Granted before the tap, so the gallery path goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val page = tapInPhotoDialog(ResourceIds2.deleteButton) // "Choose from gallery"
        val shell = shadowOf(page.requireActivity())
        val picker = shell.nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png").apply { writeBytes(ByteArray(64)) }
        // RESULT_OK with the file's Uri as data, as a gallery app would return it.
        shell.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Slashes are unescaped first, because the JSON body may write "/" as "\/".
        assertTrue(ui.await { profileUpdates().any { it.replace("\\/", "/").contains("images/u/") } }) // the uploaded photo's address
    }

    /** A camera app answers the capture intent the way Android does: it writes a photo to the Uri the app passed. */
    @Test fun cameraPhotoIsUploadedToTheProfile() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(CAMERA)
        val earlier = profileUpdates().size // the server outlives each test
        val camera = ComponentName("test.camera", "test.camera.Capture")
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE with the default category, so
        // the app finds a camera to start.
        shadowOf(app.packageManager).apply { addActivityIfNotPresent(camera); addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) }) }
        val shell = shadowOf(tapInPhotoDialog(ResourceIds2.importButton).requireActivity()) // "Take a photo"
        val capture = shell.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The app's FileProvider serves its cache dir as "cache" (writing through the resolver needs java.io opened to Robolectric)
        File(app.cacheDir, output.path!!.removePrefix("/cache/")).writeBytes(ByteArray(64))
        // No result data: the photo is already written to the EXTRA_OUTPUT Uri.
        shell.receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertTrue(ui.await { profileUpdates().drop(earlier).any { it.replace("\\/", "/").contains("images/u/") } })
    }
}
