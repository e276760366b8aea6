package com.pritelor.core.activity.launcher

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.pritelor.screen.tos.TermsOfServiceActivity

/**
 * Builds the request that shows a page the user must accept before going on (the terms of use):
 * its title and message, and whether it can be left without accepting.
 */
class LoginRequestBuilder {
    private var title = 0
    private var message = 0
    private var cancelable = false

    fun setTitle(titleRes: Int) = apply { title = titleRes }

    fun setMessage(messageRes: Int) = apply { message = messageRes }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun build() = LoginRequest(title, message, cancelable)

    class LoginRequest(private val title: Int, private val message: Int, private val cancelable: Boolean) {

        /** Opens the page at the uri over the activity. */
        fun launch(activity: Activity, uri: Uri) {
            activity.startActivity(
                Intent(activity, TermsOfServiceActivity::class.java)
                    .setData(uri)
                    .putExtra(TermsOfServiceActivity.EXTRA_TITLE, title)
                    .putExtra(TermsOfServiceActivity.EXTRA_MESSAGE, message)
                    .putExtra(TermsOfServiceActivity.EXTRA_CANCELABLE, cancelable)
            )
        }
    }
}
