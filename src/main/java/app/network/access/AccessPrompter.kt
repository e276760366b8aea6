/*
 * Turns a NetworkAccess.Result into a prompt for the user, either an AlertDialog or an indefinite
 * snackbar built through MessageBuilder. For a Blocked result the prompt explains why access was
 * blocked and offers a download action that passes a widened copy of the original request to the
 * caller's callback. The dialog also offers to open the system network settings, or to cancel. A
 * Success result shows no UI and passes its request straight through. Labels loads the button and
 * message texts once from a context.
 */
package app.network.access

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.config.SemanticStrings
import com.selbero.azimov.R
import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.agenda.MessageDuration

class AccessPrompter @JvmOverloads constructor(
    private val activity: Activity,
    private val semantics: Labels = Labels(activity)
) {
    // Opens the connectivity panel where available, otherwise the Wi-Fi settings
    private fun createOpenSettingsAction(activity: Activity): () -> Unit = {
        val intent =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
                    Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
                else -> Intent(Settings.ACTION_WIFI_SETTINGS)
            }

        activity.startActivityForResult(intent, 3771)
    }


    /**
     * For a Blocked result, each button press runs at most one of continuation or cancellation;
     * the settings button and a back-press dismissal call neither, so the caller gets no callback
     * in those cases.
     */
    fun showDialog(
        result: NetworkAccess.Result,
        continuation: (NetworkAccess.Request) -> Unit,
        cancellation: () -> Unit
    ) {
        // Built once before the branch so every blocked case shares the same lambda; settings only
        // open when the button is pressed.
        val openSettings = createOpenSettingsAction(activity)
        AlertDialog.Builder(activity).run {
            setTitle(SemanticStrings.dialogNetworkDownloadTitle())
            when (result) {
                is NetworkAccess.Result.Blocked.NoWifi -> {
                    setMessage(semantics.allowCellular)
                    // Retries the same request with type set to CELLULAR and permitted left
                    // unchanged, e.g. {WIFI, {}} becomes {CELLULAR, {}}.
                    setPositiveButton(semantics.download) { _, _ ->
                        continuation(
                            result.request.copy(type = NetworkAccess.NetworkType.CELLULAR)
                        )
                    }
                    setNegativeButton(semantics.settings) { _, _ -> openSettings() }
                    setNeutralButton(semantics.cancel) { _, _ -> cancellation() }
                }
                is NetworkAccess.Result.Blocked.IsRoaming -> {
                    setMessage(semantics.allowRoaming)
                    // Adds Roaming to permitted through set union, so a request that already
                    // allows it is unchanged; the network type is kept as is.
                    setPositiveButton(R.string.download) { _, _ ->
                        continuation(
                            result.request.copy(
                                permitted = result.request.permitted + NetworkAccess
                                    .Restriction.Roaming
                            )
                        )
                    }
                    setNegativeButton(R.string.settings) { _, _ -> openSettings() }
                    setNeutralButton(R.string.cancel) { _, _ -> cancellation() }
                }
                is NetworkAccess.Result.Blocked.IsMetered -> {
                    setMessage(semantics.allowMetered)
                    setPositiveButton(semantics.download) { _, _ ->
                        continuation(
                            result.request.copy(
                                permitted = result.request.permitted + NetworkAccess
                                    .Restriction.Metered
                            )
                        )
                    }
                    setNegativeButton(semantics.settings) { _, _ -> openSettings() }
                    setNeutralButton(semantics.cancel) { _, _ -> cancellation() }
                }
                is NetworkAccess.Result.Success -> {
                    // continuation runs synchronously, and the return leaves before show(), so no
                    // dialog appears.
                    continuation(result.request)
                    return
                }
            }
            show()
        }
    }

    /**
     * Offers only the download action, with no settings or cancel choice; callback runs only on
     * that tap or at once for Success.
     */
    fun showSnackbar(view: View, result: NetworkAccess.Result, callback: (NetworkAccess
            .Request) -> Unit) {
        val openSettings = createOpenSettingsAction(activity)
        MessageBuilder.forView(view).apply {

            // INDEFINITE keeps the snackbar visible until the user taps the action or dismisses
            // it.
            setDuration(MessageDuration.SnackbarDuration.INDEFINITE)


            when (result) {
                is NetworkAccess.Result.Blocked.NoWifi -> {
                    setText(semantics.allowCellular)

                    setActionText(semantics.download) {
                        callback(result.request.copy(type = NetworkAccess.NetworkType.CELLULAR))
                    }
                }

                is NetworkAccess.Result.Blocked.IsRoaming -> {
                    setText(semantics.allowRoaming)
                    setActionText(semantics.download) {
                        // Unlike the dialog, this widens permitted with both Roaming and Metered,
                        // e.g. {} becomes {Metered, Roaming}.
                        callback(
                            result.request.copy(
                                permitted = result.request.permitted +
                                        NetworkAccess.Restriction.Roaming +
                                        NetworkAccess.Restriction.Metered
                            )
                        )
                    }
                }

                is NetworkAccess.Result.Blocked.IsMetered -> {
                    setText(semantics.allowMetered)
                    setActionText(semantics.download) {
                        callback(
                            result.request.copy(
                                permitted = result.request.permitted +
                                        NetworkAccess.Restriction.Metered
                            )
                        )
                    }
                }

                is NetworkAccess.Result.Success -> {
                    // Same as the dialog: the request passes straight through and the return skips
                    // show().
                    callback(result.request)
                    return
                }
            }

            show()
        }
    }

    /**
     * Every string is resolved eagerly when Labels is constructed, so the context must be able to
     * load resources then; subclasses can override the open texts.
     */
    open class Labels(private val context: Context) {
        open val settings = context.getString(R.string.settings)
        open val download = context.getString(R.string.download)
        open val cancel = context.getString(R.string.cancel)
        private val noNetworkMessage = context.getString(R.string.network_access_no_network)
        private val noCellularMessage = context.getString(R.string.network_access_no_cellular)
        open val allowCellular = context.getString(R.string.network_access_allow_cellular)
        open val allowMetered = context.getString(R.string.network_access_allow_metered)
        open val allowRoaming = context.getString(R.string.network_access_allow_roaming)
    }
}
