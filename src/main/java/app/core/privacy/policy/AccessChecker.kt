package app.core.privacy.policy

import com.selbero.azimov.Controller
import com.selbero.azimov.StringIds2

/**
 * Whether the privacy items (terms of service, data protection contact) apply: the app has terms
 * of service.
 */
open class AccessChecker {

    open fun isAllowed(): Boolean =
        Controller.getAppContext().getString(StringIds2.about_terms_of_service_url).isNotEmpty()
}
