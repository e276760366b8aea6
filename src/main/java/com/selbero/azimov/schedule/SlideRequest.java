/*
 * Describes a slide: an action number, whether to open, close or toggle, and whether to animate.
 */
package com.selbero.azimov.schedule;

public class SlideRequest
{
	public final int action;
	public final SlideMode mode;
	public final boolean animated;

	/**
	 * Animation defaults to off.
	 */
	public SlideRequest(int action, SlideMode mode)
	{
		this(action, mode, false);
	}

	public SlideRequest(int action, SlideMode mode, boolean animated)
	{
		this.action = action;
		this.mode = mode;
		this.animated = animated;
	}

	public enum SlideMode
	{
		open,
		close,
		toggle
	}
}
