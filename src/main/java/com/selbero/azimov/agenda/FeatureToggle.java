package com.selbero.azimov.agenda;

/**
 * Feature toggle; currently always disabled.
 */
public class FeatureToggle 
{
	/**
	 * Hard-coded false, so callers always take their disabled path.
	 */
	public static boolean isEnabled() {
		return false;
	}
}
