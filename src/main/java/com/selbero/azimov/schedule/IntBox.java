package com.selbero.azimov.schedule;

/**
 * Holds a single int value
 */
public class IntBox
{
	public final int rank;

	/**
	 * The value is final and is set once here.
	 */
	public IntBox(int rank)
	{
		this.rank = rank;
	}
}
