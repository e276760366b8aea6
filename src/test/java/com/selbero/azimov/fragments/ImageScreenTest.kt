/*
 * Opens the "/zoom_image" route with an image URL on StandInServer, encoded as its resource
 * parameter. It waits for the progress view to be GONE, then checks the decoded bitmap's width.
 * NATIVE graphics mode makes Robolectric decode the real image data, so the width of 64 comes from
 * the file's pixels.
 */
package com.selbero.azimov.fragments

import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.selbero.azimov.ResourceIds2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/** Job M2: "/zoom_image" loads an image from the server, then hides its spinner (real decoding: native graphics, as the start command runs). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageScreenTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    private val standIn = RouteScreens

    @Test fun zoomImageLoadsFromServer() {
        // Uri.encode escapes the URL's colon and slashes, so the whole address stays one query
        // value.
        val view = RouteScreens.open("/zoom_image?resource=" + Uri.encode("${StandInServer.BASE_URL}images/promo.png")).requireView()
        assertTrue(RouteScreens.await { view.findViewById<View>(ResourceIds2.imageProgress).visibility == View.GONE })
        assertEquals(64, (view.findViewById<ImageView>(ResourceIds2.imageView).drawable as BitmapDrawable).bitmap.width)
    }
}
