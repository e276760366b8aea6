/*
 * Supplies the meetings module with a new ProxyMeetingService each time it is invoked.
 */
package com.ralnono.insight

import com.pritelor.library.feature.meetings.api.MeetingsService
import com.pritelor.proxy.meeting.ProxyMeetingService

internal object MeetingFactory : () -> MeetingsService {

    override fun invoke(): MeetingsService {
        return ProxyMeetingService()
    }

}
