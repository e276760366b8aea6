/*
 * Gives the sync layer what it needs to fetch meetings: a parser, a response type, and a GET
 * request to the MEETINGS endpoint built from ProxyConfig and carrying SSO credentials as query
 * parameters.
 */
package app.proxy3

import app.proxy2.ProxyConfig
import com.pritelor.proxy.data.ProxyRequestFactory
import com.pritelor.proxy.data.RequestType
import com.selbero.azimov.contracts.ResultParser
import com.selbero.azimov.contracts.ServiceProvider
import com.selbero.azimov.services.ApiRequest
import com.selbero.azimov.services.SyncPrefs
import com.selbero.azimov.services.SyncRequestHandler.ResponseType

open class MeetingProxyFactory: ServiceProvider {
    override fun getParser(): ResultParser {
        return ProxyMeetingParser()
    }

    /**
     * OBJECT matches ProxyMeetingParser, which builds meetings only in parseObject; its parseArray
     * returns null.
     */
    override fun getHandler(): ResponseType {
        return ResponseType.OBJECT
    }

    override fun getService(): ApiRequest {
        val config = ProxyConfig()
        val factory = ProxyRequestFactory(config)
        // Credentials are read on each getService call, so values overridden by a subclass or
        // refreshed in SyncPrefs reach the next request.
        val params = HashMap<String, Any>().apply {
            put("sso_id", getSsoId())
            put("sso_token", getSsoToken())
        }

        // asGet and setParameters are applied to the request the factory creates, before it is
        // returned to the caller.
        return factory.createApiRequest(RequestType.MEETINGS).apply {
            asGet()
            setParameters(params)
        }
    }

    /**
     * Open so subclasses can supply credentials other than those held by SyncPrefs.
     */
    open fun getSsoId(): String {
        return SyncPrefs.getExternalUserId()
    }

    /**
     * Overridable on its own, like getSsoId. The two values are sent together as sso_id and
     * sso_token.
     */
    open fun getSsoToken(): String {
        return SyncPrefs.getExternalToken()
    }

}
