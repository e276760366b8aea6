/*
 * Immutable pair of an item's details and a boolean flag, set once at construction.
 */
package com.selbero.azimov.events;

import com.selbero.azimov.contracts.ItemDetails;

/**
 * Flag state
 */
public class FlagState
{
	public final ItemDetails item;
	public final boolean flag;

	public FlagState(ItemDetails item, boolean flag)
	{
		this.item = item;
		this.flag = flag;
	}
}
