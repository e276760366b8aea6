/*
 * Supplies the registration module with a new RegistrationServiceImpl each time it is invoked.
 */
package com.ralnono.insight

import app.modules.proxy.registration.RegistrationServiceImpl
import com.pritelor.registration.api.RegistrationService

internal object RegistrationFactory : () -> RegistrationService {

    override fun invoke(): RegistrationService {
       return RegistrationServiceImpl()
    }

}
