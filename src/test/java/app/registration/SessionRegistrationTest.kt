/*
 * Drives a session's registration through the action registry as its detail section would. Each
 * step looks up the current RegistrationActionModel for a session serial, runs it through the
 * action executor, and checks the last state emitted and the saved status. The rule's SQL marks
 * every existing event as needing registration and adds session 4, which the first test expects to
 * overlap session 1. Because tap returns only the final emission and current() reads the model
 * afresh, each step sees the effect of the previous tap. The push-tag test skips the executor and
 * feeds fixed results to the tag listener.
 */
package app.registration

import app.actions.ActionComponent
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.component.shortcut.ProductManager
import app.registration.action.RegistrationDetails
import app.registration.action.source.RegistrationActionModel
import app.registration.state.RegistrationState
import app.notifications.AppComponent
import com.pritelor.registration.api.RegistrationResult
import com.pritelor.registration.api.RegistrationStatus
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.DatabaseProvider
import com.urbanairship.UAirship
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import registration.conflict.RegistrationRepository
import registration.pushtag.RegistrationPushTagListener

/** A session's registration action (as its detail section runs it): register, a conflict dropped for a swap, the waitlist, unregister. */
@RunWith(RobolectricTestRunner::class)
class SessionRegistrationTest {
    /**
     * One server rule for the whole class, started before any test; the per-test schedule rule
     * below is given this instance along with its SQL.
     */
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    /**
     * Session 4 sets registration_requirement itself in its INSERT, so it needs registration
     * whichever order the UPDATE and INSERT run in.
     */
    @get:Rule val schedule = StandInScheduleRule(standIn,
        "UPDATE event SET registration_requirement = 1",
        "INSERT INTO event (serial, name, time_start, time_stop, registration_requirement, sort_order)" +
            " VALUES (4, 'Keynote workshop', '2030-05-01 09:30:00', '2030-05-01 10:30:00', 1, 4)")
    /**
     * A getter, not a stored value, so the component is looked up on every access. The cast throws
     * ClassCastException if the component has another type.
     */
    private val actions get() = ProductManager.getInstance().getComponent(ActionComponent::class.java) as ActionComponent
    private val messages = DefaultRegistrationTexts()

    /**
     * The !! throws if no registry entry exists for RegistrationDetails.TYPE, and the cast throws
     * if the action is not a RegistrationActionModel. Called again after taps to read the saved
     * status rather than the copy a tap returned.
     */
    private fun current(serial: String) =
        actions.registry[RegistrationDetails.TYPE]!!.stream.getAction(ObjectIdentifier(ObjectType("session"), serial)) as RegistrationActionModel

    /** Runs the action as the section's tap does; the last state it emits. */
    private fun tap(model: RegistrationActionModel): RegistrationActionModel {
        // AtomicReference because the subscriber may store the value on another thread while await
        // polls it here.
        val last = java.util.concurrent.atomic.AtomicReference<RegistrationActionModel>()
        // toList gathers every emission into one list, so the callback runs once; last() keeps
        // only the final state and throws if the action emitted none.
        actions.actionExecutor.execute(model).toList().subscribe { it -> last.set(it.last() as RegistrationActionModel) }
        // Blocks until a state has been stored; a false result from await fails the test here
        // instead of returning null.
        assertTrue(RouteScreens.await { last.get() != null })
        return last.get()
    }

    @Test fun registerSwapOnConflictWaitlistAndDrop() {
        // Registration needs a signed-in user, so every later step depends on this login.
        assertEquals(true, RouteScreens.login())
        // Starts from NotRegistered, so the first tap on session 1 registers it rather than
        // dropping it.
        assertEquals(RegistrationStatus.NotRegistered, current("1").registration.status)
        val registered = tap(current("1"))
        assertEquals(RegistrationStatus.Registered to RegistrationState.MessageState(messages.addSuccessMessage),
            registered.registration.status to registered.state)

        // Session 4 overlaps session 1: the conflict is asked first, then confirmed as a drop/swap.
        val conflict = tap(current("4")).state as RegistrationState.ConflictState
        // Only session 1 is reported as the conflict; the ConflictState also carries the
        // registration that the confirm step reuses.
        assertEquals(listOf("1"), conflict.conflicts.map { it.identifier.id })
        // Confirming means running a copy of the model whose state is ConfirmedState wrapping the
        // conflict's registration; the status checks show it registers 4 and drops 1.
        val swapped = tap(current("4").copy(state = RegistrationState.ConfirmedState(conflict.registration)))
        assertEquals(RegistrationStatus.Registered, swapped.registration.status)
        // Re-read from the registry, so this checks that session 1's drop was saved, not only
        // session 4's registration.
        assertEquals(RegistrationStatus.NotRegistered, current("1").registration.status)

        // Session 3 is full: the attendee joins its waitlist, then leaves it.
        val waiting = tap(current("3"))
        // Session 3 is full, so the first tap yields WaitListed with the waitlist message instead
        // of Registered.
        assertEquals(RegistrationStatus.WaitListed to RegistrationState.MessageState(messages.addWaitlistedMessage),
            waiting.registration.status to waiting.state)
        // A second tap on a waitlisted session leaves the waitlist; the re-read on the next line
        // checks that it was saved.
        assertEquals(RegistrationStatus.NotRegistered, tap(current("3")).registration.status)
        assertEquals(RegistrationStatus.NotRegistered, current("3").registration.status)
    }

    /** An event database without the private/invite session links: registering and unregistering still save the status. */
    @Test fun registerWithoutTypeLinksTable() {
        assertEquals(true, RouteScreens.login())
        val database = DatabaseProvider.getDatabase()!!
        // The table is dropped mid-test, and the finally block recreates it so later tests on the
        // same database still find it.
        database.execSQL("DROP TABLE type_event_links")
        try {
            // The tap's result and the fresh read both must show Registered, so the save can't
            // depend on the dropped table.
            assertEquals(RegistrationStatus.Registered, tap(current("2")).registration.status)
            assertEquals(RegistrationStatus.Registered, current("2").registration.status)
            assertEquals(RegistrationStatus.NotRegistered, tap(current("2")).registration.status)
        } finally {
            // Recreated with just the type_id and event_id columns; any rows the table held before
            // the drop are not restored.
            database.execSQL("CREATE TABLE type_event_links (type_id INTEGER, event_id INTEGER)")
        }
    }

    /** Session 1 dropped, then registered again, both read in one batch (400 ms): the session keeps its push tag. */
    @Test fun sessionRegisteredAgainKeepsItsPushTag() {
        val component = ProductManager.getInstance().getComponent(RegistrationComponent::class.java)
        val session = ObjectIdentifier(ObjectType("session"), "1")
        // getRegistrations emits NotRegistered and then Registered for session 1, which is a drop
        // followed by a new registration. observeChanges never emits, so only those two results
        // reach the listener.
        val repository = object : RegistrationRepository(component.registrationService, component.createDatabaseSource(), CoroutineScope(Dispatchers.IO)) {
            override fun getRegistrations() = flowOf(RegistrationResult(session, RegistrationStatus.NotRegistered), RegistrationResult(session, RegistrationStatus.Registered))
            override fun observeChanges() = Observable.never<RegistrationResult>()
        }
        RegistrationPushTagListener(repository, ProductManager.getInstance().getComponent(AppComponent::class.java).pushTagService!!).start()
        // Passes only once the session's tag is among the shared channel's tags, which means the
        // later Registered result outweighed the earlier NotRegistered.
        assertTrue(RouteScreens.await { "registration/session/internal/1" in UAirship.shared().channel.tags })
    }
}
