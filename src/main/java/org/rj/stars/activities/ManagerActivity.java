/*
 * Shows the account's popularity and coin balance, and links to the gift record, prepaid record,
 * invitation and top-up screens. When the views are bound, init first shows the popularity cached
 * on the last visit and then calls getCoins. The getCoins callback animates popularity up to the
 * fetched number, caches it for the next visit, and formats the balance. A successful top-up,
 * returned from PrepaidActivity_ under request code 10, calls getCoins again.
 */
package org.rj.stars.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.services.AccountService;
import org.rj.stars.ui.risenum.RiseNumberTextView;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_manager)
public class ManagerActivity extends BaseActivity {
	/**
	 * Key for the last fetched popularity, stored as text so the next launch can show a number
	 * before the network answers.
	 */
	private static final String LAST_POPULARITY = "last popularity";
	@ViewById(R.id.tv_account_popularity)
	RiseNumberTextView popularityView;
	@ViewById(R.id.tv_account_balance)
	TextView balanceView;

	@AfterViews
	void init() {
		setCurrentModuleId("20");
		String lastPopularity = loadCache(LAST_POPULARITY);
		popularityView.setText(lastPopularity);
		getCoins();
	}
	
	@Click(R.id.tv_account_get_gift)
	void showSentGifts() {
		Intent intent = new Intent(this, GiftRecordActivity_.class);
		// GiftRecordActivity_ learns which list to show from this extra: 1 here and 2 in
		// showReceiveGifts.
		intent.putExtra("request_gift", 1);
		startActivity(intent);
	}

	@Click(R.id.tv_account_sent_gift)
	void showReceiveGifts() {
		Intent intent = new Intent(this, GiftRecordActivity_.class);
		intent.putExtra("request_gift", 2);
		startActivity(intent);
	}
	
	@Click(R.id.tv_account_prepaid_record)
	void showPrepaidRecord() {
		Intent intent = new Intent(this, PrepaidRecordActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.tv_account_invite_manager)
	void showInvitedRecord() {
		Intent intent = new Intent(this, InvitedActivity_.class);
		startActivity(intent);
	}
	
	@Click(R.id.btn_account_topup_prepaid)
	void prepaid() {
		// onActivityResult matches request code 10 to refresh the balance after a top-up.
		startActivityForResult(new Intent(this, PrepaidActivity_.class), 10);
	}
	
	public void getCoins() {
		AccountService service = StarApplication.mRestAdapter.create(AccountService.class);
		service.getAccountCoins(new Callback<AccountService.CoinResult>() {
			
			@Override
			public void success(AccountService.CoinResult coinResult, Response response) {
				popularityView.withNumber(coinResult.popularity);
				// The target and the duration are set before start(), so the count-up runs for
				// 1000 ms.
				popularityView.setDuration(1000);
				popularityView.start();
				// The value is cached only after a successful fetch, so a failure leaves the old
				// cached number in place.
				saveCache(LAST_POPULARITY, coinResult.popularity + "");
				balanceView.setText(getString(R.string.gift_price, subZero(coinResult.coin + "")));
						
			}
			
			@Override
			public void failure(RetrofitError error) {
				Utils.showToast(getApplicationContext(), R.string.get_data_error);
			}
		});
	}
	
	/**
	 * Drops trailing zeros after a decimal point but keeps one digit after it: "12.500" becomes
	 * "12.5", and "10.00" becomes "10." and then "10.0". A string with no dot, or one that starts
	 * with a dot, comes back unchanged.
	 */
	private String subZero(String s) {
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", ".0");
		}
		return s;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==10 && resultCode==Activity.RESULT_OK) {
			//UI: recharge successfully
			getCoins();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
