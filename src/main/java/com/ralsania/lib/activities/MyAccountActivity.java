/*
 * Shows the user's coin balance with entries for recharging and for account management. init loads
 * the balance through AccountService, registers a LocalBroadcastManager receiver for one action
 * string, then sets up the action bar. onDestroy unregisters that receiver. The balance is fetched
 * again when request code 10 returns RESULT_OK.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.services.AccountService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import android.support.v4.content.LocalBroadcastManager;

@EActivity(resName = "activity_my_account")
public class MyAccountActivity extends BaseActivity {
    @ViewById(resName = "tv_coin_num")
    TextView coinNumView;
    //广播接收监听充值
    public LocalBroadcastManager broadcastManager;
    /**
     * Created in initBalanceReceiver and unregistered in onDestroy.
     */
    public BroadcastReceiver balanceReceiver;
    String logTag = "MyAccountActivity";

    @AfterViews
    void init() {
        //获取Coin的剩余量并注册广播接收
        initBalanceReceiver();
        setupActionBar();
    }


    //广播接收设置
    private void initBalanceReceiver() {
        setPageTag("20");
        loadBalance();
        //定义广播接收对象
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        balanceReceiver = new BalanceReceiver(this);
        //设置广播接收器可以接收的广播(intent)
        broadcastManager.registerReceiver(balanceReceiver, new IntentFilter("com.tencent.ysdkdemo"));
    }

    public void loadBalance() {
        // Builds a new service client on every call and passes this activity to BalanceCallback
        // for the result.
        AccountService accountService = StarApplication.newApiAdapter.create(AccountService.class);
        accountService.getBalanceCoins(new BalanceCallback(this,this));
    }

    @Click(resName = "tv_recharge")
    void onRechargeClick() {
        //Coin充值
        StarApplication app = StarApplication.getInstance();
        // The recharge flow is handed to the application's session manager, with this activity as
        // its host.
        app.getSessionManager().recharge(this);
    }

    @Click(resName = "tv_account_manager")
    void onAccountManagerClick() {
        Intent iToInfoManager = new Intent(this,ManagerActivity_.class);
        this.startActivity(iToInfoManager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result goes to super. A matched 10 with RESULT_OK does not.
        if(requestCode == 10&&resultCode == RESULT_OK){
            //刷新Coin数量
            loadBalance();
        }else {
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    protected void setupActionBar(){
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(actionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);
        View customView = actionBar.getCustomView();
        ((TextView)(customView.findViewById(R.id.tv_title))).setText("我的账户");
        // INVISIBLE hides the menu icon but keeps its space in the bar.
        customView.findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        customView.findViewById(R.id.layout_back).setOnClickListener(new AccountBackClickListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where init never ran, which leaves nothing registered to
        // remove.
        if(null != broadcastManager) {
            broadcastManager.unregisterReceiver(balanceReceiver);
        }
    }
}
