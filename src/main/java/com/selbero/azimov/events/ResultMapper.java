package com.selbero.azimov.events;

import com.selbero.azimov.contracts.StateResolver;

import io.reactivex.functions.Function;

/**
 * Sets each access entry's access to the state the resolver gives it and returns the same entry
 */
public final class ResultMapper implements Function
{
	public final StateResolver resolver;

	public ResultMapper(StateResolver resolver)
	{
		this.resolver = resolver;
	}

	@Override
	public final Object apply(Object entry) throws Exception
	{
		// The entry is updated in place and passed on as the same object, so the stream
		// keeps its element type.
		((AccessEntry) entry).setAccess(resolver.getState((AccessEntry) entry));

		// return the result
		return entry;
	}
}
