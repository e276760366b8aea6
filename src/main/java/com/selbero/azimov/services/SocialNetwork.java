package com.selbero.azimov.services;

/**
 * Social network components
 */
public enum SocialNetwork {

	/**
	 * No network selected
	 */
	NONE(""),
	/**
	 * Facebook account
	 */
	@Deprecated
	FACEBOOK("facebook"),

	/**
	 * LinkedIn account
	 */
	@Deprecated
	LINKEDIN("linkedin"),;

	private final String name;

	private SocialNetwork(final String networkName) {
		name = networkName;
	}

	@Override
	public String toString() {
		// Returns the stored network name, e.g. "facebook"; NONE gives "".
		return name;
	}

}
