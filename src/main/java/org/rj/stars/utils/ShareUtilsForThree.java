/*
 * Opens the one-key share dialog for a user's profile. It picks the share text from the signed-in
 * viewer's type and gender, and points the link at the profile page. The dialog hides QQ, Wechat
 * favorites and QZone. A per-platform callback rewrites the parameters just before sending: it
 * truncates Sina Weibo text and records a share analytics event.
 */
package org.rj.stars.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import org.rj.stars.R;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class ShareUtilsForThree {
	
	public static void showUser(final Context context, final UserBean userBean, final int oprUserId) {
		SessionManager session=SessionManager.getmInstance(context);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(context.getString(R.string.share));
		// With no signed-in user, or a viewer whose type is not E, the common text is used. Only
		// type E viewers get a gender-specific text, and any gender other than M gets the female
		// one.
		if(session.getUser()!=null){
			if(session.getUser().getType()==UserType.E){
				if(session.getUser().getGender()==Gender.M){
					oks.setText(context.getString(R.string.star_share_user_male));
				}else{
					oks.setText(context.getString(R.string.star_share_user_female));
				}
			}else{
				oks.setText(context.getString(R.string.common_share_user));
			}
			
		}else{
			oks.setText(context.getString(R.string.common_share_user));
		}
		oks.addHiddenPlatform(QQ.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.addHiddenPlatform(QZone.NAME);
		oks.setSilent(false);
		oks.setDialogMode();
		oks.setImageUrl(userBean.getAvatar());
		oks.setSite(context.getString(R.string.app_name));
		oks.setShareContentCustomizeCallback(new ShareContentCustomize(userBean));
		// The link is the website base followed by the profile id twice, e.g. id 42 gives base +
		// "42/42". The same URL is used as the title link.
		oks.setUrl(NetworkManager.INSTANCE.URL_WEBSITE+ userBean.getId()+"/"+userBean.getId());
		oks.setTitleUrl(NetworkManager.INSTANCE.URL_WEBSITE+ userBean.getId()+"/"+userBean.getId());
		// The anonymous callback first runs ShareContentCustomize (truncation plus analytics). For
		// Sina Weibo it then clears the URL and replaces the text with the male-user text, a space
		// and the profile link, so the link travels inside the text.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				new ShareContentCustomize(userBean).onShare(platform, paramsToShare);
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setUrl(null);
					paramsToShare.setText(context.getString(R.string.star_share_user_male)+" "+NetworkManager.INSTANCE.URL_WEBSITE+ userBean.getId()+"/"+userBean.getId());
				}
			}
		});
		oks.show(context);
	
	}

	private static class ShareContentCustomize implements ShareContentCustomizeCallback {
		private UserBean userBean;

		public ShareContentCustomize(UserBean userBean) {
			this.userBean = userBean;
		}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			if (SinaWeibo.NAME.equals(platform.getName())) {
				String shareString = paramsToShare.getText();
				// Text must be non-null, since length() is called on it. E.g. 150 characters
				// become the first 120 plus "...", and the URL is then appended with no separator.
				if (shareString.length() > 120) {
					shareString = shareString.substring(0, 120);
					shareString += "...";
				}
				paramsToShare.setText(shareString + paramsToShare.getUrl());
			}
			AnalyticsAgent.share(userBean.getId(),userBean.getType().name(),platform.getName());
		}
	}
}
