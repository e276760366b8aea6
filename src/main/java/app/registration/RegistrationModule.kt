/*
 * Describes the registration module to the host: its name, its version from resources, one lazily
 * built component bundle, and a detail-view handler offered only when an action component can be
 * obtained. The bundle pairs a RegistrationComponent with a binder that runs its setup.
 */
package app.registration

import android.content.Context
import android.database.Cursor
import app.actions.ActionComponent
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import app.extensions.getAppComponent
import app.registration.action.RegistrationDetails
import app.resources.R
import com.pritelor.registration.api.RegistrationService
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.contracts.CursorItem
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject

class RegistrationModule(
    context: Context,
    private val product: ProductManager,
    registrationServiceProvider: () -> RegistrationService
) : ModuleDescriptor {

    /**
     * The array and its component are created once, on the first read of components, and later
     * reads return the same array.
     */
    private val componentsLazy: Lazy<Array<ComponentBundle<out Payload>>> = lazy {
        arrayOf<ComponentBundle<out Payload>>(
            ComponentBundle(
                kClass = RegistrationComponent::class,
                component = RegistrationComponent(context),
                lazyInitializer = RegistrationComponentBinder(
                    product = product,
                    registrationServiceProvider = registrationServiceProvider
                )
            )
        )
    }

    override val version: String = context.getString(R.string.registration_version)

    override val moduleName: String = "registration"

    /**
     * This is a getter, so the action component lookup runs again on each read. With no action
     * component it returns null; otherwise it maps the registration details type name to the
     * factory.
     */
    override val cursorHandlers: Map<String, (Cursor, TabHost, DataObject) -> CursorItem>? get() {
        return product.actionComponent()?.let {
            mapOf(RegistrationDetails.TYPE.name to DetailsViewFactory)
        }
    }

    override val components: Array<ComponentBundle<out Payload>> get() {
        return componentsLazy.value
    }

    companion object {

        /**
         * Lookup failures of these two kinds are logged and turned into null, while any other
         * exception propagates.
         */
        fun ProductManager.actionComponent(): ActionComponent? {
            try {
                return getAppComponent<ActionComponent>()
            } catch (error: IllegalArgumentException) {
                LogUtil.logTaggedErrorWithThrowable("RegistrationModule", "Error getting ActionComponent", error)
            } catch (error: ClassNotFoundException) {
                LogUtil.logTaggedErrorWithThrowable("RegistrationModule", "Error getting ActionComponent", error)
            }

            return null
        }
    }
}
