package org.rj.stars.compents;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.AllGiftsActivity_;
import org.rj.stars.activities.CommentsActivity_;
import org.rj.stars.activities.MyNoticeActivity_;
import org.rj.stars.dao.PushIdDao;
import org.rj.stars.im.ConnectionManager;
import org.rj.stars.utils.RedDotUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	private static final Intent NEW_REPLY_INTENT = new Intent("org.rj.stars.new_reply");
	private static final Intent NEW_GIFT_INTENT = new Intent("org.rj.stars.new_gift");
	private static final Intent NEW_FAN_INTENT = new Intent("org.rj.stars.new_fan");
	private static final Intent NEW_ANNOUNCE_INTENT = new Intent("org.rj.stars.new_announce_notice");
	
	
	private NotificationManager nm;
	private NotificationCompat.Builder nBuilder;

	private boolean playSound;
	private SharedPreferences mPreferences;
	private int mCurrentId;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nBuilder = new NotificationCompat.Builder(context);
			nBuilder.setSmallIcon(R.drawable.action_app_icon);
			nBuilder.setAutoCancel(true);
		}
		
		if (mPreferences == null) {
			mPreferences = context.getSharedPreferences("org.rj.stars.msg_", Context.MODE_PRIVATE);
		}
		if (mCurrentId <= 0) {
			mCurrentId = SessionManager.getmInstance(context).getID(); //当前User的userId
		}
		playSound = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("msg_sound", true);
		
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] \u63a5\u6536Registration Id : " + regId);
			
			if (SessionManager.getmInstance(context).isLogin()) {
				new PushIdDao(regId).setPushId();
			}
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] \u63a5\u6536\u5230\u63a8\u9001\u4e0b\u6765\u7684\u81ea\u5b9a\u4e49\u6d88\u606f: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
			String messageType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
			if ("1000".equals(messageType)) {//1000新回复
				String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				
				int toUserId = 0;
				try {
					JSONObject object = new JSONObject(extra);
					toUserId = object.getInt("user_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				showNewReply(context, content, toUserId);
			} else if ("1001".equals(messageType)) {//1001新礼物
				String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				int toUserId = 0;
				try {
					JSONObject object = new JSONObject(extra);
					toUserId = object.getInt("user_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showNewGift(context, content, toUserId);
			} else if ("1002".equals(messageType)) {//1002新粉丝
				String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				int toUserId = 0;
				try {
					JSONObject object = new JSONObject(extra);
					toUserId = object.getInt("user_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				showNewFans(context, content, toUserId);
			} else if ("1003".equals(messageType)) {//1003拉取推送消息
				long lastPushTime = mPreferences.getLong("last_push_messahge_time", 0);
				if (System.currentTimeMillis() - lastPushTime > 30 * 1000) {//30秒内只允许一次
					ConnectionManager.getInstance(context).getPushMessage();
					mPreferences.edit().putLong("last_push_messahge_time", System.currentTimeMillis()).commit();
				}
			} else if ("1011".equals(messageType) || 
					"1021".equals(messageType) || 
					"1022".equals(messageType) ||
					"1031".equals(messageType) || 
					"1032".equals(messageType)
					) {//1011,1021,1022,1031,1032 公告通知
				String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
				
				int toUserId = 0;
				try {
					JSONObject object = new JSONObject(extra);
					toUserId = object.getInt("user_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				showAnnounceNotice(toUserId,context, messageType, content);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] \u63a5\u6536\u5230\u63a8\u9001\u4e0b\u6765\u7684\u901a\u77e5\u7684ID: " + notifactionId);
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int noticeType = 0;
			if (!TextUtils.isEmpty(extra)) {
				try {
					JSONObject object = new JSONObject(extra);
					noticeType = object.getInt("noticeType");
				} catch (JSONException e) {
					Log.e(TAG, "JSONObject error:", e);
				}
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] \u7528\u6237\u70b9\u51fb\u6253\u5f00\u4e86\u901a\u77e5");
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			int noticeType = 0;
			try {
				JSONObject object = new JSONObject(TextUtils.isEmpty(extra) ? "{}" : extra);
				noticeType = object.getInt("noticeType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] \u7528\u6237\u6536\u5230\u5230RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if (bundle == null) {
			return "null";
		}
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void showNewReply(Context context, String content, int toUserId) {
		final SharedPreferences msgPref = context.getSharedPreferences("org.rj.stars.msg_" + toUserId, Context.MODE_PRIVATE);
		int newReply = msgPref.getInt("new_reply", 0);
		newReply++;
		msgPref.edit().putInt("new_reply", newReply).commit();
		LocalBroadcastManager.getInstance(context).sendBroadcast(NEW_REPLY_INTENT);
		
		//若不是当前用户，则不显示推送
		if (toUserId == mCurrentId && this.isPush()) {
			String title = context.getString(R.string.noti_new_reply_ticker);
			if (newReply > 1) {
				title += context.getString(R.string.noti_msg_count, newReply);
			}
			String realContent = Utils.emoji2String(context, content);
			
			nBuilder.setTicker(context.getString(R.string.noti_new_reply_ticker));
	        nBuilder.setContentTitle(title);
	        nBuilder.setContentText(realContent);
	        
	        nBuilder.setDefaults(Notification.DEFAULT_ALL);
	        
	        Intent i = new Intent(context, CommentsActivity_.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
	       
	        nBuilder.setContentIntent(intent);
	        nm.notify(1000002, nBuilder.build());
		} 
	}
	
	//仅当前
	private void showNewGift(Context context, String content, int toUserId) {
		final SharedPreferences msgPref = context.getSharedPreferences("org.rj.stars.msg_" + toUserId, Context.MODE_PRIVATE);
		int newReply = msgPref.getInt("new_gift", 0);
		newReply++;
		msgPref.edit().putInt("new_gift", newReply).commit();
		LocalBroadcastManager.getInstance(context).sendBroadcast(NEW_GIFT_INTENT);
		
		if (toUserId == mCurrentId && this.isPush()) {
			String title = context.getString(R.string.noti_new_gift_ticker);
			if (newReply > 1) {
				title += context.getString(R.string.noti_msg_count, newReply);
			}
			
			nBuilder.setTicker(context.getString(R.string.noti_new_gift_ticker));
	        nBuilder.setContentTitle(title);
	        nBuilder.setContentText(content);
	        
	        nBuilder.setDefaults(Notification.DEFAULT_ALL);
	        
	        Intent i = new Intent(context, AllGiftsActivity_.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
	       
	        nBuilder.setContentIntent(intent);
	        nm.notify(1000001, nBuilder.build());
		}
	}

	private void showNewFans(Context context, String content, int toUserId) {
		if (toUserId == mCurrentId) {
			RedDotUtil.incrCount(context, "new_fan", 1);
			LocalBroadcastManager.getInstance(context).sendBroadcast(NEW_FAN_INTENT);
		}
	}
	
	private void showAnnounceNotice(int userId, Context context, String msgType, String content) {
		if (userId != mCurrentId) {
			return;
		}
		
		if (context != null && !TextUtils.isEmpty(msgType)) {
			switch (msgType) {
			case "1011": //只提示声音和振动
			case "1032":
			case "1022":
				RedDotUtil.incrCount(context, "new_announce", 1);
				LocalBroadcastManager.getInstance(context).sendBroadcast(NEW_ANNOUNCE_INTENT);
				noticeBySoundAndShake(context);
				break;
			case "1021": //发通知
			case "1031":
				RedDotUtil.incrCount(context, "new_announce", 1);
				LocalBroadcastManager.getInstance(context).sendBroadcast(NEW_ANNOUNCE_INTENT);
				
				if (this.isPush()) {
					nBuilder.setTicker(context.getString(R.string.noti_new_announce_ticker));
			        nBuilder.setContentTitle(context.getString(R.string.noti_new_announce_ticker));
			        nBuilder.setContentText(content);
			        
			        nBuilder.setDefaults(Notification.DEFAULT_ALL);
			        
			        Intent i = new Intent(context, MyNoticeActivity_.class);
			        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			        PendingIntent intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
			       
			        nBuilder.setContentIntent(intent);
			        nm.notify(1000005, nBuilder.build());
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void noticeBySoundAndShake (Context context) {
		if(context != null && playSound) {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();
			
			//振动
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		}
	}
	
	private boolean isPush() {
		boolean isAdd = true;
		StarApplication mApp = StarApplication.getInstance();
		if(mApp != null && mApp.isForegound()) {
			isAdd = false;
		}
		return  isAdd;
	}
}
