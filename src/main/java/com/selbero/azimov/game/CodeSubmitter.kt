package com.selbero.azimov.game

import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.agenda.MessageDuration
import android.text.TextUtils
import com.selbero.azimov.StringIds
import com.selbero.azimov.agenda.NetworkUtils
import app.config.SemanticStrings

/**
 * Code Submitter helper class
 *
 * Helper class for submitting a code to
 * the Game API and displaying the response message
 */
class CodeSubmitter {

    /**
     * Perform the code submit
     */
    fun submitCode(
        code: String
    ) {
        // build the request body
        val requestBody = HashMap<String, Any>()
        // The body holds the single key "code", with the value sent unchanged.
        requestBody["code"] = code

        // check the current network status - if not connected - show warning
        if (!NetworkUtils.isConnected()) {
            // The offline warning does not return early, so the request below is still sent.
            MessageBuilder.newBuilder()
                .setDuration(MessageDuration.SnackbarDuration.LONG)
                .setText(SemanticStrings.gameActionScannerOfflineAlertMessage())
                .show()
        }

        // perform the action
        GameApi.getInstance().sendActionWithCallback(
            AnalyticsEvent.CODE,
            requestBody
        ) { success, errMsg ->
            val isValid = success ?: false

            if (isValid) {
                GameApi.getInstance().sections
            }

            // show error message / success message
            if (!TextUtils.isEmpty(errMsg)) {
                // Server text, when present, is shown instead of the generic invalid-code message.
                MessageBuilder.newBuilder()
                    .setDuration(MessageDuration.SnackbarDuration.LONG)
                    .setText(errMsg)
                    .show()

            } else if (success == false) {

                // This runs only when success is exactly false and there is no error text. A null
                // success with no text shows nothing.
                MessageBuilder.newBuilder()
                    .setDuration(MessageDuration.SnackbarDuration.LONG)
                    .setTextRes(StringIds.errorInvalidCode)
                    .show()
            }
        }
    }

}
