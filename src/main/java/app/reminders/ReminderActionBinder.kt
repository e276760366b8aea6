/*
 * Registers a reminder ActionHandler when its ReminderComponent payload is handled.
 */
package app.reminders

import app.component.PayloadRunnable
import app.component.shortcut.ProductManager
import app.reminders.ReminderModule.Companion.actionComponent

class ReminderActionBinder(private val product: ProductManager) : PayloadRunnable<ReminderComponent>() {

    override fun handle(component: ReminderComponent) {
        // This is null when the ActionComponent lookup fails; the safe calls then skip both
        // registration and createActionHandler.
        val actionComponent = product.actionComponent

        // Register reminder actions with the ActionRegistry
        actionComponent?.registry?.register(component.createActionHandler())
    }
}
