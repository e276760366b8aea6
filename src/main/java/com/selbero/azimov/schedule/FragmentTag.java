/*
 * Pairs a dialog fragment with a string tag; both fields are final and set once.
 */
package com.selbero.azimov.schedule;

public class FragmentTag
{
	public final androidx.fragment.app.DialogFragment fragmentManager;
	public final String tag;

	public FragmentTag(androidx.fragment.app.DialogFragment fragmentManager, String tag)
	{
		this.fragmentManager = fragmentManager;
		this.tag = tag;
	}
}
