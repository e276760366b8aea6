/*
 * Robolectric tests of favourite reminders. The first sets a 10-minute default reminder and takes
 * the favourite step on session 2. It then checks that exactly one alarm is scheduled and that its
 * intent names AlarmReceiver. Handing that intent to the receiver by hand must post notification 2
 * with the expected title and leave no alarm scheduled. The second writes favourite rows straight
 * into the EventFavorites table and checks that rescheduleReminders sets one alarm, for the
 * current profile's row only.
 */
package com.selbero.azimov.services

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.model.UserPreferences
import com.selbero.azimov.model.userdata.DatabaseHelper
import com.selbero.azimov.model.userdata.EventFavorites
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job L2: a session made a favourite gets the event's own alarm (AlarmReceiver), which posts the notification; unfavoured, it goes. */
@RunWith(RobolectricTestRunner::class)
class EventFavoriteAlarmTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test fun favouriteSchedulesAlarmThatNotifies() {
        UserPreferences.getDefault().putInt("pref_default_reminder", 10)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val event = Event(2)
        assertEquals(1, event.getSpanCount(app, 0)) // the favourite button's step: not favoured -> favoured
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(event.startTime.time - 10 * 60_000L, alarm.triggerAtTime)
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, fired.component!!.className)

        AlarmReceiver().onReceive(app, fired)
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(2)
        assertEquals("Databases on the JVM", shadowOf(notification).contentTitle)
        // The test never fires the alarm through the shadow, so this list is empty only if
        // handling the intent removed the alarm from AlarmManager.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    /** After a boot the stored reminders are set again: the current profile's only, a four-week one four weeks before. */
    @Test fun rescheduledRemindersOfTheCurrentProfile() {
        // Reminders are stored as text, in minutes: 40320 is 28 × 1440, four weeks. The
        // 'another-profile' row must yield no alarm, which is why single() is used below.
        DatabaseHelper.getDatabase().execSQL("INSERT INTO EventFavorites (serial, pid, active, reminder) VALUES (1, ?, 1, '40320'),"
            + " (2, 'another-profile', 1, '10')", arrayOf(ModelCache.getCurrentPid()))
        EventFavorites.rescheduleReminders()
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single()
        // The L suffix makes the product a Long: 40320 × 60 000 is 2 419 200 000, which exceeds
        // Int's maximum of 2 147 483 647.
        assertEquals(Event(1).startTime.time - 40320 * 60_000L, alarm.triggerAtTime)
    }
}
