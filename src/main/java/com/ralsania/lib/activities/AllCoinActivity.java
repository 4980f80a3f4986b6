/*
 * A full-screen coin screen. It hides the action bar, sizes its header from the screen width,
 * requests invited users and offers a share button. init runs after the views are bound. It
 * creates accountService first, because loadInvited uses it, and initialises ShareSDK last.
 */
package com.ralsania.lib.activities;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.services.AccountService;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.ShareHelper;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.EventTracker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_allcoin")
public class AllCoinActivity extends BaseActivity {

    @ViewById(resName = "tv_coin")
    TextView coinText;
    @ViewById(resName = "btn_allcoin_share")
    Button shareButton;
    @ViewById(resName = "rl_allcoin_bg")
    RelativeLayout backgroundLayout;

    private AccountService accountService;

    @AfterViews
    void init() {
        // The service must exist before loadInvited runs a few lines below.
        accountService = StarApplication.apiAdapter.create(AccountService.class);
        setPageTag("38");
        getActionBar().hide();
        adjustLayout();
        loadInvited();
        ShareSDK.initSDK(this);
    }

    @Click(resName = "iv_back")
    void onBackClicked(){
        finish();
    }

    void loadInvited(){
        // Passes 0 and 10 and hands the asynchronous result to InvitedCallback, which is built
        // with this activity.
        accountService.getInvited(0, 10, new InvitedCallback(this));
    }

    @Click(resName = "btn_allcoin_share")
    void onShareClicked(){
        EventTracker.track("38.1");
        UserBean user = UserSession.from(this).getUser();
        // Shares as the current session user, with that user's id. getId is called on the returned
        // user, so UserSession must hold a user.
        ShareHelper.share(this, user, user.getId());
    }

    private void adjustLayout() {
        // background height is 17/32 of the screen width
        int areaWidth = ScreenUtils.getWidth(this) / 32 * 17;
        // This runs from init during onCreate, before the first layout pass, so changing the
        // existing params in place is enough.
        backgroundLayout.getLayoutParams().height = areaWidth;
        shareButton.setBackgroundResource(R.drawable.all_btn_bg);
    }

}
