package com.pritelor.library.feature.today.view

import androidx.recyclerview.widget.RecyclerView

/** A listener to use until an activity is set. */
class IdleScrollListener : RecyclerView.OnScrollListener()
