package com.selbero.azimov.events;

import android.text.TextUtils;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.services.MessageSyncManager;

import java.io.File;

/**
 * Uploads a message's picture, then posts the message
 */
public class PictureUploader
{
	private Message2 picture;

	/**
	 * Uploads the photo
	 */
	public void upload()
	{
		// setModel must be called first. Without an image path, the message is posted with no
		// upload.
		if( !TextUtils.isEmpty(picture.getImagePath()) )
		{
			File imageFile = new File(picture.getImagePath());

			new ImageUploadRequestBuilder()
				.uploadImage(
					imageFile, picture.getUuid(), new ImageUploadRequestBuilder.UploadCallback()
					{
						@Override
						public void onSuccess(PictureInfo smallPicture, PictureInfo bigPicture)
						{
							// Either size may be missing. Only the sizes returned replace those on
							// the message before it is posted.
							if( bigPicture != null )
							{
								picture.setBigPicture(bigPicture);
							}
							if( smallPicture != null )
							{
								picture.setPicture(smallPicture);
							}
							MessageSyncManager.getInstance().postMessage(picture);
						}

						@Override
						public void onFailure(String message)
						{
							// The message stays unsynced for the next refresh; as on a failed post,
							// the user is told, on the main thread (this runs on the network one).
							UiUtils.runOnMainThread(() -> MessageBuilder.getInstance()
								.setMessage(StringIds2.message_post_failed).show());
						}
					}
				);
		}
		else
		{
			// no image, ship it off
			MessageSyncManager.getInstance().postMessage(picture);
		}
	}

	// Setters -------------------------------------------------

	public PictureUploader setModel(Message2 model)
	{
		this.picture = model;
		return this;
	}
}
