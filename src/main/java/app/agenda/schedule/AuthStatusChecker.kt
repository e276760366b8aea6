/*
 * Reports AUTHENTICATED when the shared AttendeeApi instance has an attendee, otherwise
 * NOT_AUTHENTICATED, checked anew per call.
 */
package app.agenda.schedule

import app.schedule.model2.AuthStatus
import com.selbero.azimov.services.AttendeeApi

open class AuthStatusChecker : AuthStatusSource {

    override fun getAuthStatus(): AuthStatus {
        return if (AttendeeApi.getInstance().hasAttendee()) AuthStatus.AUTHENTICATED else AuthStatus.NOT_AUTHENTICATED
    }

}
