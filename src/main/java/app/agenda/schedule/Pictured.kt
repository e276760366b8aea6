/*
 * Base for types that need a time zone: uses the system default, falling back to UTC with a logged
 * error.
 */
package app.agenda.schedule

import com.selbero.azimov.agenda.LogUtil
import java.time.DateTimeException
import java.time.ZoneId

abstract class Pictured() {

    protected open val zone = try {
        ZoneId.systemDefault()
    } catch (e: DateTimeException) {
        LogUtil.logTaggedError("ScheduleSessionTransformer", "Unable to retrieve system timezone. Using default of UTC.")
        ZoneId.of("UTC")
    }
}
