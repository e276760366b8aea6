package com.selbero.azimov.game

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.selbero.azimov.StringIds
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.permission.PermissionManager
import app.config.SemanticStrings

/**
 * Helper class for displaying the action (barcode) scan options alert dialog
 * and opening the barcode scanner
 */
class BarcodeDialogHelper {

    /**
     * Show the scan option dialog
     *
     * @param context the context
     * @param cameraPermissionHelper the camera permission helper to request permission if required
     * @param callingFragment the fragment calling this method
     */
    fun showScanOptions(
        context: Context,
        cameraPermissionHelper: PermissionManager,
        callingFragment: Fragment
    ) {
        // get arrays
        val options = arrayOf(
            SemanticStrings.actionsScanMethodPromptQrTitle(),
            SemanticStrings.loginScannerManual()
        )

        // display the dialog
        AlertDialog.Builder(context).apply {
            // The index matches the order of options: 0 is the QR scanner and 1 is manual entry.
            // Reordering the array means changing these checks too.
            setItems(options) { _, which ->
                if (which == 0) {
                    // 0 = Open QR scanner
                    // Check permission is present
                    if (cameraPermissionHelper.hasPermissions()) {
                        // With camera permission already granted the scanner opens at once.
                        // Otherwise only the permission request (code 8) is made, and the scanner
                        // is not opened here.
                        openBarcodeScanner()

                    } else {
                        // Request Camera Permission (request code 8)
                        cameraPermissionHelper.requestWithRationaleRes(
                            StringIds.cameraPermissionRationale,
                            callingFragment,
                            8
                        )
                    }

                } else if (which == 1) {
                    // 1 = Show manual code entry dialog
                    showCodeEntryDialog(context)
                }

            }
        }.create().show()
    }


    /**
     * Show the manual code entry dialog with a text input
     *
     * @param context the context to display the dialog
     */
    fun showCodeEntryDialog(context: Context) {
        // get the edit text view for the dialog
        val input = EditText(context)
        // The hint shows only while the field is empty.
        input.hint = SemanticStrings.actionsScanMethodPromptManualHint()

        // display the dialog
        AlertDialog.Builder(context).apply {
            setMessage(SemanticStrings.actionsScanMethodPromptManualMessage())
            this.setView(input)

            // code submit listener
            setPositiveButton(StringIds.buttonSubmit) { dialog, _ ->

                val enteredValue = input.text.toString()
                // The text is submitted exactly as typed, including an empty string. No trimming
                // or checking happens here.
                CodeSubmitter().submitCode(enteredValue)

                // The dialog closes once the submit call returns. The result is shown later by
                // CodeSubmitter's own messages.
                dialog.dismiss()
            }

            // cancel listener
            setNegativeButton(StringIds.buttonCancel, null)

        }.create().show()
    }

    /**
     * Open the barcode scanner on the main thread
     */
    fun openBarcodeScanner() {
        // Posting to the main looper lets callers use this from any thread. Even on the main
        // thread, the navigation runs on a later loop pass.
        Handler(Looper.getMainLooper()).post {
            NavigationRequest("/barcode_scanner").apply {
                // The title is set before posting, so the request carries it to the scanner
                // screen.
                title = SemanticStrings.gameAddScanMessage()
                ActionDispatcher.post(this)
            }
        }
    }


}
