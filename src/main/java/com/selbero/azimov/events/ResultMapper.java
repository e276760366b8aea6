package com.selbero.azimov.events;

import com.selbero.azimov.contracts.StateResolver;

import io.reactivex.functions.Function;

/**
 * Passes each access entry to the updater and returns it unchanged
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
		// The updater runs for its side effects. The entry passes through unchanged, so the stream
		// keeps its element type.
		((AccessEntry) entry).setAccess(resolver.getState((AccessEntry) entry));

		// return the result
		return entry;
	}
}
