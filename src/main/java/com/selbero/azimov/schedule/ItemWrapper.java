/*
 * Keeps the given trigger in a final public field.
 */
package com.selbero.azimov.schedule;

import app.trigger.Trigger;

/**
 * Wraps a trigger.
 */
public class ItemWrapper
{
	public final Trigger picture;

	public ItemWrapper(Trigger notification)
	{
		picture = notification;
	}
}
