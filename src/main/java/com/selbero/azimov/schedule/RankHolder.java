package com.selbero.azimov.schedule;

/**
 * Wraps a favorite rank
 */
public class RankHolder
{
	/**
	 * Set only in the constructor, with no setter, so it is read-only afterwards.
	 */
	private int rank;

	public RankHolder(int rank)
	{
		this.rank = rank;
	}

	public int getRank()
	{
		return rank;
	}
}
