package com.pritelor.reminders.feature.receiver

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import app.actions.ActionComponent
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import app.database.domain.DatabaseUpdateUseCase
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import app.core.reminders.data.model.reminder.ReminderStatus
import app.reminders.integration.ContentType
import app.reminders.integration.ReminderAction
import android.content.pm.PackageManager
import com.selbero.azimov.Loader
import com.selbero.azimov.fragments.RouteScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import app.component.shortcut.AppInfoProvider
import com.pritelor.multievent.view.MEGActivity
import com.selbero.azimov.ShellLauncher
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.R
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.util.concurrent.TimeUnit

/**
 * Job L1: a session reminder turned on schedules its alarm; the alarm posts the notification whose link opens the session; off
 * cancels it; after a reboot the boot receiver's worker schedules the stored reminders again; in another event picked in
 * the running app's catalog the link opens the session in that event.
 */
@RunWith(RobolectricTestRunner::class)
class SessionReminderFlowTest {
    private val app get() = RuntimeEnvironment.getApplication()
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    // Session pages ('e') get the reminder action's section (added once: the rule runs before each test).
    @get:Rule val schedule = StandInScheduleRule(standIn, "INSERT INTO details_display SELECT 'e', 'Reminder', 'ACTION_DATE', NULL, NULL, 4"
        + " WHERE NOT EXISTS (SELECT 1 FROM details_display WHERE style = 'ACTION_DATE')")

    private fun toggle(serial: String): ReminderAction {
        val registry = ProductManager.getInstance().getComponent(ActionComponent::class.java).registry
        // ReminderActionBinder registers the action on the computation pool while the app starts.
        for (i in 0 until 400) if (registry[ContentType.ACTION_DATE] == null) Thread.sleep(50)
        return registry[ContentType.ACTION_DATE]!!.handler.handle(ReminderAction(ObjectIdentifier(ObjectType("session"), serial), null))
            .timeout(20, TimeUnit.SECONDS).blockingFirst() as ReminderAction
    }

    /** The path the shell opens when the launcher is started with [link]. */
    private fun shellPath(link: Intent): String? {
        ShellLauncher.start(link)
        val shell = generateSequence { ShellLauncher.next() }.take(3).firstOrNull { it.component?.className == DualPanelActivity::class.java.name }
        return shell?.getParcelableExtra<Uri>("navigation")?.toString()
    }

