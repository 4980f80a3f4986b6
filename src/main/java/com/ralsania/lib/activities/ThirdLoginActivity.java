/*
 * Signs the user in through WeChat or Sina Weibo with ShareSDK, and signs them out again. A click
 * picks the platform, registers this activity as its listener and requests the user profile. The
 * SDK answers through onComplete, onError or onCancel. Each of these puts an outcome code in arg1
 * of a Message and passes it to UIHandler, so that handleMessage can show a matching toast. A
 * successful login also records which platform was used in the default shared preferences, under
 * "loginPlatform".
 */
package com.ralsania.lib.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.utils.UIHandler;
import com.ralsania.lib.R;
import com.ralsania.lib.utils.ScreenUtils;

import java.util.HashMap;

public class ThirdLoginActivity extends Activity implements Handler.Callback, View.OnClickListener, PlatformActionListener{
	
	/**
	 * Holds the platform from the last login click. It stays null until a login button is pressed,
	 * and while it is null the logout button does nothing.
	 */
	private Platform platform = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialised before the layout is bound, so every getPlatform call in onClick
		// runs after initialisation.
		ShareSDK.initSDK(this);
		setContentView(R.layout.third_party_login_page);
		findViewById(R.id.weChat).setOnClickListener(this);
		findViewById(R.id.sinaWeibo).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sinaWeibo) {
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			platform.setPlatformActionListener(this);
		    platform.showUser(null);
		} else if (id == R.id.weChat) {
			platform = ShareSDK.getPlatform(Wechat.NAME);
			platform.setPlatformActionListener(this);
			platform.showUser(null);
		} else if (id == R.id.logout) {
			if(platform != null) {
				// Removes the stored account and clears the authorize cookies, so the next login
				// has to authorize again. Clicking logout twice repeats this on the same platform.
				platform.removeAccount(true);
				
				ShareSDK.removeCookieOnAuthorize(true);
				
				ScreenUtils.showToast("退出登录");
			}
		}
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		// The outcome code in arg1 is 1 for success, 2 for error and 3 for cancel, and
		// handleMessage switches on it. The value of "what" is 2 in all three callbacks, and arg2
		// carries the SDK action.
		msg.what = 2;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the two known platform names are recorded. Any other name leaves the
		// "loginPlatform" preference unchanged.
		if(plat.getName().equals(Wechat.NAME)){
			sp.edit().putString("loginPlatform", "WeChat").commit();
		}else if(plat.getName().equals(SinaWeibo.NAME)){
			sp.edit().putString("loginPlatform", "Weibo").commit();
		}
		
		UIHandler.sendMessage(msg, this);
		
		System.out.println(res);
		
		plat.getDb().getUserName();
		plat.getDb().getUserIcon();
		String id = plat.getDb().getUserId();
		plat.getDb().getToken();
		
		System.out.println(""+id);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 2;
		msg.arg2 = action;
		// In the error path, obj carries the Throwable rather than the platform.
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		
		ShareSDK.logDemoEvent(4, plat);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.arg1){
			case 1:{
		   		//成功
		    	Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
		    }break;
		    case 2:{
		    	//失败
		    	Toast.makeText(this, "失败", Toast.LENGTH_SHORT).show();
		    }break;
		    case 3:{
		    	//取消
		    	Toast.makeText(this, "取消····", Toast.LENGTH_SHORT).show();
		    }break;
	    }
		// Returns false for every message, including codes other than 1 to 3, which show no toast.
		return false;
	}
}
