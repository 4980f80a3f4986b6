/*
 * Turns a push broadcast whose action matches the invitation action string into a system
 * notification, taking the text from the "alert" field of the JSON in the "com.avoscloud.Data"
 * extra. The notification's intent targets NotificationBroadcastReceiver and is tagged as an
 * invitation, so a tap is routed there.
 */
package com.ralsania.lib.compents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.avoscloud.leanchatlib.utils.ChatLogUtils;
import com.avoscloud.leanchatlib.utils.NotificationUtils;
import com.ralsania.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralsania.lib.event.ReceivedEvent;

import de.greenrobot.event.EventBus;

/**
 * 用户接受推送广播
 */
public class LeanchatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (action.equals(context.getString(R.string.invitation_action))) {
				String dataString = intent
						.getStringExtra("com.avoscloud.Data");
				// A missing or empty payload skips the notification, but the last statement of
				// onReceive still runs.
				if (!TextUtils.isEmpty(dataString)) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(dataString);
						if (jsonObject != null) {
							// getString throws JSONException when "alert" is absent, so such a
							// payload is only logged and no notification appears.
							String alert = jsonObject.getString("alert");
							Intent notificationIntent = new Intent(context,
									NotificationBroadcastReceiver.class);
							notificationIntent.putExtra(ChatConstants.EXTRA_NOTIFICATION_TAG, ChatConstants.NOTIFICATION_INVITATION);
							NotificationUtils.showNotification(context, "LeanChat", alert,
									notificationIntent);
						}
					} catch (JSONException e) {
						ChatLogUtils.logException(e);
					}
				}
			}
		}
		// Runs for every broadcast, whatever its action or payload, with a new ReceivedEvent each
		// time.
		EventBus.a().c(new ReceivedEvent());
	}

}
