package com.selbero.azimov.schedule;

import app.beacon.BeaconAction;

/**
 * Created from a beacon action; keeps no state.
 */
public class EventWrapper
{
	/**
	 * The beacon action is accepted but not stored, so instances carry no data.
	 */
	public EventWrapper(BeaconAction notificationAction)
	{

	}
}
