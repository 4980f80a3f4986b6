/*
 * Shares profile, live-stream and bar pages to one platform at a time, without a chooser dialog.
 * The show* entry points build title, text, link and image from their inputs, and most log a click
 * and a per-platform share event. They then dispatch on a platform key ("QQZone", "QQ", "Weibo",
 * "WeChat", "WechatMoments") to the share* helpers, and an unmatched key does nothing. Each helper
 * fills a ShareParams and hands it to the named platform. The Weibo2, Wechat2 and Moments2 helpers
 * first check for the client app; if it is missing they show a toast and mark a LiveCreateActivity
 * context as lacking the app.
 */
package org.rj.stars.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.rj.stars.R;
import org.rj.stars.beans.ActivityEnroll;
import org.rj.stars.beans.UserBean;
import org.rj.stars.live.LiveCreateActivity;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * platform share
 *
 */
public class ShareUtilsPlat {

	/**
	 * Every platform gets the female-user string as text. The link is the website base plus
	 * oprUserId and the viewed user's id, e.g. 7 and 42 give base + "7/42". No analytics event is
	 * logged here.
	 */
	public static void showUser(final Context context, final UserBean userBean,
			final int oprUserId, String platName) {
		// The share* helpers never initialise the SDK themselves, so each show* entry point does
		// it before any getPlatform call.
		ShareSDK.initSDK(context);
		String title = context.getString(R.string.share);
		String linkUrl = NetworkManager.INSTANCE.URL_WEBSITE + oprUserId + "/"
				+ userBean.getId();
		String text = context.getString(R.string.star_share_user_female);
		String imageUrl = userBean.getAvatar();
		String site = "星模圈";
		String siteUrl = "http://baidu.com";
		// Weibo gets no separate link field, so the URL is appended to the text after a space.
		String weiboText = context.getString(R.string.star_share_user_female)
				+ " " + NetworkManager.INSTANCE.URL_WEBSITE + oprUserId + "/"
				+ userBean.getId();

		if ("QQZone".equals(platName)) {
			shareQzone2(context, title, linkUrl, text, imageUrl, site, siteUrl);

		} else if ("QQ".equals(platName)) {
			shareQQ3(context, title, text, linkUrl, imageUrl);

		} else if ("Weibo".equals(platName)) {
			shareSinaWeibo2(context, weiboText, imageUrl);

		} else if ("WeChat".equals(platName)) {
			shareWechat2(context, title, text, linkUrl, imageUrl);

		} else if ("WechatMoments".equals(platName)) {
			shareWechatMoments2(context, title, linkUrl, imageUrl);
		}
	}

