/*
 * Asks the attendee API singleton whether an attendee exists, either directly or as a function
 * value.
 */
package app.registration

import com.selbero.azimov.services.AttendeeApi

object AttendeeCheck : () -> Boolean {

    fun isAttendee(): Boolean {
        return AttendeeApi.getInstance().hasAttendee()
    }

    override fun invoke(): Boolean {
        return isAttendee()
    }
}
