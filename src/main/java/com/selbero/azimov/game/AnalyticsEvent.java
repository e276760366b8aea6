package com.selbero.azimov.game;

import java.util.Locale;

/**
 * Game actions and tracked events sent through GameApi. The server's action keys are these names
 * in lower case (GameAction parses them back with valueOf(key.toUpperCase())).
 */
public enum AnalyticsEvent {
	CODE, ENABLE_BLUETOOTH, BANNER_CLICK, ADD_FEEDBACK,
	SHARE_EMAIL, SHARE_LINKEDIN, SHARE_SMS,
	ABOUT_RATE, ABOUT_SEND_FEEDBACK, ACTION_LINK,
	DETAIL_AUDIO, DETAIL_DOCUMENT, DETAIL_EMAIL, DETAIL_PHONE, DETAIL_TICKET, DETAIL_WEBSITE,
	INTERSTITIAL_CLICK;

	public String getKey() {
		return name().toLowerCase(Locale.ROOT);
	}
}
