/*
 * Handles a fired alarm broadcast. It reads the request code, title and subtitle from the intent
 * extras and shows a notification that opens the main activity. It then removes the favorite whose
 * id is that request code.
 */
package com.selbero.azimov.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selbero.azimov.Loader;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NotificationUtil;
import com.selbero.azimov.model.userdata.EventFavorites;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int requestCode = 0;
		String subtitle;
		String title = "Reminder";
		try {
			Bundle extras = intent.getExtras();
			requestCode = extras.getInt("requestCode");
			title = extras.getString("title");
			subtitle = extras.getString("subtitle");
		} catch(Exception e) {
			LogUtil.logDebug("AlarmReceiver", e.toString());
			subtitle = "";
		}
		NotificationUtil.showActivityNotification(context, title, subtitle, Loader.getMainActivityClass(), requestCode);
		//clear the favorite    
		EventFavorites.removeFavorite(requestCode, true);
	}
}
