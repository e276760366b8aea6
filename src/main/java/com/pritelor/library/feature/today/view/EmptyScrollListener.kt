package com.pritelor.library.feature.today.view

import androidx.recyclerview.widget.RecyclerView

/** A scroll listener that does nothing. */
class EmptyScrollListener : RecyclerView.OnScrollListener()
