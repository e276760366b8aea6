package com.selbero.azimov.events;

/**
 * Hands each folder to the favorite action and returns it unchanged.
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
		// Throws ClassCastException for anything but a Folder. The same folder is returned after
		// the action.
		Folder folder = (Folder) obj;
		FavoriteAction.access$800(folder);
		// return the folder
		return folder;
	}
}
