/*
 * Takes the stream of the interest action type from the action component's registry. It checks
 * that session 2 starts as not interested, becomes interested once its action is executed, reads
 * back as interested, and shows as a favorite in EventFavorites. A second test writes a Locked
 * record straight through the interests data source and reads the same state back inside
 * runBlocking.
 */
package app.interests

import app.actions.ActionComponent
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.component.shortcut.ProductManager
import app.interests.actions.InterestsActionType
import app.interests.actions.items.InterestActionItem
import app.interests.data.InterestRecord
import app.interests.data.InterestState
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.model.userdata.EventFavorites
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The interest action registered with the action component marks a session and reads its state back. */
@RunWith(RobolectricTestRunner::class)
class InterestMarkTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun sessionMarkedInteresting() {
        val actions = ProductManager.getInstance().getComponent(ActionComponent::class.java)
        val session = ObjectIdentifier(ObjectType("session"), "2")
        // The !! requires the interest action type to be registered with the component, or the
        // test fails here.
        val stream = actions.registry[InterestsActionType]!!.stream
        assertEquals(InterestState.NotInterested, (stream.getAction(session) as InterestActionItem).interest.state)
        // blockingLast waits for the final item the execution emits, the one carrying the new
        // state.
        val marked = actions.actionExecutor.execute(stream.getAction(session)).blockingLast() as InterestActionItem
        assertEquals(InterestState.Interested, marked.interest.state)
        assertEquals(InterestState.Interested, (stream.getAction(session) as InterestActionItem).interest.state)
        // Serial 2 is the session id used above, so marking interest also stores the session as a
        // favorite.
        assertTrue(EventFavorites.isFavorite(2))
    }

    @Test fun lockedSessionReadsBackLocked() = runBlocking {
        val source = ProductManager.getInstance().getComponent(InterestsComponent::class.java).interestsDataSource
        val session = ObjectIdentifier(ObjectType("session"), "3")
        // setInterest returns true when the record is stored; getInterest may return null, hence
        // the safe call.
        assertTrue(source.setInterest(InterestRecord(session, InterestState.Locked)))
        assertEquals(InterestState.Locked, source.getInterest(session)?.state)
    }
}
