/*
 * Contract for reporting the current AuthStatus, implemented by AuthStatusChecker.
 */
package app.agenda.schedule

import app.schedule.model2.AuthStatus

interface AuthStatusSource {
    fun getAuthStatus(): AuthStatus
}
