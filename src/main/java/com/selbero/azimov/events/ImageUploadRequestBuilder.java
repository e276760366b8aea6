/*
 * Uploads a PNG image with headers naming the product account and the image UUID, plus an
 * HMAC-SHA256 signature over "uuid:accountId". The response handler turns the JSON reply either
 * into two picture descriptions or into an error message and passes the result to an optional
 * callback.
 */
package com.selbero.azimov.events;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.services.ApiRequest;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.config.ApiUrls;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class ImageUploadRequestBuilder {

    public void uploadImage(final File imageFile, final String uuid, final UploadCallback callback)
	{
		// get the account id from the product info
		final String accountId = ProductManager.getInstance().getComponent(AppInfoProvider.class)
                .createAppInfo().getProductId();

		// If computing the signature throws, the exception is only logged and building the request
		// goes on with this value unchanged.
		String hmacKey = null;
		try {
			// The signed text joins the two ids with a colon: uuid "abc" and account "42" give
			// "abc:42".
			hmacKey = ParseUtils.computeHmac(
					"YOUR_HMAC_SECRET",
					uuid + ":" + accountId,
					"HmacSHA256");
		} catch (NoSuchAlgorithmException|InvalidKeyException e) {
			LogUtil.logVerbose("ImageUploadRequestBuild", "Error generating HMAC key: " + e.getMessage());
		}
		
		final ApiRequest request = ApiRequest.create(com.selbero.azimov.Controller.getAppContext(), ApiUrls.getImageUploadUrl());
        request.addHeader("X-EB-PID", accountId);
        request.addHeader("X-UUID", uuid);
        request.addHeader("X-EB-Authorization", hmacKey);
        request.asPng();
        request.setUploadFile(imageFile);
		// Success needs both the success flag and a non-null JSON object; any other combination
		// takes the failure branch.
		request.setObjectCallback((success, responseCode, object) -> {
            if (success && object != null)
			{
                // Either picture stays null when its key is missing, and onSuccess is still called
                // with it.
                PictureInfo originalImage = null;
                PictureInfo largeImage = null;
                // "picture_big" fills the large image, while "picture" fills the original one.
                final JSONObject bigPicture = object.optJSONObject("picture_big");
                if (bigPicture != null) {
					largeImage = new PictureInfo(bigPicture);
				}
				final JSONObject smallPicture = object.optJSONObject("picture");
                if (smallPicture != null) {
                	originalImage = new PictureInfo(smallPicture);
				}

                if (callback != null) {
                	callback.onSuccess(originalImage, largeImage);
				}
            }
            else
			{
                // Starts from the localized upload error text and is replaced by the reply's
                // "error" field when the reply has one.
                String errorMessage = com.selbero.azimov.Controller.getAppContext().getString(StringIds2.uploadError);
                if (object != null) {
                	errorMessage = object.optString("error", errorMessage);
				}
                LogUtil.logVerbose("ImageUploadRequestBuild", errorMessage);
                if (callback != null) {
                    callback.onFailure(errorMessage);
                }
            }
        });
        request.submit();
    }

    /**
     * Receives the upload result; either argument of onSuccess may be null.
     */
    public interface UploadCallback {
        void onSuccess(final PictureInfo original, final PictureInfo large);
        void onFailure(final String error);
    }
}
