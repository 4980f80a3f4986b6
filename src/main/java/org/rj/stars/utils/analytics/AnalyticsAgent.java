/*
 * Records analytics events as bean objects and passes each to AnalyticsUtils.cacheData, which
 * buffers them until persist writes them to a log file. Module dwell time rests on two shared
 * static fields: onResume stores an entry time for currentModuleId, and onPause reads it back,
 * emits a business event from fromModuleId to currentModuleId, moves currentModuleId into
 * fromModuleId, resets it to "0" and persists. tabClick and singleClick drive that cycle for
 * navigation. Each other method fills one event type, stamping the current time and, for a
 * logged-in session, the user id and type, and catches and logs its own exceptions.
 */
package org.rj.stars.utils.analytics;

import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.analytics.AppBusiness;
import org.rj.stars.beans.analytics.AppConsumption;
import org.rj.stars.beans.analytics.AppFindPwd;
import org.rj.stars.beans.analytics.AppInstalling;
import org.rj.stars.beans.analytics.AppLoginOut;
import org.rj.stars.beans.analytics.AppRecharge;
import org.rj.stars.beans.analytics.AppRegister;
import org.rj.stars.beans.analytics.AppShare;
import org.rj.stars.beans.analytics.AppStartClose;
import org.rj.stars.beans.analytics.AppUninstallUpdate;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;

public class AnalyticsAgent {

	public static final String TAG = "AnalyticsAgent";

	public static final String DEFAULT_MODULE_ID = "0";

	/**
	 * Module most recently left; written by onPause and used as the from side of the next business
	 * event.
	 */
	public static String fromModuleId = DEFAULT_MODULE_ID;
	public static String currentModuleId = DEFAULT_MODULE_ID;

	/**
	 * 记录当前模块的进入时间
	 */
	public static void onResume() {
		// The default id "0" means no module is active. Because onPause resets currentModuleId to
		// it, a bare onResume records nothing until tabClick sets an id.
		if (!DEFAULT_MODULE_ID.equals(currentModuleId)) {
			AnalyticsUtils.cacheStartTime(currentModuleId);
		}
	}

