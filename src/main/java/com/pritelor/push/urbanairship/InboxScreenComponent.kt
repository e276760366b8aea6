package com.pritelor.push.urbanairship

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.inbox.ui.InboxFragment
import com.pritelor.push.feature.ScreenComponent
import com.pritelor.push.feature.inbox.model.InboxViewModel
import com.pritelor.push.urbanairship.inbox.LocalMessageSourceFactory
import com.pritelor.push.urbanairship.inbox.MessageFragment
import com.selbero.azimov.events.NavigationRequest

/** The push inbox at "/inbox": the Message Center's messages, read straight from the inbox. */
open class InboxScreenComponent : ScreenComponent {
    override val path: String get() = "/inbox"

    override fun createFragment(): Fragment = InboxFragment()

    /** The route table takes the screen's class from here. */
    override val impl: Any get() = createFragment()

    /** A message of the inbox opens at "/richpushmessage". */
    override fun initialize() {
        NavigationRequest.registerRoute("/richpushmessage", MessageFragment::class.java.name)
    }

    override val viewModelFactory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            InboxViewModel(LocalMessageSourceFactory().createMessageSource()) as T
    }
}
