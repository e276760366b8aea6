package com.selbero.azimov.events;

/**
 * Hands each session to the favorite action and returns it unchanged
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
		// Throws ClassCastException for anything but a Session. The same session is returned after
		// the action.
		Session session = (Session) obj;
		FavoriteAction.access$900(session);
		// return the session
		return session;
	}
}
