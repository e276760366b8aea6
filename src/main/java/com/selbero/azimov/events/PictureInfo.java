/*
 * Holds a picture's URL, width and height, read from JSON and written back to it with the keys
 * url, width and height.
 */
package com.selbero.azimov.events;

import com.selbero.azimov.agenda.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *     has the url and size for a picture
 */
public class PictureInfo
{
	private static final String TAG = "PictureInfo";

	String url;
	int width;
	int height;

	public PictureInfo(JSONObject json)
	{
		// A missing or mistyped key is logged, not thrown. Fields read before the failure keep
		// their values, and the rest stay null or 0.
		try
		{
			url = json.getString("url");
			height = json.getInt("height");
			width = json.getInt("width");
		}
		catch( JSONException e )
		{
			LogUtil.logVerboseWithError(TAG, "error creating picture", e);
		}
	}

	public String getUrl()
	{
		return url;
	}

	public JSONObject toJson()
	{
		JSONObject result = null;
		try
		{
			result = new JSONObject();
			result.put("url", url);
			result.put("height", height);
			result.put("width", width);
		}
		catch( JSONException e )
		{
			LogUtil.logVerboseWithError(TAG, "error creating picture json", e);
		}

		return result;
	}
}
