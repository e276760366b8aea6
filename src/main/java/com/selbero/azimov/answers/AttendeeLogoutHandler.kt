package com.selbero.azimov.answers

import android.app.Activity
import android.content.Intent
import com.squareup.otto.Subscribe
import com.selbero.azimov.Loader
import com.selbero.azimov.StringIds2
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.contracts.Lifecycle
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.AttendeeApi
import java.lang.ref.WeakReference

/**
 * Handles logout events from the main-thread bus while registered, from onResume to onStop.
 */
open class AttendeeLogoutHandler(activity: Activity) : Lifecycle {
    /**
     * Weak reference, so the handler does not keep the activity alive. Events that arrive after
     * the activity is collected are ignored.
     */
    private val activityRef: WeakReference<Activity> = WeakReference<Activity>(activity)

    protected open fun handleAttendeeLogout(
        attendeeLogout: AttendeeApi.LogoutEvent
    ) {
        val activity: Activity? = activityRef.get()
        if (activity != null) {
            // clearSession (event guide) takes precedence over clearAttendee (restart). The logout message is shown in
            // every case while the activity still exists.
            if (attendeeLogout.clearSession) {
                // navigate to the event guide
                ActionDispatcher.post(NavigationRequest("/event_guide"))
            } else if (attendeeLogout.clearAttendee) {
                // restart from the main activity in a fresh task
                val intent = Intent(activity, Loader.getMainActivityClass())
                //noinspection WrongConstant
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)
            }

            // display a message
            MessageBuilder.from(activity).setText(StringIds2.logoutMessage).show()
        }
    }

    override fun onResume() {
        MainThreadBus.register(this)
    }

    override fun onStop() {
        MainThreadBus.unregister(this)
    }

    /**
     * Called when the attendee logs out.
     */
    @Subscribe
    fun onAttendeeLogout(
        attendeeLogout: AttendeeApi.LogoutEvent
    ) {
        handleAttendeeLogout(attendeeLogout)
    }
}
