/*
 * Describes the interests module to the component system: its name, a version read from string
 * resources, one bundle that pairs InterestsComponent with InterestsLazyInit, and cursor handlers.
 * The handlers are offered only when an action component can be fetched; otherwise the getter logs
 * the failure and returns null.
 */
package app.interests

import android.content.Context
import android.database.Cursor
import app.actions.ActionComponent
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import app.interests.actions.InterestsActionType
import app.interests.core.res.R
import com.pritelor.actions.integration.view.ActionDetailSection
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.contracts.CursorItem
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject

/**
 * Defines the interests module.
 */
class InterestsModule(context: Context,
                      private val product: ProductManager) : ModuleDescriptor {

    /**
     * Lazy, so the component and its lazy init are built once, on the first read of components,
     * and the same array is returned after that.
     */
    private val componentBundles by lazy { loadComponents(context) }

    override val moduleName: String
        get() = moduleId

    /**
     * The version is read from resources once, when the module is constructed.
     */
    override val version: String = context.getString(R.string.interests_version)

    override val cursorHandlers: Map<String, (Cursor, TabHost, DataObject) -> CursorItem>?
        get() {
            try {
                // The result is discarded; this call only checks that an action component can be
                // fetched.
                product.getComponent(ActionComponent::class.java)
                // On success the map holds one entry, keyed by InterestsActionType.name.
                return mapOf(InterestsActionType.name to DetailsViewFactory)
            } catch (e: IllegalArgumentException) {
                LogUtil.logTaggedErrorWithThrowable(InterestsModule.TAG, "Error getting ActionComponent", e)
            } catch (e: ClassNotFoundException) {
                LogUtil.logInfo(InterestsModule.TAG, "Unable to register interests with the ActionComponent")
            }
            // Reached only after one of the two exceptions has been logged.
            return null
        }

    override val components: Array<ComponentBundle<out Payload>> get() = componentBundles

    /**
     * Matches the registry's provider shape, so it can be used as a handler for the interests
     * action type. Each call builds a new section.
     */
    object DetailsViewFactory : (Cursor, TabHost, DataObject) -> ActionDetailSection {
        override fun invoke(cursor: Cursor, detailsView: TabHost, dataObject: DataObject): ActionDetailSection {
            return ActionDetailSection(InterestsActionType, cursor, detailsView, dataObject)
        }
    }

    private fun loadComponents(context: Context): Array<ComponentBundle<out Payload>> {
        return arrayOf(
                ComponentBundle(InterestsComponent::class, InterestsComponent(context, product), InterestsLazyInit(context, product)))
    }

    companion object {
        private const val moduleId = "interests"
        private const val TAG = "InterestsModule"
    }
}