	/**
	 * Uses a fixed title and text around the nickname, giving title + nickname + text. The link is
	 * URL_SHARE_FOR_LIVE followed by oprUserId. Each branch records the share under that
	 * platform's analytics name before sending.
	 */
	public static void showUserForAfterLive(final Context context,
			final UserBean userBean, final int oprUserId, String platName) {
		AnalyticsAgent.singleClick("50.4");
		ShareSDK.initSDK(context);
		String title = "我感觉自己要火了！";
		String text = "正在用手机直播，猛戳强力围观。";
		String nickname = userBean.getNickname();
		String imageUrl = userBean.getAvatar();
		String site = "星模圈";
		String siteUrl = "http://baidu.com";

		if ("QQZone".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"QZone");
			// For QZone, QQ and WeChat a fixed heading becomes the card title, and the nickname
			// sentence becomes the body.
			shareQzone2(context, "星模直播",
					NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE + oprUserId,
					title + userBean.getNickname() + text, imageUrl, site,
					siteUrl);
		} else if ("QQ".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"QQ");
			shareQQ3(context, "星模直播", title + userBean.getNickname() + text,
					NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE + oprUserId,
					imageUrl);

		} else if ("Weibo".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"SinaWeibo");
			shareSinaWeibo2(context, title + userBean.getNickname() + text
					+ " " + NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE
					+ oprUserId, imageUrl);

		} else if ("WeChat".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"WeChat");
			shareWechat2(context, "星模直播", title + userBean.getNickname() + text,
					NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE + oprUserId,
					imageUrl);

		} else if ("WechatMoments".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"WechatMoments");
			// Moments takes no body text, so the whole sentence goes into the title argument.
			shareWechatMoments2(context, title + userBean.getNickname() + text,
					NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE + oprUserId,
					imageUrl);

		}
	}

	/**
	 * Title and body come from AppStartCacheUtil, built from the nickname and the caller's
	 * shareTitle. The link is the live page for oprUserId.
	 */
	public static void showUserForLive(final Context context,
			final UserBean userBean, final int oprUserId, String platName,
			String shareTitle) {
		AnalyticsAgent.singleClick("50.4");
		ShareSDK.initSDK(context);
		AppStartCacheUtil appStartCacheUtil = new AppStartCacheUtil(context);
		String nickname = userBean.getNickname();
		String imageUrl = userBean.getAvatar();
		String title = appStartCacheUtil.getShareTitle(nickname);
		String text = appStartCacheUtil.getShareContent(nickname, shareTitle);
		String site = "星模圈";
		String siteUrl = "http://baidu.com";

		if ("QQZone".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"QZone");
			shareQzone2(context, title,
					NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE + oprUserId,
					text, imageUrl, site, siteUrl);

		} else if ("QQ".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"QQ");
			shareQQ3(context, title, text,
					NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE + oprUserId,
					imageUrl);

		} else if ("Weibo".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"SinaWeibo");
			// Weibo and Moments get only the body text; Weibo also gets the link appended after a
			// space.
			shareSinaWeibo2(context, text + " "
					+ NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE + oprUserId,
					imageUrl);

		} else if ("WeChat".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"WeChat");

			shareWechat2(context, title, text,
					NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE + oprUserId,
					imageUrl);

		} else if ("WechatMoments".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"WechatMoments");
			shareWechatMoments2(context, text,
					NetworkManager.INSTANCE.URL_SHARE_FOR_LIVE + oprUserId,
					imageUrl);

		}
	}

	/**
	 * The link uses oprUserId for both path parts, e.g. 9 gives base + "9/9". Analytics is
	 * attributed to the signed-in session user rather than the person being shared.
	 */
	public static void showUserInBarDetail(final Context context,
			String toUserName, String toUserAvatar, final int oprUserId,
			String platName) {
		AnalyticsAgent.singleClick("50.4");
		ShareSDK.initSDK(context);
		String title = context.getString(R.string.share);
		String text = "教你如何才能约到网红模特。";
		String linkUrl = NetworkManager.INSTANCE.URL_WEBSITE + oprUserId + "/"
				+ oprUserId;
		String imageUrl = toUserAvatar;
		String site = "星模圈";
		String siteUrl = "http://baidu.com";
		// getUser() must return non-null whenever platName matches a key, since every matching
		// branch dereferences user. An unmatched platName never touches it.
		UserBean user = SessionManager.getmInstance(context).getUser();

		if ("QQZone".equals(platName)) {
			AnalyticsAgent.share(user.getId(), user.getType().name(), "QZone");
			shareQzone2(context, title, linkUrl,
					toUserName + text, imageUrl, site, siteUrl);
		} else if ("QQ".equals(platName)) {
			AnalyticsAgent.share(user.getId(), user.getType().name(), "QQ");
			shareQQ3(context, title, toUserName + text, linkUrl, imageUrl);

		} else if ("Weibo".equals(platName)) {
			AnalyticsAgent.share(user.getId(), user.getType().name(),
					"SinaWeibo");
			shareSinaWeibo2(context, toUserName + text + " " + linkUrl,
					imageUrl);

		} else if ("WeChat".equals(platName)) {
			AnalyticsAgent.share(user.getId(), user.getType().name(), "WeChat");
			shareWechat2(context, title, toUserName + text, linkUrl, imageUrl);

		} else if ("WechatMoments".equals(platName)) {
			AnalyticsAgent.share(user.getId(), user.getType().name(),
					"WechatMoments");
			shareWechatMoments2(context, toUserName + text, linkUrl, imageUrl);

		}
	}

	/**
	 * Shares the enrollment's target user: the link uses getToUserId twice and the image is that
	 * user's avatar. Only the click is logged; no per-platform share event is recorded.
	 */
	public static void showUserInBar(final Context context,
			final ActivityEnroll activityEnroll, String platName) {
		AnalyticsAgent.singleClick("50.4");
		ShareSDK.initSDK(context);
		String text = "教你如何才能约到网红模特。";
		String title = context.getString(R.string.share);
		String imageUrl = activityEnroll.getToUserAvatar();
		String linkUrl = NetworkManager.INSTANCE.URL_WEBSITE
				+ activityEnroll.getToUserId() + "/"
				+ activityEnroll.getToUserId();
		String site = "星模圈";
		String siteUrl = "http://baidu.com";

		if ("QQZone".equals(platName)) {
			shareQzone2(context, title, linkUrl, activityEnroll.getToUserName()
					+ text, imageUrl, site, siteUrl);

		} else if ("QQ".equals(platName)) {
			shareQQ3(context, title, activityEnroll.getToUserName() + text,
					linkUrl, imageUrl);

		} else if ("Weibo".equals(platName)) {
			shareSinaWeibo2(context, activityEnroll.getToUserName() + text
					+ " " + linkUrl, imageUrl);

		} else if ("WeChat".equals(platName)) {
			shareWechat2(context, title,
					activityEnroll.getToUserName() + text, linkUrl, imageUrl);

		} else if ("WechatMoments".equals(platName)) {
			shareWechatMoments2(context, activityEnroll.getToUserName() + text,
					linkUrl, imageUrl);

		}
	}

	/**
	 * The body is the nickname followed by a fixed sentence. The link is base + oprUserId + "/" +
	 * user id, built the same way as in showUser.
	 */
	public static void showUserInBarApply(final Context context,
			final UserBean userBean, final int oprUserId, String platName) {
		AnalyticsAgent.singleClick("50.4");
		ShareSDK.initSDK(context);
		String intro = "今天我在这里，来帮宝宝买单";
		String title = context.getString(R.string.share);
		String imageUrl = userBean.getAvatar();
		String linkUrl = NetworkManager.INSTANCE.URL_WEBSITE + oprUserId + "/"
				+ userBean.getId();

		if ("QQZone".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"QZone");
			shareQzone2(context, title, linkUrl,
					userBean.getNickname() + intro, imageUrl,
					"星模圈", "http://baidu.com");
		} else if ("QQ".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"QQ");
			shareQQ3(context, title, userBean.getNickname() + intro, linkUrl,
					imageUrl);

		} else if ("Weibo".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"SinaWeibo");
			shareSinaWeibo2(context, userBean.getNickname() + intro + " "
					+ linkUrl, imageUrl);

		} else if ("WeChat".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"WeChat");
			shareWechat2(context, title, userBean.getNickname() + intro,
					linkUrl, imageUrl);

		} else if ("WechatMoments".equals(platName)) {
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					"WechatMoments");
			shareWechatMoments2(context, userBean.getNickname() + intro,
					linkUrl, imageUrl);

		}
	}

	/**
	 * The QQ helpers differ only in the fields they fill. shareQQ sends title and text, shareQQ2
	 * adds a title link, and shareQQ3 adds an image URL. None of them checks whether the client is
	 * installed.
	 */
	public static void shareQQ(Context context, String title, String text) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);

		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		qq.share(sp);
	}

	public static void shareQQ2(Context context, String title, String text,
			String url) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setTitleUrl(url);

		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		qq.share(sp);
	}

	public static void shareQQ3(Context context, String title, String text,
			String url, String logoUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setTitleUrl(url);
		sp.setImageUrl(logoUrl);

		Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
		qq.share(sp);
	}

	/**
	 * Sends a text-only QZone share with a site name and site URL, and no image.
	 */
	public static void shareQzon(Context context, String title, String titleUrl,
			String site, String siteUrl, String text) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);
		sp.setText(text);
		sp.setShareType(Platform.SHARE_TEXT);

		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		qzone.share(sp);
	}

	/**
	 * Webpage share: titleUrl is the link opened from the card and imageUrl is its thumbnail.
	 * Every show* entry point routes its "QQZone" key here.
	 */
	public static void shareQzone2(Context context, String title,
			String titleUrl, String text, String imageUrl, String site,
			String siteUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(titleUrl);
		sp.setSite(site);
		sp.setSiteUrl(siteUrl);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		sp.setShareType(Platform.SHARE_WEBPAGE);

		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		qzone.share(sp);
	}

	/**
	 * Text-only Weibo share, without the installed-client check that shareSinaWeibo2 performs.
	 */
	public static void shareSinaWeibo(Context context, String text) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);

		Platform sinaWeibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		sinaWeibo.share(sp);
	}

	public static void shareSinaWeibo2(Context context, String text,
			String imageUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(text);
		sp.setImageUrl(imageUrl);

		Platform sinaWeibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// When the Weibo app is missing, nothing is shared. A LiveCreateActivity caller has
		// isShareAppExist cleared so that screen can react.
		if (!sinaWeibo.isClientValid()) {
			Utils.showToast("亲，你还未安装微博客户端噢");
			if (context instanceof LiveCreateActivity) {
				if (context instanceof LiveCreateActivity) {
					((LiveCreateActivity) context).isShareAppExist = false;
				}
			}
		} else {
			sinaWeibo.share(sp);
		}
	}

	/**
	 * 分享文字
	 * 
	 * @param context
	 * @param title
	 * @param text
	 */
	public static void shareWechat(Context context, String title, String text) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_TEXT);
		sp.setTitle(title);
		sp.setText(text);

		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		wechat.share(sp);
	}

	public static void shareWechat2(Context context, String title,
			String text, String url, String logoUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		// The webpage type sends a link share built from url, title, text and the thumbnail at
		// logoUrl.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url);
		sp.setImageUrl(logoUrl);

		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		// Same missing-client handling as the Weibo helper: a toast, no share, and the
		// LiveCreateActivity flag cleared.
		if (!wechat.isClientValid()) {
			Utils.showToast("亲，你还未安装微信客户端噢");
			if (context instanceof LiveCreateActivity) {
				if (context instanceof LiveCreateActivity) {
					((LiveCreateActivity) context).isShareAppExist = false;
				}
			}
		} else {
			wechat.share(sp);
		}
	}

	/**
	 * Unlike shareWechatMoments2, the thumbnail here is an in-memory Bitmap and no client check is
	 * made.
	 */
	public static void shareWechatMoments(Context context, String title,
			String text, String url, Bitmap bitmapImage) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url);
		sp.setImageData(bitmapImage);

		Platform wechatMoments = ShareSDK.getPlatform(context,
				WechatMoments.NAME);
		wechatMoments.share(sp);
	}

	public static void shareWechatMoments2(Context context, String title,
			String url, String logoUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		// The body is set to empty, so callers put their whole message into the title.
		sp.setText("");
		sp.setUrl(url);
		sp.setImageUrl(logoUrl);

		Platform wechatMoments = ShareSDK.getPlatform(context,
				WechatMoments.NAME);
		if (!wechatMoments.isClientValid()) {
			Utils.showToast("亲，你还未安装微信客户端噢");
			if (context instanceof LiveCreateActivity) {
				((LiveCreateActivity) context).isShareAppExist = false;
			}
		} else {
			wechatMoments.share(sp);
		}

	}

	/**
	 * 分享文字到短信
	 * 
	 * @param context
	 */
	public static void shareSms(Context context, String msg) {
		// An smsto: URI with no number opens the composer with the body prefilled via sms_body.
		// The context must be an Activity because it is cast to start the intent. Request code
		// 1002 lets that activity recognise the result in onActivityResult.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("sms_body", msg);
		((Activity) context).startActivityForResult(sendIntent, 1002);

	}

	/**
	 * Before a Sina Weibo share, cuts text longer than 120 characters to 120 plus "..." and
	 * appends the URL directly. Every platform's share is logged against the wrapped user.
	 */
	private static class ShareContentCustomize implements
			ShareContentCustomizeCallback {
		private UserBean userBean;

		public ShareContentCustomize(UserBean userBean) {
			this.userBean = userBean;
		}

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			// 过滤120个字的文本
			if (SinaWeibo.NAME.equals(platform.getName())) {
				String shareString = paramsToShare.getText();
				// getText must be non-null here. E.g. 121 characters become 120 plus "...", while
				// 120 or fewer are kept whole.
				if (shareString.length() > 120) {
					shareString = shareString.substring(0, 120);
					shareString += "...";
				}
				paramsToShare.setText(shareString + paramsToShare.getUrl());
			}
			AnalyticsAgent.share(userBean.getId(), userBean.getType().name(),
					platform.getName());
		}
	}
}
