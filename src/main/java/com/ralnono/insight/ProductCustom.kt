/*
 * Assembles the app. After the parent's default modules, it registers the feature modules, giving
 * three of them factory objects that create their services. It then adds the login component and
 * makes LoginManager the default attendee service.
 */
package com.ralnono.insight

import android.content.Context
import app.modules.calendar.CalendarModule
import app.ids.ContactMeFeature
import app.modules.core.CoreModule
import app.interests.InterestsModule
import login.LoginComponent
import login.provider.LoginProviderImpl
import app.modules.product.features.meetings.MeetingModule
import app.modules.product.features.resources.module.ResourcesModule
import app.schedule.ScheduleProductFeature
import app.modules.product.features.schedulelist.ScheduleListModule
import app.proxy.ProxyProductApp
import app.registration.RegistrationModule
import app.reminders.ReminderModule
import com.selbero.azimov.services.AttendeeApi

open class ProductCustom(context : Context) : ProxyProductApp(context) {

    override fun registerDefaultModules() {
        // The parent's modules are registered before any of the ones below.
        super.registerDefaultModules()

        registerModule(CoreModule(mContext))
        registerModule(ResourcesModule(mContext, this))
        registerModule(InterestsModule(mContext, this))
        registerModule(ScheduleListModule(mContext, this))
        registerModule(ScheduleProductFeature(mContext, this))
        // RegistrationFactory, MeetingFactory and ServiceFactory are function objects whose invoke
        // returns a new service instance on each call.
        registerModule(RegistrationModule(mContext, this, RegistrationFactory))
        registerModule(MeetingModule(mContext, this, MeetingFactory))
        registerModule(ReminderModule(mContext, this))
        registerModule(CalendarModule(mContext, this))
        registerModule(ContactMeFeature(mContext, this, ServiceFactory))
    }

    override fun registerModuleComponents() {
        super.registerModuleComponents()
        // The login provider receives this app object, so it works against the same instance that
        // registered it.
        registerComponent(LoginComponent::class.java, LoginProviderImpl(this))
    }

    override fun createDefaultService(): AttendeeApi {
        // Each call builds a new LoginManager, each holding its own login callback.
        return LoginManager()
    }

}
