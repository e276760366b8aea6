/*
 * Turns a Uri into an EventFilter, as DefaultSessionFilterParser does from query parameters.
 */
package com.pritelor.library.feature.schedule.view.parse

import android.net.Uri
import app.schedule.api.data.model.EventFilter

interface SessionFilterParser {

    fun parse(uri: Uri): EventFilter

}
