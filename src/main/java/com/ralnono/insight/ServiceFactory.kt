/*
 * Supplies the contact feature with a new ProxyContactMeService each time it is invoked.
 */
package com.ralnono.insight

import contactme.service.ContactMeService
import app.core.proxy.contactme.ProxyContactMeService

internal object ServiceFactory : () -> ContactMeService {

    override fun invoke(): ContactMeService {
        return ProxyContactMeService()
    }

}
