/*
 * Callback for a gift-sending request that turns the server outcome into toasts or a confirm
 * dialog on the given Activity. A success shows a confirmation toast. A server error, and every
 * code that reaches otherCode, ends with a call to fail(). Both fail() and noThisId() are empty
 * hooks for subclasses.
 */
package com.ralsania.lib.services.result;

import android.app.Activity;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.ConfirmDialog;
import com.ralsania.lib.utils.ScreenUtils;

public class SendGiftResult<T> extends ServiceResult<T> {

	public static final int GIFT_10101=10101; //不能给自己送礼物

	public static final int GIFT_10102=10102; //已经关注过此主播，无法拒收

	public static final int COIN_10201 = 10201;

	public static final int FANS_10301 = 10301; //关注超过上限

	public SendGiftResult(Activity activity) {
		super(activity);
	}

	@Override
	public void success(T result) {
		ScreenUtils.showToast(activity, R.string.send_gift_suceess);
	}

	@Override
	public void error() {
		ScreenUtils.showTextToast(activity, "服务器繁忙！");
		fail();
	}

	/**
	 * 没有找到此id的返回值
	 */
	public void noThisId() {
	}

	public void fail() {

	}

	/**
	 * 其他code
	 */
	@Override
	public void otherCode(int code) {
		if (ResultCode.NO_THIS_ID == code) {
			noThisId();
		} else if (ResultCode.COIN_10201 == code) {
			// Any exception while building or showing the dialog is printed and swallowed, so
			// fail() below still runs.
			try {
				ConfirmDialog dialog = new ConfirmDialog(activity);
				dialog.setTitle(R.string.no_enough_money);
				dialog.setMessage(R.string.no_enough_money_message);
				dialog.setOnConfirmListener(new ConfirmListener(this));
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (ResultCode.GIFT_10102 == code) {
			ScreenUtils.showToast(activity, R.string.gift_reject);
		} else if (ResultCode.GIFT_10101 == code) {
			ScreenUtils.showToast(activity, R.string.cannot_send_to_self);
		} else if (ResultCode.FANS_10301 == code) {
			ScreenUtils.showToast(activity, R.string.attention_max);
		} else {
			ScreenUtils.showTextToast(activity, "无法识别的返回码(" + code + ")");
		}
		// Runs after whichever branch matched, including the unrecognized-code toast.
		fail();
	}

}
