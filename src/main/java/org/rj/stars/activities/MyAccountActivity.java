/*
 * Shows the user's coin balance with links to recharge and to the account manager screen. After
 * the views are bound, activityInit sets the module id, requests the balance and builds the action
 * bar. The balance is requested again when PrepaidActivity_, started with request code 10,
 * finishes with RESULT_OK.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.services.AccountService;
import org.rj.stars.services.result.ServiceResult;

@EActivity(R.layout.activity_my_account)
public class MyAccountActivity extends BaseActivity {

    @ViewById(R.id.tv_coin_num)
    TextView tvCoinNum;

    @AfterViews
    void activityInit() {
        init();
        initActionBar();
    }

    private void init() {
        setCurrentModuleId("20");
        getCoins();
    }

    public void getCoins() {
        // This uses mRestAdapterNew and a ServiceResult callback bound to this activity. success
        // calls the base handler first and then shows the coin count as plain digits.
        AccountService service = StarApplication.mRestAdapterNew.create(AccountService.class);
        service.getBalanceCoins(new ServiceResult<AccountService.BalanceCoin>(this) {
            @Override
            public void success(AccountService.BalanceCoin balanceCoin) {
                super.success(balanceCoin);
                long coin = balanceCoin.coin;
                tvCoinNum.setText("" + coin);
            }
        });
    }

    @Click(R.id.tv_recharge)
    void rechargeClick() {
        // Request code 10 is matched in onActivityResult, which refreshes the balance after a
        // successful recharge.
        startActivityForResult(new Intent(this, PrepaidActivity_.class), 10);
    }

    @Click(R.id.tv_account_manager)
    void accountManagerClick() {
        startActivity(new Intent(this, ManagerActivity_.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, including a cancelled recharge, is passed to the base class.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            //UI: recharge successfully
            getCoins();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);
        View customView = actionBar.getCustomView();
        ((TextView) customView.findViewById(R.id.tv_title)).setText("我的账户");

        View more = customView.findViewById(R.id.iv_more);
        // INVISIBLE rather than GONE keeps the icon's space, so the custom bar keeps its layout
        // while the button is hidden.
        more.setVisibility(View.INVISIBLE);
        //返回
        View backBtn = customView.findViewById(R.id.layout_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
