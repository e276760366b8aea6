/*
 * Registers a DefaultInviteSessionsDataSource with the schedule component when handle runs,
 * feeding it the schedule database source and a shared user database observable, both observed on
 * the io scheduler. If the schedule component cannot be loaded or found, the failure is logged and
 * nothing is registered.
 */
package app.proxy.invite

import app.component.PayloadRunnable
import app.extensions.getAppComponent2
import app.component.shortcut.Product
import app.proxy.ProxyComponent
import app.schedule.ScheduleComponent
import app.schedule.query.ScheduleDatabaseSource
import com.pritelor.reminders.feature.data.local.ReminderUserDataObservable
import com.selbero.azimov.agenda.LogUtil
import io.reactivex.schedulers.Schedulers

class InviteSessionsInitializer : PayloadRunnable<ProxyComponent>()
{
    override fun handle(component: ProxyComponent)
    {
        try
        {
            val scheduleAppComponent = Product.getInstance().getAppComponent2(
                ScheduleComponent::class)

            val scheduleDbFlowable = ScheduleDatabaseSource().observeOn(Schedulers.io())

            // replay(1).refCount() shares one upstream subscription and hands the latest database
            // to each new subscriber while at least one subscriber remains.
            val userDbObservable = ReminderUserDataObservable().observeOn(Schedulers.io())
                .map { it.getDatabase() }
                .replay(1)
                .refCount()

            scheduleAppComponent.registerViewListener(
                DefaultInviteSessionsDataSource(
                    scheduleDbFlowable,
                    userDbObservable))

            LogUtil.logVerbose("ProxyAppLazyInitializer", "DefaultInviteSessionsDataSource successfully registered with ScheduleComponent")
        }
                catch (ex: NoClassDefFoundError)
                {
                    // NoClassDefFoundError is an Error, not an Exception, so it has to be caught
                    // by name; it arises when the schedule component class cannot be loaded at
                    // runtime.
                    LogUtil.logVerbose("ProxyAppLazyInitializer", "No ScheduleAppComponent interface in build, InviteSessionsDataSource not registered")
                }
                catch (ex: IllegalArgumentException)
                {
                    LogUtil.logVerbose("ProxyAppLazyInitializer", "No ScheduleAppComponent found in Product, InviteSessionsDataSource not registered")
                }


    }
}
