/*
 * Builds an alert dialog fragment whose title and message come from ProxyConfig and whose button
 * uses a fixed string resource. It then posts the fragment on MainThreadBus, wrapped in a
 * FragmentTag named "alert", instead of showing it directly.
 */
package app.proxy

import app.proxy2.ProxyConfig
import com.selbero.azimov.dialogs.AlertDialogFragment
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.schedule.FragmentTag

class AlertDisplay {
    private val proxyConfig: ProxyConfig = ProxyConfig()

    fun showAlert() {
        AlertDialogFragment().apply {
            val builder = AlertDialogFragment.Builder()
            builder.setTitle(proxyConfig.missingClusterGroupErrorTitle)
            builder.setMessage(proxyConfig.missingClusterGroupErrorMessage)
            builder.setButtonText(R.string.alert_button_text)

            // Arguments are set before posting so the fragment already carries its content when it
            // is received.
            setArguments(builder.build())
            MainThreadBus.post(FragmentTag(this, "alert"))
        }
    }
}
