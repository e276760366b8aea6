package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.n;

/**
 * Plain subclass of an AppCompat widget.
 *
 */
public class CompatWidgetView extends n {
	/**
	 * Only the Context constructor exists, so this view is built in code rather than inflated from
	 * XML.
	 */
	public CompatWidgetView(Context context) {
		super(context);
	}
}
