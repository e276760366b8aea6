package com.pritelor.core.fragment.radar;

import app.callback.ResultObserver;

/**
 * Local MVP radar view
 */
public interface RadarView extends ResultObserver<RadarState> {

}
