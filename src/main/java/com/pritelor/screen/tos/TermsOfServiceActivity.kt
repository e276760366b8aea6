/*
 * Shows the terms screen. An optional title and message come from resource-id extras and the page
 * from the intent's data. Accept stores the flag in GlobalPreferences and closes the screen, while
 * decline finishes the activities of this task's affinity.
 */
package com.pritelor.screen.tos

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.feature.settings.SettingsProvider
import com.selbero.azimov.R
import com.selbero.azimov.model.GlobalPreferences

/**
 * The terms of use: the page (the intent's data), accepted once for the app
 * (SettingsProvider.ACCEPTED_KEY), or declined, which leaves the app.
 */
class TermsOfServiceActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        // A missing extra reads as 0, which hides its view.
        val title = intent.getIntExtra(EXTRA_TITLE, 0)
        val message = intent.getIntExtra(EXTRA_MESSAGE, 0)
        findViewById<TextView>(R.id.terms_title).apply {
            if (title != 0) setText(title) else visibility = View.GONE
        }
        findViewById<TextView>(R.id.terms_message).apply {
            if (message != 0) setText(message) else visibility = View.GONE
        }
        // With no data in the intent, the page stays blank.
        intent.data?.let { findViewById<WebView>(R.id.terms_page).loadUrl(it.toString()) }
        findViewById<Button>(R.id.terms_accept).setOnClickListener { accept() }
        findViewById<Button>(R.id.terms_decline).setOnClickListener { decline() }
    }

    private fun accept() {
        GlobalPreferences.getInstance().putBoolean(SettingsProvider.ACCEPTED_KEY, true)
        finish()
    }

    /** Without accepting, the app can't be used: leave it. */
    private fun decline() {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity.
        finishAffinity()
    }

    /**
     * super is not called, so back never just closes the screen: it does nothing unless the
     * cancelable extra is set, and then it declines.
     */
    override fun onBackPressed() {
        if (intent.getBooleanExtra(EXTRA_CANCELABLE, false)) {
            decline()
        }
    }

    /**
     * Keys of the extras that whoever starts this screen sets.
     */
    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_CANCELABLE = "cancelable"
    }
}
