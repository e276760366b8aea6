/*
 * Registers a surveys component on the main-thread bus and as a model cache listener, posting that
 * work to the UI thread. A component that is not a cache listener gets neither registration.
 */
package app.resources.ids

import app.component.PayloadRunnable
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.model.mainthread.MainThreadBus

open class SurveysComponentRegistrar : PayloadRunnable<SurveysComponent>() {

    override fun handle(component: SurveysComponent) {
        // register the component as an event and cache listener
        if (component is ModelCache.CacheListener) {
            UiUtils.runOnUiThread(RegisterComponentTask(component))
        }
    }

    private class RegisterComponentTask(private val component: SurveysComponent) : Runnable {

        override fun run() {
            MainThreadBus.register(component)
            // The cast holds because handle posts this task only after its is-check.
            ModelCache.addCacheListener(component as ModelCache.CacheListener)
        }
    }
}
