/*
 * Turns off the server's promo assets, enables access and reads the filtered sessions once. It
 * passes them through the sponsorship component's createScreen transformer until a promo is
 * cached, after which the mapped list must equal the input.
 */
package schedule.sponsorship

import app.component.shortcut.ProductManager
import app.schedule.ScheduleComponent
import app.schedule.api.data.model.EventFilter
import app.schedule.model2.ScheduleItem
import com.selbero.azimov.events.AccessRestrictionUpdater
import app.sponsorship.SponsorshipComponent
import app.sponsorship.SponsorshipComponentImpl
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job M3's rule: a promo without assets puts no sponsored row into the schedule. */
@RunWith(RobolectricTestRunner::class)
class SponsorshipRulesTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = sponsorshipSchedule(standIn)

    @Test fun promoWithoutAssetsAddsNoRow() {
        standIn.server.promoAssets = false
        val component = ProductManager.getInstance().getComponent(SponsorshipComponent::class.java) as SponsorshipComponentImpl
        AccessRestrictionUpdater().update(true) // as the model's reload after the database opens
        val sessions: List<ScheduleItem> = ProductManager.getInstance().getComponent(ScheduleComponent::class.java).scheduleLinks
            .getFilteredSessions(EventFilter(null, null, null)).blockingFirst()
        // With two or more sessions, an added row would have somewhere to go, so the equality
        // check below is meaningful.
        assertTrue(sessions.size >= 2)
        fun mapped() = Observable.just(sessions).compose(component.createScreen()).blockingFirst()
        // each read starts a fetch while none is cached
        assertTrue(RouteScreens.await { mapped(); component.sponsorshipCache.get() != null })
        // List equality requires the same items in the same order, so any inserted sponsored item
        // fails it.
        assertEquals(sessions, mapped())
    }
}
