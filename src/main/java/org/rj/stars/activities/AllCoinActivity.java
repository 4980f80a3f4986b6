/*
 * Shows the user's total coins from the invitations endpoint on a page with the action bar hidden,
 * with a share button that shares the signed-in user's profile and a back button that closes the
 * page. initView creates the account service before initCoin uses it, and initializes the share
 * library before any share can start.
 */
package org.rj.stars.activities;

import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import java.text.NumberFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.AccountService;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.ShareUtils;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_allcoin)
public class AllCoinActivity extends BaseActivity {

    @ViewById(R.id.rl_allcoin_bg)
    RelativeLayout rlBg;

    @ViewById(R.id.btn_allcoin_share)
    Button share;

    @ViewById(R.id.tv_coin)
    TextView tvCoin;

    private AccountService mService;

    @AfterViews
    void initView() {
        mService = StarApplication.mRestAdapter.create(AccountService.class);
        setCurrentModuleId("38");
        getActionBar().hide();
        initBg();
        initCoin();

        ShareSDK.initSDK(this);
    }

    @Click(R.id.btn_back)
    void backClick() {
        finish();
    }

    @Click(R.id.btn_allcoin_share)
    void shareClick() {
        AnalyticsAgent.singleClick("38.1");
        UserBean self = SessionManager.getmInstance(this).getUser();
        ShareUtils.showUser(this, self, self.getId());
    }

    void initCoin() {
        // Only the total is used, so a first page of ten invitations is requested; on failure the
        // count shows 0 and the error is logged.
        mService.getInvited(0, 10, new Callback<AccountService.InvitedHolder>() {
            @Override
            public void success(AccountService.InvitedHolder invitedHolder, Response response) {
                // The locale's number format adds grouping, e.g. 12345 shows as 12,345 in an
                // English locale.
                NumberFormat numberFormat = NumberFormat.getInstance();
                tvCoin.setText(numberFormat.format(invitedHolder.getTotalCoins()));
            }

            @Override
            public void failure(RetrofitError error) {
                tvCoin.setText("0");
                Log.e("AllCoinActivity", "initCoin failed!!!", error);
            }
        });
    }

    private void initBg() {
        // Integer division comes first: a width of 1080 gives 1080 / 32 = 33, then 33 * 17 = 561
        // pixels, keeping roughly a 32:17 ratio.
        rlBg.getLayoutParams().height = Utils.getDefaultWidth(this) / 32 * 17;
        share.setBackgroundResource(R.drawable.all_btn_bg);
    }

}
