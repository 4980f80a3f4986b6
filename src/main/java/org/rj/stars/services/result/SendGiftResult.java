/*
 * Specialises the response dispatch for sending a gift. Success shows a confirmation toast, and
 * the feature-specific codes get their own toasts. The insufficient-balance code instead opens a
 * dialog that can launch the top-up screen. fail() is the shared hook for subclasses; it runs
 * after error() and after every otherCode branch.
 */
package org.rj.stars.services.result;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.rj.stars.R;
import org.rj.stars.activities.PrepaidActivity_;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.utils.Utils;

public class SendGiftResult<T> extends ServiceResult<T> {

	public static final int GIFT_10101 = 10101;// 不能给自己送
    public static final int GIFT_10102 = 10102;// 不可送

    // 10201-10299 充值
    public static final int COIN_10201 = 10201;// 余额不足
    
    // 10301-10399 关注
    public static final int FANS_10301 = 10301;// 关注已达上限

	public SendGiftResult(Activity context) {
		super(context);
	}
	
	@Override
	public void success(T t) {
		Utils.showToast(activity, R.string.send_gift_suceess);
	}
	
	/**
	 * Replaces the base network check with a fixed busy message.
	 */
	@Override
	public void error() {
		Utils.showToast(activity, "服务器繁忙！");
		fail();
	}
	
	public void noThisId(){
	}
	
	public void fail(){}
	
	@Override
	public void otherCode(int retcode) {
		if (NO_THIS_ID == retcode) {
			noThisId();
		}else 
			if (COIN_10201 == retcode) {
				// Building and showing the dialog sit in a try, so an exception there is only
				// printed and fail() below still runs.
				try {
					ConfirmDialog d = new ConfirmDialog(activity);
					d.setTitle(R.string.no_enough_money);
					d.setMessage(R.string.no_enough_money_message);
					d.setPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (activity != null) {
								Intent i = new Intent(activity, PrepaidActivity_.class);
								activity.startActivity(i);
							}
						}
					});
					d.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
		} else if (GIFT_10102 == retcode) {
			Utils.showToast(activity, R.string.gift_reject);
		} else if (GIFT_10101 == retcode) {
			Utils.showToast(activity, R.string.cannot_send_to_self);
		} else if (FANS_10301 == retcode) {
			Utils.showToast(activity, R.string.attention_max);
		}else {
			Utils.showToast(activity, "无法识别的返回码("+retcode+")");
		}
		// Reached for every code, including NO_THIS_ID after noThisId.
		fail();
	}
	
}
