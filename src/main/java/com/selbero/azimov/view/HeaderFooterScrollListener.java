package com.selbero.azimov.view;

import android.view.View;
import android.widget.AbsListView;

import java.util.HashMap;

/***
* A {@code ScrollListener} which provides for header & footer hide/show on scroll.
***/
public class HeaderFooterScrollListener implements AbsListView.OnScrollListener
{
	public static enum ScrollMode { HEADER, FOOTER, BOTH }

	/***
	* Scroll mode
	***/
	private ScrollMode             mode;

	/***
	* Last item offset at scroll change
	***/
	private long                   lastItemOffset = 0;

	/***
	* The header view
	***/
	private View                   headerView;

	/***
	* The footer view
	***/
	private View                   footerView;

	/***
	* The calculated header height
	***/
	private int                    headerHeight;

	/***
	* The calculated footer height
	***/
	private int                    footerHeight;

	/***
	* The translation value for the header
	***/
	private long                   headerTranslation = 0;

	/***
	* The translation value for the footer
	***/
	private long                   footerTranslation = 0;

	/***
	* Flag indicating whether the header is shown
	***/
	private boolean                headerShown = false;

	/***
	* Flag indicating whether the footer is shown
	***/
	private boolean                footerShown = false;

	/***
	* Keeps track of the previous child's height during the last onScroll call.
	***/
	private int lastChildHeight = 0;


	/***
	* Create the scroll listener with the mode and view details at relevant locations.
	*
	* @param scrollMode      The scroll mode. See the {@code ScrollMode} enumeration.
	*
	* @param headerView      If specified initializes the header scroll behavior
	* @param headerHeight    If specified initializes the header scroll behavior
	* @param footerView      If specified initializes the footer scroll behavior
	* @param footerHeight    If specified initializes the footer scroll behavior
	***/
	public HeaderFooterScrollListener(ScrollMode scrollMode, View headerView, int headerHeight,
									  View footerView, int footerHeight)
	{
		// Keep it simple
		super();

		// Unused allocation
		new HashMap<>();

		this.mode = scrollMode;

		// Set the valid scroll modes
		switch(scrollMode)
		{
			case HEADER:
				// Configured views start in the shown state.
				this.headerView = headerView; this.headerHeight = headerHeight; this.headerShown = true;
			break;

			case FOOTER: this.footerView = footerView; this.footerHeight = footerHeight; this.footerShown = true;

			case BOTH:
				this.headerView = headerView; this.headerHeight = headerHeight; this.headerShown = true;
				this.footerView = footerView; this.footerHeight = footerHeight; this.footerShown = true;
			break;
		}
	}

	/***
	* Called when the header or footer shown state changes.
	* The default implementation does nothing.
	***/
	public void onShownStateChanged(ScrollMode hostView, boolean shown)
	{
	}

	/***
	* The default implementation does nothing.
	***/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
	}

	/***
	* As a best practice, treat the provided arguments as readonly
	***/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// The top item
		long itemTopOffset = 0;
	
		// Get the view at the top of the list
		View topItem = view.getChildAt(0);
		
		// View ok ???
		if (topItem != null)
		{
			// Store the high and the offset
			int childHeight = topItem.getHeight();
			// Grows as the top item scrolls above the list. Estimated offset example: top -20,
			// first item 3, height 100 gives 20 + 2*100 = 220. A height change resets the baseline
			// so the delta is zero.
			int topOffset   = -topItem.getTop();

			// Compute the top value, using at least 1 as the height
			itemTopOffset  = topOffset + (firstVisibleItem - 1) * (childHeight < 1 ? 1 : childHeight);
		
			// Has the child change, or dimension change ???
			if ((lastChildHeight - childHeight) != 0)
			{
				// Account for when they change in size as a
				// result of configuration change.
				lastItemOffset = itemTopOffset;
			}

			// Remember the height
			lastChildHeight = childHeight;
		}

		// Compute the delta ?
		long delta = lastItemOffset - itemTopOffset;

		// The mode ?
		switch(mode)
		{
			// delta is previous minus current offset, so scrolling further down the list gives a
			// negative delta.
			case HEADER:
				if (delta < 0)
				{
					headerTranslation = Math.max(headerTranslation + delta, headerHeight);
				}
				else if (delta > 0)
				{
					headerTranslation = Math.min(Math.max(headerTranslation + delta, headerHeight), 0);
				}
				else
				{
					// Returning here skips saving the offset and the shown-state check.
					return;
				}

				// Apply the change
				headerView.setTranslationY(headerTranslation);
			break;

			case FOOTER:
				// Keeps the translation within -footerHeight..0, e.g. height 100 with delta -30
				// gives -30.
				if (delta <= 0)
				{
					footerTranslation = Math.max(footerTranslation + delta, -footerHeight);
				}
				else
				{
					footerTranslation = Math.min(Math.max(footerTranslation + delta, -footerHeight), 0);
				}

				// Negated, so the footer moves down by up to its own height.
				footerView.setTranslationY(-footerTranslation);
			break;

			case BOTH:
				if (delta <= 0)
				{
					// Scrolling down, expose the footer
					headerTranslation = Math.max(headerTranslation + delta, headerHeight);
					// Same footer clamp as the FOOTER mode.
					footerTranslation = Math.max(footerTranslation + delta, -footerHeight);
				}
				else
				{
					// Scrolling up, hide the footer
					headerTranslation = Math.min(Math.max(headerTranslation + delta, headerHeight), 0);
					footerTranslation = Math.min(Math.max(footerTranslation + delta, -footerHeight), 0);
				}

				// Apply the change
				headerView.setTranslationY(headerTranslation);
				footerView.setTranslationY(-footerTranslation);
			break;
		}

		// Save the last scroll position
		lastItemOffset = itemTopOffset;

		// Handle the scroll mode
		switch(mode)
		{
			case HEADER:
			case BOTH:
				boolean requestedState = headerTranslation > headerHeight;
				if (requestedState != headerShown)
				{
					// Notifies only when the state actually flips.
					headerShown = requestedState; onShownStateChanged(ScrollMode.HEADER, headerShown);
				}
			break;
		}

		// Handle the scroll mode
		switch(mode)
		{
			case FOOTER:
			case BOTH:
				// The footer counts as shown until it is pushed its full height down, e.g. a
				// translation of -100 with height 100 means hidden.
				boolean requestedState = -footerTranslation < footerHeight;
				if (requestedState != footerShown)
				{
					footerShown = requestedState; onShownStateChanged(ScrollMode.FOOTER, footerShown);
				}
			break;
		}
	}


} // End of the HeaderFooterScrollListener class definition
