package com.selbero.azimov.events;

/**
 * Maps a FavoriteToggleV2Event to the analytics event it already is (the tracker's mapper)
 */
public final class SessionMapper implements kotlin.jvm.functions.Function1
{
	public static final SessionMapper instance = new SessionMapper();

	private SessionMapper()
	{
	}

	@Override
	public final Object invoke(Object obj)
	{
		// Throws ClassCastException for anything but a FavoriteToggleV2Event.
		FavoriteToggleV2Event event = (FavoriteToggleV2Event) obj;
		// return the event
		return event;
	}
}
