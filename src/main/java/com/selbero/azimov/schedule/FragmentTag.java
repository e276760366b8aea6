package com.selbero.azimov.schedule;

/**
 * Pairs a fragment manager with a tag. Both fields are final and stored as given.
 */
public class FragmentTag
{
	public final androidx.fragment.app.c_2 fragmentManager;
	public final String tag;

	public FragmentTag(androidx.fragment.app.c_2 fragmentManager, String tag)
	{
		this.fragmentManager = fragmentManager;
		this.tag = tag;
	}
}
