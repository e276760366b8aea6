package com.selbero.azimov.fragments;

import kotlin.jvm.functions.Function1;

// hands the event to WebContentFragmentKt and passes it on unchanged
public final class ItemInitFunction implements Function1 {
	public static final ItemInitFunction INSTANCE = new ItemInitFunction();

	private ItemInitFunction() {
		super();
	}

	@Override
	public final Object invoke(final Object item) {
		// Any item other than an ExternalLinkClickEvent fails here with a ClassCastException.
		final ExternalLinkClickEvent event = (ExternalLinkClickEvent) item;
		WebContentFragmentKt.itemInit(event);
		return event;
	}
}
