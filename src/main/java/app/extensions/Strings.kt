/*
 * Looks up app resources by name in the app context that Controller returns; get first turns a
 * string name into its id.
 */
package app.extensions

import com.selbero.azimov.Controller

/**
 * App resources looked up by name.
 */
object Strings {

    @JvmStatic
    fun getResourceId(type: String, name: String): Int {
        val context = Controller.getAppContext()
        // getIdentifier returns 0 when no resource of that type and name exists.
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    @JvmStatic
    fun get(name: String): String = Controller.getAppContext().getString(getResourceId("string", name))
}
