package com.selbero.azimov.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * Plain subclass of an AppCompat widget.
 *
 */
public class CompatWidgetView extends AppCompatImageButton {
	/**
	 * Only the Context constructor exists, so this view is built in code rather than inflated from
	 * XML.
	 */
	public CompatWidgetView(Context context) {
		super(context);
	}
}
