package com.selbero.azimov.events;

/**
 * Maps a FavoriteToggleV1Event to the analytics event it already is (the tracker's mapper).
 */
public final class ModelMapper implements kotlin.jvm.functions.Function1
{
	public static final ModelMapper instance = new ModelMapper();

	private ModelMapper()
	{
	}

	@Override
	public final Object invoke(Object obj)
	{
		// Throws ClassCastException for anything but a FavoriteToggleV1Event.
		FavoriteToggleV1Event event = (FavoriteToggleV1Event) obj;
		// return the event
		return event;
	}
}