    @Test fun reminderOnAlarmNotificationOff() {
        assertEquals(ReminderStatus.ReminderOn, toggle("1").status)
        val manager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarms = shadowOf(manager)
        val alarm = alarms.scheduledAlarms.single()
        // The session starts 2030-05-01 09:00 UTC; the reminder comes 15 minutes before.
        assertEquals(Instant.parse("2030-05-01T08:45:00Z").toEpochMilli(), alarm.triggerAtTime)

        // A reboot clears every alarm; the boot receiver's worker schedules the stored reminders again.
        // A device names the app's process after its package (Robolectric leaves it null) and starts the manifest's providers (WorkManager).
        app.applicationInfo.processName = app.packageName
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        manager.cancel(alarm.operation)
        RemindersAlarmSetter().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        for (i in 0 until 400) if (alarms.scheduledAlarms.isEmpty()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        val again = alarms.scheduledAlarms.single()
        assertEquals(alarm.triggerAtTime, again.triggerAtTime)

        val fired = shadowOf(again.operation).savedIntent
        assertEquals(RemindersAlarmReceiver::class.java.name, fired.component!!.className)
        RemindersAlarmReceiver().onReceive(app, fired)
        val notification = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(1)
        assertTrue(shadowOf(notification.contentIntent).savedIntent.data.toString().endsWith("event?serial=1"))
        // Its tap opens the session: the launcher routes the link on to the shell with the session's page.
        assertEquals("/event?serial=1", shellPath(shadowOf(notification.contentIntent).savedIntent))

        assertEquals(ReminderStatus.ReminderOn, toggle("2").status)
        assertEquals(ReminderStatus.ReminderOff, toggle("2").status)
        assertEquals(listOf(alarm.triggerAtTime), alarms.scheduledAlarms.map { it.triggerAtTime })

        // Another event picked in the running app's catalog: the launcher opens its database, and a reminder's link there names it.
        ShellLauncher.start(Intent(Intent.ACTION_VIEW, Uri.parse("/event_guide")))
        val picker = generateSequence { ShellLauncher.next() }.take(3).first { it.component?.className == MEGActivity::class.java.name }
        val list = Robolectric.buildActivity(MEGActivity::class.java, picker).setup().get().findViewById<RecyclerView>(R.id.mega_list_recycler_view)
        assertTrue(RouteScreens.await { RouteScreens.tap(list, "Stand-in Conference") })
        // the picker starts the launcher again (the one without the picker's link), which goes on to the shell
        ShellLauncher.start(generateSequence { ShellLauncher.next() }.take(3).first { it.component?.className == Loader::class.java.name && it.data == null })
        assertTrue(generateSequence { ShellLauncher.next() }.take(3).any { it.component?.className == DualPanelActivity::class.java.name })
        assertEquals(ReminderStatus.ReminderOn, toggle("2").status)
        alarms.scheduledAlarms.forEach { RemindersAlarmReceiver().onReceive(app, shadowOf(it.operation).savedIntent) }
        val second = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(2)
        // Its tap after going back to the app's own event (a link of that event), its database still in use, opens it in its event again.
        val held = ProductManager.getInstance().getComponent(AppComponentImpl::class.java).createScheduleStore().getCurrentDatabase()
        assertEquals("/event?serial=1", shellPath(Intent(Intent.ACTION_VIEW, Uri.parse("insight://event/insight/event?serial=1"))))
        assertEquals("insight", ProductManager.getInstance().getComponent(AppInfoProvider::class.java).dbName)
        assertEquals("/event?serial=2", shellPath(shadowOf(second.contentIntent).savedIntent))
        assertEquals("standin", ProductManager.getInstance().getComponent(AppInfoProvider::class.java).dbName)
        assertEquals("standin", held?.databaseName)
    }

    @Test fun reminderLinkOpensSessionPage() {
        assertEquals(ReminderStatus.ReminderOn, toggle("1").status)
        val manager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarm = shadowOf(manager).scheduledAlarms.single()
        manager.cancel(alarm.operation) // it fires: the system drops it
        RemindersAlarmReceiver().onReceive(app, shadowOf(alarm.operation).savedIntent)
        val link = shadowOf(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .getNotification(1).contentIntent).savedIntent
        // The system resolves the link by the manifest's intent filters: no component is named.
        assertNull(link.component)
        assertEquals(Loader::class.java.name, app.packageManager.resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name)
        ShellLauncher.start(link)
        val next = generateSequence { ShellLauncher.next() }.take(3).first { it.component?.className == DualPanelActivity::class.java.name }
        assertEquals("/event?serial=1", next.getParcelableExtra<Uri>("navigation")?.toString())
        val root = Robolectric.buildActivity(DualPanelActivity::class.java, next).setup().get().window.decorView

        // The fired reminder is cleared: the session page's section shows it off; a tap turns it on, another off, each with its message.
        val s = RouteScreens
        assertTrue(s.texts(root).toString(), s.await { s.texts(root).contains("Reminder off") })
        assertTrue(s.click(root, "Reminder off"))
        assertTrue(s.texts(root).toString(), s.await { s.texts(root).contains("Reminder on")
            && s.find(root, "You will be reminded 15 minutes before the session.", false) != null })
        assertEquals(listOf(alarm.triggerAtTime), shadowOf(manager).scheduledAlarms.map { it.triggerAtTime })
        assertTrue(s.click(root, "Reminder on"))
        assertTrue(s.texts(root).toString(), s.await { s.texts(root).contains("Reminder off") && s.find(root, "Reminder removed.", false) != null })
        assertTrue(shadowOf(manager).scheduledAlarms.isEmpty())
    }

    @Test fun sessionOverPageReminderDisabled() {
        // A session already over (2020): its page's tap answers with the disabled message and sets no alarm.
        standIn.server.addScheduleDiff("INSERT INTO event (serial, name, time_start, time_stop, venue, event_type, show_whatson, favoritable,"
            + " sort_order) VALUES (4, 'Past talk', '2020-05-01 09:00:00', '2020-05-01 10:00:00', 1, 1, 1, 1, 4)")
        val name = ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().dbName!!
        val sync = ProductManager.getInstance().getComponent(AppComponentImpl::class.java).scheduleSyncManager
        assertTrue(runBlocking { sync.updateDatabase(DatabaseUpdateUseCase.Request(name, forceCheck = true)).last() }.isCompleted)
        ShellLauncher.start(Intent(Intent.ACTION_VIEW, Uri.parse("/event?serial=4")))
        val next = generateSequence { ShellLauncher.next() }.take(3).first { it.component?.className == DualPanelActivity::class.java.name }
        val root = Robolectric.buildActivity(DualPanelActivity::class.java, next).setup().get().window.decorView
        val s = RouteScreens
        assertTrue(s.texts(root).toString(), s.await { s.texts(root).contains("Reminder off") })
        assertTrue(s.click(root, "Reminder off"))
        assertTrue(s.texts(root).toString(), s.await { s.find(root, "Reminders are turned off.", false) != null })
        assertTrue(shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.isEmpty())
    }
}
