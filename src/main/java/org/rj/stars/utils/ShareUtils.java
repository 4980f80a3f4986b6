package org.rj.stars.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.rj.stars.R;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * share with the platform list (OnekeyShare), or to the platform picked before a live
 */
public class ShareUtils {

	public static void showUser(final Context context, final UserBean userBean, final int oprUserId) {
		final String linkUrl = NetworkManager.INSTANCE.URL_WEBSITE + oprUserId + "/" + userBean.getId();
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(context.getString(R.string.share));
		if (userBean.getType() == UserType.E) {
			if (userBean.getGender() == Gender.M) {
				oks.setText(context.getString(R.string.star_share_user_male));
			} else {
				oks.setText(context.getString(R.string.star_share_user_female));
			}
		} else {
			oks.setText(context.getString(R.string.common_share_user));
		}
		oks.setSilent(false);
		oks.setDialogMode();
		oks.setImageUrl(userBean.getAvatar());
		oks.setSite(context.getString(R.string.app_name));
		oks.setUrl(linkUrl);
		oks.setTitleUrl(linkUrl);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 微博只分享文字+链接，限120字
				if (SinaWeibo.NAME.equals(platform.getName())) {
					String shareString = paramsToShare.getText();
					if (shareString.length() > 120) {
						shareString = shareString.substring(0, 120);
						shareString += "...";
					}
					paramsToShare.setUrl(null);
					paramsToShare.setText(shareString + " " + linkUrl);
				}
				AnalyticsAgent.share(userBean.getId(), userBean.getType().name(), platform.getName());
			}
		});
		oks.show(context);
	}

	/**
	 * 开播分享：分享到开播页选中的平台(selectSharePlatform: 1微信 2朋友圈 3微博 4QQ 5QQ空间, -1不分享)
	 */
	public static void shareForLive(Context context, UserBean userBean, int liveId, String title) {
		int select = PreferenceManager.getDefaultSharedPreferences(context).getInt("selectSharePlatform", -1);
		String platName = null;
		if (select == 1) {
			platName = "WeChat";
		} else if (select == 2) {
			platName = "WechatMoments";
		} else if (select == 3) {
			platName = "Weibo";
		} else if (select == 4) {
			platName = "QQ";
		} else if (select == 5) {
			platName = "QQZone";
		}
		if (platName != null) {
			ShareUtilsPlat.showUserForLive(context, userBean, liveId, platName, title);
		}
	}
}
