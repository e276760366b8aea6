package com.pritelor.multievent.view

import app.catalog.CatalogProvider
import app.component.shortcut.ProductManager
import com.selbero.azimov.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job M4: the catalog's event list (as its list presenter reads it) holds the cluster's public events fetched from the server on first open. */
@RunWith(RobolectricTestRunner::class)
class EventCatalogTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }

    @Test fun firstOpenFetchesThePublicEvents() {
        val events = ProductManager.getInstance().getComponent(CatalogProvider::class.java).createRepository()
            .observePublicEvents().toList().blockingGet()
        // featured first, then the public events in the server's order; the private event stays out
        assertEquals(listOf("featured", "standin", "past", "today"), events.map { it.id })
        assertEquals(listOf(true, false, false, false), events.map { it.isFeatured })
    }
}
