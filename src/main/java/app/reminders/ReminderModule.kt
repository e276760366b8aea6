package app.reminders

import android.content.Context
import android.database.Cursor
import app.actions.ActionComponent
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import app.extensions.get
import app.feature.Feature
import app.reminders.integration.ContentType
import com.pritelor.actions.integration.view.ActionDetailSection
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.contracts.CursorItem
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject

/**
 * Reminders [Module][ModuleDescriptor]
 * This module description can be queried at runtime for information relating to the presence and
 * version of the reminders satellite.
 * This module exposes the reminders [ReminderComponent] to the application runtime
 *
 * @param context [Context] used for resources
 * @param product [ProductManager] used to look up other components
 */
class ReminderModule constructor(
    private val context: Context,
   private val product: ProductManager
) : ModuleDescriptor  {

    override val moduleName : String = "reminders"
    /**
     * This is read from resources once, when the module is constructed.
     */
    override val version : String = context.getString(R.string.reminders_version)

    /**
     * Get the [ReminderComponent] defined for this module
     * @return [Array] of [ComponentBundle]
     */
    override val components : Array<ComponentBundle<out Payload>> get() {
        // Each call builds a new ReminderComponent, paired with the binder that registers its
        // action handler once the component is handled.
        return arrayOf(
                ComponentBundle(
                        ReminderComponent::class,
                        ReminderComponent(context, product),
                        ReminderActionBinder(product)
                )
        )
    }

    override val extraComponents: Array<ComponentBundle<out Feature>>?
        get() = super.extraComponents

    /**
      * [cursorHandlers] gives the host app a means of registering new cursor handlers for custom content types.
      *
      * The handler is only provided when an [ActionComponent] is available.
      */
    override val cursorHandlers: Map<String, (Cursor, TabHost, DataObject) -> CursorItem>?
        get() = if (product.actionComponent != null) mapOf(
            ContentType.ACTION_DATE.name to { cursor: Cursor, detailsView: TabHost, dataObject: DataObject -> ActionDetailSection(ContentType.ACTION_DATE, cursor, detailsView, dataObject) },
    ) else null

    /**
     * The extension sits in the companion so that ReminderActionBinder can import it as well as
     * this module.
     */
    companion object {

        /**
         * Only IllegalArgumentException and ClassNotFoundException from the lookup are caught.
         * They are logged and mapped to null, so callers treat the component as absent. Any other
         * exception still propagates.
         */
        val ProductManager.actionComponent: ActionComponent?
            get() = try {
                this[ActionComponent::class]
            } catch (exception: IllegalArgumentException) {
                LogUtil.logTaggedErrorWithThrowable("RemindersModule", "Error getting ActionComponent", exception)
                null
            } catch (exception: ClassNotFoundException) {
                LogUtil.logTaggedErrorWithThrowable("RemindersModule", "Error getting ActionComponent", exception)
                null
            }
    }
}
