/*
 * Runs with the interests component to register its actions in the action component's registry.
 * Failures are logged and not rethrown, so a missing action component leaves the rest of start-up
 * running.
 */
package app.interests

import android.content.Context
import app.actions.ActionComponent
import app.component.PayloadRunnable
import app.component.shortcut.ProductManager
import com.selbero.azimov.agenda.LogUtil

/**
 * Defines the lazy init function for the interests component.
 */
class InterestsLazyInit(context: Context, private val product: ProductManager) : PayloadRunnable<InterestsComponent>() {
    override fun handle(component: InterestsComponent) {
        try {
            // component.actions builds a new InterestsActions on each read, so each run registers
            // a new instance.
            product.getComponent(ActionComponent::class.java).registry.register(component.actions)
        } catch (e: IllegalArgumentException) {
            // IllegalArgumentException is logged as an error together with its throwable.
            LogUtil.logTaggedErrorWithThrowable(InterestsLazyInit.TAG, "Error getting ActionComponent", e)
        } catch (e: ClassNotFoundException) {
            // ClassNotFoundException is logged only at info level, without the throwable.
            LogUtil.logInfo(InterestsLazyInit.TAG, "Unable to register interests with the ActionComponent")
        }
    }

    companion object {
        private const val TAG = "InterestsLazyInit"
    }
}
