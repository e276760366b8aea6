package com.pritelor.reminders.feature.receiver

import android.app.AlarmManager
import android.content.Context
import app.actions.ActionComponent
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import app.core.reminders.data.model.reminder.ReminderStatus
import app.database.domain.DatabaseUpdateUseCase
import app.reminders.integration.ContentType
import app.reminders.integration.ReminderAction
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.UserPreferences
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Rules the reminders rest on: a session already started, a removed favourite. */
@RunWith(RobolectricTestRunner::class)
class ReminderRulesTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @Test fun sessionInThePastGetsNoReminder() {
        standIn.server.addScheduleDiff("UPDATE event SET time_start = '2001-01-01 09:00:00' WHERE serial = 1")
        val name = ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().dbName!!
        val sync = ProductManager.getInstance().getComponent(AppComponentImpl::class.java).scheduleSyncManager
        // The update flow runs with forceCheck to its last emission, and that state must be
        // completed, so the handler below reads the session's moved start time.
        assertTrue(runBlocking { sync.updateDatabase(DatabaseUpdateUseCase.Request(name, forceCheck = true)).last() }.isCompleted)
        val registry = ProductManager.getInstance().getComponent(ActionComponent::class.java).registry
        // Waits up to 400 rounds of 50 ms, about 20 seconds. The !! below then fails the test if
        // the action never registered.
        for (i in 0 until 400) if (registry[ContentType.ACTION_DATE] == null) Thread.sleep(50) // registered while the app starts
        // The handler's Rx stream is capped at 20 seconds, and its first item is taken as the
        // toggled action.
        val action = registry[ContentType.ACTION_DATE]!!
            .handler.handle(ReminderAction(ObjectIdentifier(ObjectType("session"), "1"), null))
            .timeout(20, TimeUnit.SECONDS).blockingFirst() as ReminderAction
        assertEquals(ReminderStatus.ReminderDisabled, action.status)
        // A disabled reminder must also leave the alarm list empty, not just report the status.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test fun removedFavouriteCancelsItsAlarm() {
        // Sets the default reminder preference before the favourite is added, so the add below is
        // expected to schedule exactly one alarm.
        UserPreferences.getDefault().putInt("pref_default_reminder", 10)
        val event = Event(3)
        // getSpanCount returning 1 goes with exactly one scheduled alarm in the next check.
        assertEquals(1, event.getSpanCount(app, 0))
        assertEquals(1, alarms.scheduledAlarms.size)
        ActionDispatcher.toggleFavorite(event) // the favourite removed
        // The toggle must cancel the alarm, not just mark the favourite removed.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

}
