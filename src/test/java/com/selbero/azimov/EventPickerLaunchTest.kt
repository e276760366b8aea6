package com.selbero.azimov

import android.content.Intent
import android.net.Uri
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.multievent.view.MEGActivity
import com.selbero.azimov.fragments.RouteScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The event picker step from Loader (the "/event_guide" link; the multi-event switch is a bundled resource, off): the picker lists the catalog's events and a chosen event goes on to the shell. */
@RunWith(RobolectricTestRunner::class)
class EventPickerLaunchTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }

    @Test fun pickedEventGoesOnToTheShell() {
        ShellLauncher.start(Intent(Intent.ACTION_VIEW, Uri.parse("/event_guide")))
        // Loader's prestartup router opens the picker (Loader also starts itself again with the event-guide link).
        val picker = generateSequence { ShellLauncher.next() }.take(3).firstOrNull { it.component?.className == MEGActivity::class.java.name }
        assertNotNull(picker)
        val list = Robolectric.buildActivity(MEGActivity::class.java, picker).setup().get().findViewById<RecyclerView>(R.id.mega_list_recycler_view)
        assertTrue(RouteScreens.await { RouteScreens.texts(list).containsAll(listOf("Featured Summit", "Stand-in Conference")) })
        assertTrue(RouteScreens.tap(list, "Stand-in Conference"))
        assertEquals("standin", ProductManager.getInstance().getComponent(AppInfoProvider::class.java).dbName)
        val loader = ShellLauncher.next()!!
        assertEquals(Loader::class.java.name, loader.component?.className)
        ShellLauncher.start(loader)
        assertEquals(DualPanelActivity::class.java.name, ShellLauncher.next()?.component?.className)
    }
}
