/*
 * Handles JPush broadcasts. A new registration ID is sent to the server when the user is signed
 * in. Custom messages are dispatched on their content type code: gift counting, an IM message sync
 * limited to once per 30 seconds, or announcement badges, alerts and notifications. Other JPush
 * actions are only logged. Alerts and notifications fire only when the payload's user_id equals
 * the cached current user ID. Notifications also need shouldNotify. The notification manager,
 * builder, preferences and user ID are loaded lazily onto the receiver instance and shared by the
 * helper methods.
 */
package com.ralsania.lib.compents;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.AllGiftsActivity_;
import com.ralsania.lib.activities.MyNoticeActivity_;
import com.ralsania.lib.im.ImManager;
import com.ralsania.lib.request.PushRegistration;
import com.ralsania.lib.utils.BadgeUtils;
import com.ralsania.lib.utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	/**
	 * Static, so one instance of each action intent is reused by every receiver instance.
	 */
	private static final Intent newReplyIntent = new Intent(
			"com.ralsania.lib.new_reply");
	private static final Intent newGiftIntent = new Intent(
			"com.ralsania.lib.new_gift");
	private static final Intent newAnnounceIntent = new Intent(
			"com.ralsania.lib.new_announce_notice");

	private boolean soundEnabled;
	/**
	 * Preferences file without a user ID suffix that holds the last IM sync time; notifyNewGift
	 * uses separate per-user files.
	 */
	private SharedPreferences preferences;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Zero or below means not yet loaded; onReceive refills it from UserSession until a positive
	 * ID is read, and it is kept for the life of this instance after that.
	 */
	private int currentUserId;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + bundleToString(bundle));

		// The builder is created together with the manager, so a non-null manager means the
		// builder used by notifyNewGift and handleAnnouncement is ready too.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationBuilder = new NotificationCompat.Builder(
					context);
			notificationBuilder.a(R.drawable.action_app_icon);
			notificationBuilder.a(true);
		}

		if (preferences == null) {
			preferences = context.getSharedPreferences(
					"com.ralsania.lib.msg_", Context.MODE_PRIVATE);
		}

		if (currentUserId <= 0) {
			currentUserId = UserSession.getInstance(context).getUserId();
		}

		// Read again on every broadcast, so a change to "msg_sound" (default on) takes effect
		// before playAlert checks it.
		soundEnabled = context.getSharedPreferences(
				"settings", Context.MODE_PRIVATE).getBoolean(
				"msg_sound", true);

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
    		Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			// The ID is sent only for a signed-in user; otherwise it is just logged.
			if (UserSession.getInstance(context).isSignedIn()) {
				new PushRegistration(regId).send();
			}
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
	        Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
	
	        String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			if ("1000".equals(type)) {
				String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
	    		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
	    		int userId = 0;
	    		try {
					userId = new JSONObject(extras).getInt("user_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if ("1001".equals(type)) {
				String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
	    		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
	    		int userId = 0;
	    		try {
					// If extras is not valid JSON or lacks "user_id", the exception is printed and
					// userId stays 0, so the gift is counted in the file suffixed with 0.
					userId = new JSONObject(extras).getInt("user_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		notifyNewGift(context, message, userId);
			} else if ("1003".equals(type)) {
				long lastPushTime = preferences.getLong(
						"last_push_messahge_time", 0l);
				// Example: after a sync stored at 0 ms, a push at 10,000 ms is ignored because
				// 10,000 is not above 30,000, and a push at 31,000 ms syncs and stores 31,000. The
				// default of 0 lets the first push sync.
				if (System.currentTimeMillis() - lastPushTime > 30000) {
					ImManager.getInstance(context).syncMessages();
					// The time is stored only when a sync happens, so ignored pushes do not extend
					// the 30-second window.
					preferences
							.edit()
							.putLong("last_push_messahge_time",
									System.currentTimeMillis()).commit();
				}
			} else if ("1011".equals(type) || "1021".equals(type)
					|| "1022".equals(type) || "1031".equals(type)
					|| "1032".equals(type)) {
				// handleAnnouncement splits these codes into sound-only types (1011, 1022, 1032)
				// and notification types (1021, 1031).
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
	    		int userId = 0;
	    		try {
					userId = new JSONObject(extras).getInt("user_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				handleAnnouncement(userId, context, type, message);
			}
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
        	int noticeType = 0;
        	String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        	// Empty extras leave noticeType at 0 without parsing.
        	if (!TextUtils.isEmpty(extras)) {
        		try {
					noticeType = new JSONObject(extras).getInt("noticeType");
				} catch (JSONException e) {
					Log.e(TAG, "JSONObject error:", e);
				}
        	}
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
        	int noticeType = 0;
        	String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        	try {
				// Empty extras are parsed as "{}", so getInt throws for the missing key and
				// noticeType stays 0.
				noticeType = new JSONObject(TextUtils.isEmpty(extras) ? "{}" : extras).getInt("noticeType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
        	Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
        	boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        	Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
        	Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		// The notification ID and connection-state keys are read as int and boolean, as onReceive
		// reads them; every other key is read as a string.
		if (bundle == null) {
			return "null";
		}

		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// send msg - alert
	private void notifyNewGift(Context context, String message, int userId) {
		// The count is kept per user through the file name suffix. Example: a stored 2 becomes 3
		// and is committed before the notification check.
		SharedPreferences preferences = context.getSharedPreferences(
				"com.ralsania.lib.msg_" + userId, Context.MODE_PRIVATE);
		int newGiftCount = preferences
				.getInt("new_gift", 0) + 1;
		preferences.edit()
				.putInt("new_gift", newGiftCount)
				.commit();

		LocalBroadcastManager.getInstance(context).a(
				newGiftIntent);

		// Gifts are counted for any user_id, but a notification appears only for the current user
		// when shouldNotify agrees.
		if (userId == currentUserId && shouldNotify()) {
			String ticker = context
					.getString(R.string.noti_new_gift_ticker);
			// With a count of 3, the ticker is the new-gift string followed by noti_msg_count
			// formatted with 3; a single gift uses the plain string.
			if (newGiftCount > 1) {
				ticker += context
						.getString(R.string.noti_msg_count, newGiftCount);
			}

			notificationBuilder.c(context.getString(R.string.noti_new_gift_ticker));
			notificationBuilder.a(ticker);
			notificationBuilder.b(message);
			notificationBuilder.b(-1);

			Intent intent = new Intent(context, AllGiftsActivity_.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// FLAG_CANCEL_CURRENT cancels any existing matching pending intent before this one is
			// created.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			notificationBuilder.a(pendingIntent);

			// The fixed ID 1000001 makes a later gift notification replace the earlier one;
			// announcements use 1000005.
			notificationManager.notify(
					1000001, notificationBuilder.a());
		}
	}
	
	private void handleAnnouncement(int userId, Context context, String type,
			String message) {
		// Announcements for another user, a null context or an empty type return before any badge
		// change.
		if (userId != currentUserId || context == null
				|| TextUtils.isEmpty(type))
			return;
		switch (type) {
		case "1011":
		case "1022":
		case "1032":
			// The badge is set to 1, not incremented, so repeated announcements still show 1.
			BadgeUtils.setCount(context, "new_announce", 1);
			LocalBroadcastManager.getInstance(context).a(newAnnounceIntent);
			playAlert(context);
			break;
			
		case "1021":
		case "1031":
			BadgeUtils.setCount(context, "new_announce", 1);
			LocalBroadcastManager.getInstance(context).a(newAnnounceIntent);
			
			// The badge and local broadcast happen either way; only the notification depends on
			// shouldNotify, and these types never call playAlert.
			if (shouldNotify()) {
				notificationBuilder.c(context.getString(R.string.noti_new_announce_ticker));
				notificationBuilder.a(
						context.getString(R.string.noti_new_announce_ticker));
				notificationBuilder.b(message);
				notificationBuilder.b(-1);

				Intent intent = new Intent(context, MyNoticeActivity_.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
						intent, PendingIntent.FLAG_CANCEL_CURRENT);
				notificationBuilder.a(pendingIntent);

				notificationManager.notify(1000005,
						notificationBuilder.a());
			}
			break;
		}
	}
	
	private void playAlert(Context context) {
		// soundEnabled holds the value read in the current onReceive; when on, the default
		// notification ringtone plays and the device vibrates for 300 ms.
		if (context != null && soundEnabled) {
			Ringtone ringtone=RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			ringtone.play();
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		}
	}
	
	/**
	 * Returns false only when the application instance exists and reports logged in; a null
	 * instance counts as notify.
	 */
	private boolean shouldNotify() {
		StarApplication app = StarApplication.getInstance();
		if (app != null && app.isLoggedIn()) {
			return false;
		}
		return true;
	}
}
