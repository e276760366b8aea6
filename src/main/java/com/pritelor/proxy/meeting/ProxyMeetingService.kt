/*
 * Fetches meetings from the proxy API and converts each one through the transformer, dropping any
 * it rejects. Without SSO credentials it returns an empty list and makes no request, and an
 * unsuccessful response or missing data throws.
 */
package com.pritelor.proxy.meeting

import app.proxy2.ProxyConfig
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingsService
import com.pritelor.proxy.retrofit.ProxyApiClientFactory

class ProxyMeetingService(
    proxyConfig: ProxyConfig = ProxyConfig(),
    private val transformer: ProxyMeetingTransformer = ProxyMeetingTransformer(proxyConfig),
    private val proxyServiceProvider: ProxyApiClientFactory = ProxyApiClientFactory(),
) : MeetingsService {

    override suspend fun getMeetings(): List<Meeting> {
        val config = proxyServiceProvider.getConfigInfo()

        if (!proxyServiceProvider.hasSsoCredentials()) {
            return emptyList()
        }

        val proxyService = proxyServiceProvider.createApi()
        val response = proxyService.getMeetings(
            config.version,
            config.eventCode,
            config.ssoId,
            config.ssoToken
        )
        return if (response.isSuccessful) {

            // A missing body or data field throws; meetings the transformer returns null for, such
            // as ones with unparseable times, are left out silently.
            response.body()?.data?.let { data ->
                data.meetings.mapNotNull(transformer::transform)
            } ?: kotlin.run {
                throw Exception("No data in registration response body")
            }
        } else {

            // Fall back to parsing the error body when the response has no body
            val errorBody = response.body() ?: proxyServiceProvider.getService().getMeeting(response)

            // Status and message come from whichever body was found, and both print as null when
            // neither body gives one.
            throw Exception("Meetings request failed: ${errorBody?.status}: ${errorBody?.message}")
        }
    }
}
