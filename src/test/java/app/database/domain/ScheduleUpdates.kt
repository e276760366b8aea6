/*
 * Looks up the app component through ProductManager on each access and offers the current schedule
 * database, its event count and a forced update that blocks until the update flow's last state.
 * The database name is read again from the app info on each update call.
 */
package app.database.domain

import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import app.database.data.DatabaseHandle
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking

/** Test support (with StandInServerRule and StandInScheduleRule): the app's schedule database and a forced update of it. */
object ScheduleUpdates {
    val component: AppComponentImpl get() = ProductManager.getInstance().getComponent(AppComponentImpl::class.java)
    private val name get() = ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().dbName!!

    fun current(): DatabaseHandle? = component.createScheduleStore().getCurrentDatabase()
    /**
     * Null when no database is open; otherwise the count from the event table, read from the
     * cursor's first row.
     */
    fun events() = current()?.executeQuery(null, "SELECT count(*) FROM event", 0)?.use { it.next(); it.getLong(0) }
    /**
     * runBlocking holds the calling thread until last() returns the flow's final state, whose
     * error or isCompleted the tests read.
     */
    fun update() = runBlocking { component.scheduleSyncManager.updateDatabase(DatabaseUpdateUseCase.Request(name, forceCheck = true)).last() }
}
