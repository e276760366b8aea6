/*
 * Uploads the image at the set path under a fresh random id, then sends the returned small and big
 * picture URLs to the attendee API as profile fields. setPath must be called first. With an empty
 * or null path, upload does nothing and the callback is not called.
 */
package com.selbero.azimov.events;

import android.text.TextUtils;

import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.services.AttendeeApi;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 *     Uploads a profile photo and updates the attendee's picture fields
 */
public class PhotoUploader
{
	private String path;

	/**
	 * Uploads the photo
	 */
	public void upload(BooleanCallback callback)
	{
		// A new random UUID is made on every upload call.
		String uid = UUID.randomUUID().toString();

		File impFile = null;
		if( !TextUtils.isEmpty(path) )
		{
			impFile = new File(path);
		}
		if( impFile != null )
		{
			new ImageUploadRequestBuilder()
				.uploadImage(
					impFile, uid, new ImageUploadRequestBuilder.UploadCallback()
					{
						@Override
						public void onSuccess(PictureInfo smallPicture, PictureInfo bigPicture)
						{

							// Only the pictures that came back go into the map; when both are
							// null, an empty map is still sent to updateProfile.
							HashMap<String, String> attendeeData = new HashMap<String, String>();
							if( smallPicture != null )
							{
								attendeeData.put("picture_url", smallPicture.getUrl());
							}
							if( bigPicture != null )
							{
								attendeeData.put("picture_big_url", bigPicture.getUrl());
							}
							AttendeeApi.getInstance().updateProfile(attendeeData, null, callback);
						}

						@Override
						public void onFailure(String message)
						{
							if( callback != null )
							{
								callback.onResult(false);
							}
						}
					}
				);
		}
	}

	// Setters -------------------------------------------------

	public PhotoUploader setPath(String path)
	{
		this.path = path;
		return this;
	}
}
