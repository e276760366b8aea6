/*
 * Payload that exposes a PersonalTimeRepository as welroTiaDomain.
 */
package app.welrotia

import app.component.Payload
import com.pritelor.welrotia.app.domain.PersonalTimeRepository

interface WelroTiaComponent : Payload {
    val welroTiaDomain: PersonalTimeRepository
}