	/**
	 * 统计在当前模块的停留时间，并将已缓存的数据持久化。
	 */
	public static void onPause() {
		try {
			// getStartTime removes the entry, so each stored entry time yields at most one dwell
			// event; null means onResume never stored one.
			Long startTime = AnalyticsUtils.getStartTime(currentModuleId);
			if (startTime != null && startTime > 0) {
				// Example: tabClick("A") at 1000 stores 1000 for A; tabClick("B") at 5000 reaches
				// here and emits fromModuleId to A with start 1000, end 5000.
				business(fromModuleId, currentModuleId, startTime,
						System.currentTimeMillis());
			}

			// The shift happens even without a start time, so the next event's from side is always
			// the module just left.
			fromModuleId = currentModuleId;
			currentModuleId = DEFAULT_MODULE_ID;

			// Writes the whole buffer so far, so each pause or tab switch rewrites the current log
			// file.
			AnalyticsUtils.persist();
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/**
	 * 记录点击底部Tab的切换动作。<br/>
	 * 该方法内部依次调用{@link #onPause()}和{@link #onResume()}。 同时记录进入本页、离开本页各自时间，即停留时间。<br/>
	 * 该方法统计的是Tab点击之后的停留时间，即tabClick() 到下一次tabClick()的时间。
	 * 
	 * @param nextTabId
	 *            点击底部Tab时，要记录的moduleId。
	 */
	public static void tabClick(String nextTabId) {
		onPause();
		// Must sit between the two calls: onPause closes the old module and resets the id, and
		// onResume stores a time only for a non-default id.
		currentModuleId = nextTabId;
		onResume();
	}

	/**
	 * 当本次记录与前次记录的moduleId不同时 记录相关event
	 * 
	 * @param nextModuleId
	 */
	public static void singleClick(String nextModuleId) {
		onPause();
		currentModuleId = nextModuleId;

		long currentTime = System.currentTimeMillis();
		// A null end makes business reuse the start time, so the click is logged as a zero-length
		// visit from the last paused module.
		business(fromModuleId, currentModuleId, currentTime, null);

		// Reset so a later onPause finds no stored time and emits nothing; fromModuleId still
		// names the module before the click.
		currentModuleId = DEFAULT_MODULE_ID;
	}

	/** 统计记录安装软件 **/
	public static void install() {
		try {
			AppInstalling instance = new AppInstalling();
			instance.setUploadType(1);
			instance.updateDeviceInfos();
			instance.setChannel(StarApplication.umengChannel);
			instance.setStarttime(System.currentTimeMillis());
			AnalyticsUtils.cacheData(instance);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/** 统计记录卸载或升级 **/
	public static void uninstallOrUpdate(Integer uploadType) {
		try {
			AppUninstallUpdate instance = new AppUninstallUpdate();
			instance.setUploadType(uploadType);
			instance.updateDeviceInfos();
			instance.setChannel(StarApplication.umengChannel);
			instance.setStarttime(System.currentTimeMillis());
			// getUserInfo returns null for a guest, leaving the user fields unset.
			UserBean mUserBean = getUserInfo();
			if (mUserBean != null) {
				instance.setuId(mUserBean.getId());
				instance.setuType(mUserBean.getType().name());
			}
			AnalyticsUtils.cacheData(instance);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/** 统计记录启动或关闭App **/
	public static void startOrCloseApp(Integer uploadType) {
		try {
			AppStartClose instance = new AppStartClose();
			instance.setUploadType(uploadType);
			instance.updateDeviceInfos();
			instance.setChannel(StarApplication.umengChannel);
			// Type 8 gets only a start time, type 9 gets start and end both set to now, and any
			// other value leaves both unset.
			if (uploadType == 8) {
				instance.setStarttime(System.currentTimeMillis());
			} else if (uploadType == 9) {
				instance.setStarttime(System.currentTimeMillis());
				instance.setEndtime(System.currentTimeMillis());
			}
			UserBean mUserBean = getUserInfo();
			if (mUserBean != null) {
				instance.setuId(mUserBean.getId());
				instance.setuType(mUserBean.getType().name());
			}
			AnalyticsUtils.cacheData(instance);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/** 统计记录注册行为 **/
	public static void register(String phone, String inviterNo) {
		try {
			AppRegister register = new AppRegister();
			register.setUploadType(2);
			// 统计通用基本参数
			register.updateDeviceInfos();
			register.setChannel(StarApplication.umengChannel);
			register.setStarttime(System.currentTimeMillis());
			register.setPhone(phone);
			register.setInviterNo(inviterNo);
			AnalyticsUtils.cacheData(register);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/** 统计记录登入或签出 **/
	public static void loginOrOut(Integer uploadType) {
		try {
			AppLoginOut appLoginOut = new AppLoginOut();
			appLoginOut.setUploadType(uploadType);
			// 统计通用基本参数
			appLoginOut.updateDeviceInfos();
			appLoginOut.setChannel(StarApplication.umengChannel);
			appLoginOut.setStarttime(System.currentTimeMillis());
			UserBean mUserBean = getUserInfo();
			if (mUserBean != null) {
				appLoginOut.setuId(mUserBean.getId());
				appLoginOut.setuType(mUserBean.getType().name());
			}
			AnalyticsUtils.cacheData(appLoginOut);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/** 统计记录找回密码 **/
	public static void findPwd(String phone) {
		try {
			AppFindPwd instance = new AppFindPwd();
			instance.setUploadType(5);
			instance.updateDeviceInfos();
			instance.setChannel(StarApplication.umengChannel);
			instance.setStarttime(System.currentTimeMillis());
			instance.setPhone(phone);
			AnalyticsUtils.cacheData(instance);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/** 统计记录充值 **/
	public static void recharge(AppRecharge instance, Integer rechargeStatus) {
		try {
			// The caller supplies the partly filled bean; device info and channel are not set
			// here, unlike the other events.
			instance.setUploadType(10);
			instance.setStarttime(System.currentTimeMillis());
			UserBean mUserBean = getUserInfo();
			if (mUserBean != null) {
				instance.setuId(mUserBean.getId());
				instance.setuType(mUserBean.getType().name());
			}
			instance.setRechargeStatus(rechargeStatus);
			AnalyticsUtils.cacheData(instance);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/** 统计记录消费 **/
	public static void consumption(Integer toUserId, String toUserType, Integer giftId,
                                   String giftName, Integer giftNum, double payCoin) {
		try {
			AppConsumption instance = new AppConsumption();
			instance.setUploadType(11);
			instance.setStarttime(System.currentTimeMillis());
			UserBean mUserBean = getUserInfo();
			if (mUserBean != null) {
				// The logged-in user is the sender; the receiver comes from the arguments.
				instance.setFromUserId(mUserBean.getId());
				instance.setFromUserType(mUserBean.getType().name());
			}

			instance.setToUserId(toUserId);
			instance.setToUserType(toUserType);
			instance.setGiftId(giftId);
			instance.setGiftName(giftName);
			instance.setGiftNum(giftNum);
			instance.setPayCoin(payCoin);
			AnalyticsUtils.cacheData(instance);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/** 统计记录分享 **/
	public static void share(Integer toUserId, String toUserType, String shareChannel) {
		try {
			AppShare instance = new AppShare();
			instance.setUploadType(12);
			instance.setStarttime(System.currentTimeMillis());
			UserBean mUserBean = getUserInfo();
			if (mUserBean != null) {
				instance.setFromUserId(mUserBean.getId());
				instance.setFromUserType(mUserBean.getType().name());
			}

			instance.setToUserId(toUserId);
			instance.setToUserType(toUserType);
			instance.setShareChannel(shareChannel);

			AnalyticsUtils.cacheData(instance);
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/** 历史行为记录统计 **/
	public static void business(String fromModuleNo, String moduleNo, Long starttime,
			Long endtime) {
		try {
			// Skipped when the module did not change; a null moduleNo throws here and is only
			// logged.
			if (!moduleNo.equals(fromModuleNo)) {
				AppBusiness instance = new AppBusiness();
				instance.setUploadType(13);
				instance.setStarttime(starttime);
				instance.setEndtime(endtime != null ? endtime : starttime);

				UserBean mUserBean = getUserInfo();
				if (mUserBean != null) {
					instance.setuId(mUserBean.getId());
					instance.setuType(mUserBean.getType().name());
				}
				instance.setModuleNo(moduleNo);
				instance.setFromModuleNo(fromModuleNo);
				AnalyticsUtils.cacheData(instance);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e);
		}
	}

	/**
	 * Returns the session user only while logged in, otherwise null.
	 */
	public static UserBean getUserInfo() {
		SessionManager mSessionManager = SessionManager.getmInstance(StarApplication
				.getInstance());
		return mSessionManager.isLogin() ? mSessionManager.getUser() : null;
	}

}
