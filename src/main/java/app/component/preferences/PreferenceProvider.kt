package app.component.preferences

import android.content.Context
import app.component.Payload
import app.storage.SharedPrefsStore
import com.selbero.azimov.contracts.AppPreferences

/**
 * The app's own preference stores: one for the current account, and named ones (per product).
 */
open class PreferenceProvider(private val context: Context) : Payload {

    private var accountKey: String = ""

    fun setAccountKey(accountKey: String) {
        this.accountKey = accountKey
    }

    fun getPreferences(): AppPreferences = getPreferences(accountKey)

    fun getPreferences(name: String): AppPreferences =
            SharedPrefsStore(context, "com.pritelor.core.preferences.$name")
}
