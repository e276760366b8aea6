/*
 * Talks to the proxy's registration endpoints and turns its ProxyRegistration records into
 * RegistrationResult values. submit and resolveConflicts first require SSO credentials from the
 * factory, then read the version, event code, SSO id and token from its config. fetchRegistrations
 * gives an empty list when there are no credentials. Each call sends the request through
 * createApi(), then hands the raw response to getService() to read the body. A 401 on a change
 * becomes an AuthenticationRegistrationException, and a missing body or data becomes a
 * RegistrationException.
 */
package app.modules.proxy.registration

import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistration
import com.pritelor.proxy.retrofit.ProxyApiClientFactory
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictResolution
import com.pritelor.registration.api.RegistrationException
import com.pritelor.registration.api.RegistrationResult
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.api.RegistrationStatus

/**
 * Session registrations kept by the proxy server for the logged-in (SSO) user: GET the user's
 * registrations, PATCH .../register or .../unregister one session, PUT a drop/swap.
 */
open class RegistrationServiceImpl(
    private val factory: ProxyApiClientFactory = ProxyApiClientFactory()
) : RegistrationService {

    override suspend fun submit(registration: RegistrationResult): RegistrationResult {
        val config = loggedInConfig(registration)
        // Only NotRegistered maps to "unregister"; every other status, WaitListed included, is
        // sent as "register".
        val action = if (registration.status == RegistrationStatus.NotRegistered) "unregister" else "register"
        val id = registration.identifier
        val response = factory.createApi().patchRegistration(
            config.version, config.eventCode, action,
            ProxyRegistrationRequest(config.ssoId, config.ssoToken,
                ProxyRegistrationRequest.Data(id.id, id.objectType.type, id.objectType.subtype))
        )
        // The 401 check comes before the body is read, so an expired login surfaces as an
        // authentication failure rather than as a missing-body RegistrationException.
        if (response.code() == 401) throw AuthenticationRegistrationException(registration)
        val body = factory.getService().updateRegistration(response)
        // The result is the registration from the server's answer, not the requested one; with no
        // body or data, the body's msg (possibly null) becomes the exception message.
        return body?.data?.toResult() ?: throw RegistrationException(body?.msg)
    }

    override suspend fun resolveConflicts(conflictResolution: ConflictResolution): List<RegistrationResult> {
        // The first session to add is used only inside a possible authentication exception; an
        // empty add list gives null there.
        val config = loggedInConfig(conflictResolution.add.firstOrNull())
        // Only id, type and subtype are sent for each session; statuses are not part of the
        // request.
        fun items(list: List<RegistrationResult>) = list.map {
            ProxyRegistrationDropSwapRequest.Item(it.identifier.id, it.identifier.objectType.type, it.identifier.objectType.subtype)
        }
        val response = factory.createApi().putRegistrationDropSwap(
            config.version, config.eventCode,
            ProxyRegistrationDropSwapRequest(config.ssoId, config.ssoToken,
                ProxyRegistrationDropSwapRequest.Data(items(conflictResolution.add), items(conflictResolution.remove)))
        )
        if (response.code() == 401) throw AuthenticationRegistrationException(conflictResolution.add.firstOrNull())
        val data = factory.getService().getRegistrationDropSwap(response)?.data
            ?: throw RegistrationException(response.message())
        // Added sessions keep the status the server reports, while removed ones are forced to
        // NotRegistered whatever the server says.
        return data.added.map { it.toResult() } +
            data.removed.map { it.toResult().copy(status = RegistrationStatus.NotRegistered) }
    }

    override suspend fun fetchRegistrations(): List<RegistrationResult> {
        // Without SSO credentials there is nothing to fetch: an empty list, not an error.
        if (!factory.hasSsoCredentials()) return emptyList()
        val config = factory.getConfigInfo()
        val response = factory.createApi().getRegistration(config.version, config.eventCode, config.ssoId, config.ssoToken)
        val body = factory.getService().getRegistration(response)
        // The error text prefers the body's msg and falls back to the HTTP status message.
        return body?.data?.registrations?.map { it.toResult() } ?: throw RegistrationException(body?.msg ?: response.message())
    }

    override fun statuses(): Set<RegistrationService.Status> =
        setOf(RegistrationService.Status.Authenticated, RegistrationService.Status.ActiveOnly)

    /**
     * Shared guard for the two changing calls; the given registration rides along in the exception
     * when credentials are missing.
     */
    private fun loggedInConfig(registration: RegistrationResult?) =
        if (factory.hasSsoCredentials()) factory.getConfigInfo() else throw AuthenticationRegistrationException(registration)

    /**
     * Status strings match enum names case-insensitively, so "registered" and "REGISTERED" both
     * give Registered; any string that names no status gives CannotRegister.
     */
    private fun ProxyRegistration.toResult() = RegistrationResult(
        ObjectIdentifier(ObjectType(type, subtype), objectId),
        RegistrationStatus.values().firstOrNull { it.name.equals(status, ignoreCase = true) } ?: RegistrationStatus.CannotRegister
    )
}
