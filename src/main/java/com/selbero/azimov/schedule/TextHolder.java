package com.selbero.azimov.schedule;

/**
 * Wraps a single text value
 */
public class TextHolder
{
	/**
	 * Final and unchecked, so null is stored as given.
	 */
	public final String text;

	public TextHolder(String text)
	{
		this.text = text;
	}
}
