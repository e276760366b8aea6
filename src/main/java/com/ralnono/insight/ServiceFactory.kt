package com.ralnono.insight

import app.modules.contactme.service.ContactMeService
import app.modules.proxy.contactme.ProxyContactMeService

/**
 * Function object that returns a new ProxyContactMeService on every invoke.
 */
internal object ServiceFactory : () -> ContactMeService {

    override fun invoke(): ContactMeService {
        return ProxyContactMeService()
    }

}
