/*
 * Runs the recharge screen: it shows the signed-in account and its coin balance, fetches the
 * recharge options from the server, lays them out two per row as radio buttons and, on confirm,
 * creates an order for the chosen amount and payment channel. Order creation runs through
 * PaymentTask, which keeps the shared PrepaidDialog in step with the request and, once a non-empty
 * charge string arrives, starts the payment screen for a result. onActivityResult maps that
 * screen's answer to toasts, an analytics outcome code and a balance refresh. The amount and
 * channel picked in startPay are held in appRecharge until that result arrives.
 */
package org.rj.stars.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;

import com.avoscloud.leanchatlib.activity.ChatRoomActivity;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.analytics.AppRecharge;
import org.rj.stars.services.AccountService;
import org.rj.stars.services.PrepaidService;
import org.rj.stars.ui.MyRadioGroup;
import org.rj.stars.ui.PrepaidDialog;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.NetworkManager;
import org.rj.stars.utils.RedDotUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 充值界面
 */
@EActivity(R.layout.prepaid_layout)
public class PrepaidActivity extends BaseActivity {
    /**
     * Channel identifiers sent as-is to createOrder; the one used is picked by whichever payment
     * radio is checked.
     */
    private static final String CHANNEL_WECHAT = "wx", CHANNEL_ALIPAY = "alipay", CHANNEL_UNION = "upacp";
    /**
     * Matched in onActivityResult so that only results from the payment screen started in
     * startPay(String) are handled.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;

    @ViewById(R.id.tv_user_account)
    TextView accountView;
    @ViewById(R.id.tv_user_balance)
    TextView balanceView;
    @ViewById(R.id.rg_prepaid)
    MyRadioGroup radioGroup;
    @ViewById(R.id.rg_prepaid_way)
    MyRadioGroup radioGroupWay;  //支付方式的RadioButton

    @ViewById(R.id.radio_alipay)
    RadioButton alipayRadio;
    @ViewById(R.id.radio_wechat)
    RadioButton wechatRadio;
    @ViewById(R.id.radio_unionPay)
    RadioButton unionRadio;
    @ViewById(R.id.btn_confirm_pay)
    Button btnConfirm;
    private List<RadioButton> radioButtons;

    private PrepaidDialog prepaidDialog;

    private final int MAX_AMOUNT = 2000;

    // 软件分析
    private AppRecharge appRecharge = new AppRecharge();

    /**
     * Runs once the annotated views are bound, so every view field is usable here; balance and
     * options load asynchronously and fill the screen when their callbacks return.
     */
    @AfterViews
    void init() {
        setCurrentModuleId("21");

        SessionManager session = SessionManager.getmInstance(this);
        accountView.setText(session.getAcc()); //显示用户名

        getCoins(); //显示余额

        getInpour(); //获取充值额
        //监听-设置被选中的radio
        radioGroup.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MyRadioGroup group, int checkedId) {
                // Records the newly checked id on the group itself; startPay later reads the
                // selection back with getCheckedRadioButtonId.
                radioGroup.setCheckedId(checkedId);
            }
        });
    }

    //余额
    public void getCoins() {
        // Asynchronous request; only the balance text is updated on success, and a failure leaves
        // the old text and shows a toast.
        AccountService service = StarApplication.mRestAdapter.create(AccountService.class);
        service.getAccountCoins(new Callback<AccountService.CoinResult>() {
            @Override
            public void success(AccountService.CoinResult coinResult, Response response) {
                balanceView.setText(getString(R.string.gift_value, coinResult.coin));
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showToast(getApplicationContext(), R.string.get_data_error);
            }
        });
    }

    /**
     * Counts failed option fetches across the retries in getInpour.
     */
    private int retryTimes = 0;

    //获取可充值额
    public void getInpour() {
        // Requests the option list and, on failure, calls itself again until the retry limit in
        // the failure branch is hit.
        PrepaidService service = StarApplication.mRestAdapter.create(PrepaidService.class);
        service.getInpour(new Callback<List<PrepaidService.Inpour>>() {
            @Override
            public void success(List<PrepaidService.Inpour> inpours, Response response) {
                initInpours(inpours);
            }

            @Override
            public void failure(RetrofitError error) {
                // Three attempts in total: failures at counts 0 and 1 bump the count and retry,
                // and the failure at count 2 shows the error toast.
                if (retryTimes > 1) {
                    Utils.showToast(getApplicationContext(), R.string.get_inpour_faield);
                } else {
                    retryTimes++;
                    getInpour();
                }
            }
        });
    }

    /**
     * Wraps the layout work so that any exception while building the options closes the screen
     * instead of leaving it half built.
     */
    private void initInpours(List<PrepaidService.Inpour> inpours) {
        try {
            initRadioButton(inpours);
        } catch (Exception e) {
            Utils.showToast("初始化失败，呜呜呜~~~");
            finish();
        }
    }

    /**
     * An empty or null list closes the screen, since there is nothing to pay for; otherwise the
     * group is rebuilt from scratch.
     */
    private void initRadioButton(List<PrepaidService.Inpour> inpours) {
        if (inpours == null || inpours.size() <= 0) {
            Utils.showToast(getApplicationContext(), R.string.get_inpour_faield);
            finish();
        } else {
            //移除所有子view
            radioGroup.removeAllViews();

            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-1, -2);
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setGroupingUsed(false);

            int spaceWidth = Utils.dpToPx(this, 20);
            int prepaid_layout_padding = (int) getResources().getDimension(R.dimen.prepaid_layout_padding);
            // Each button gets half the row width left after both side paddings and the gap; for a
            // width of 1080 px, padding 30 px and gap 60 px that is (1080 - 60 - 60) / 2 - 1 = 479
            // px.
            int width = (Utils.getDefaultWidth(this) - prepaid_layout_padding * 2 - spaceWidth) / 2 - 1;
            ViewGroup.MarginLayoutParams spaceLayoutParams = new ViewGroup.MarginLayoutParams(spaceWidth, -2);

            // 每行放两个充值选项
            for (int i = 0; i < inpours.size(); i++) {

                // Each pass builds one row and consumes two list entries, because the index is
                // also advanced inside the body; with five entries the rows hold 0 and 1, 2 and 3,
                // then 4 and a blank slot.
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setPadding(0, Utils.dpToPx(getApplicationContext(), 15), 0, 0);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                RadioButton radio1 = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_for_prepaid_activity, null);
                radio1.setText(getString(R.string.prepaid_money, numberFormat.format(inpours.get(i).getRmb()), numberFormat.format(inpours.get(i).getStar_coin())));
                // The tag stores the price without grouping separators, so 1000 is kept as "1000"
                // rather than "1,000" and startPay can parse it with Float.valueOf.
                radio1.setTag(numberFormat.format(inpours.get(i).getRmb()));
                // The view id equals the list index, which lets startPay find the checked button
                // with findViewById.
                radio1.setId(i);
                linearLayout.addView(radio1);
                radio1.getLayoutParams().width = width;

                // The first option starts selected, so confirming without touching the list still
                // has an amount.
                if (i == 0) {
                    radio1.setChecked(true);
                    radioGroup.setCheckedId(0);
                }

                //中间
                i++;
                // The index now points at the entry for the right-hand button of this row.
                Space space = new Space(getApplicationContext());
                space.setLayoutParams(spaceLayoutParams);
                linearLayout.addView(space);

                //第二个
                RadioButton radio2 = (RadioButton) LayoutInflater.from(this).inflate(R.layout.radio_button_for_prepaid_activity, null);
                // With an odd count the last row's right button has no entry; it stays invisible,
                // keeping the left button at half width, and has no tag.
                if (i >= inpours.size()) {
                    radio2.setVisibility(View.INVISIBLE);
                } else {
                    radio2.setText(getString(R.string.prepaid_money, numberFormat.format(inpours.get(i).getRmb()), numberFormat.format(inpours.get(i).getStar_coin())));
                    radio2.setTag(numberFormat.format(inpours.get(i).getRmb()));
                    radio2.setId(i);
                }

                linearLayout.addView(radio2);
                radio2.getLayoutParams().width = width;

                radioGroup.addView(linearLayout);
            }

            // The confirm button is enabled here, once the options are built.
            btnConfirm.setEnabled(true);
        }
    }

    /**
     * Reads the amount from the checked button's tag and starts one PaymentTask for the checked
     * payment channel.
     */
    @Click(R.id.btn_confirm_pay)
    void startPay() {
        int checkedID = radioGroup.getCheckedRadioButtonId();
        RadioButton radioButton = (RadioButton) findViewById(checkedID);
        // A button without a tag, such as the invisible placeholder, starts no payment.
        if (radioButton.getTag() != null) {
            float prepaidAmount = Float.valueOf(radioButton.getTag().toString());

            LogUtil.d("prepay", "prepay amount:" + prepaidAmount);

            // 充值金额
            appRecharge.setAmount(prepaidAmount);
            // Only one channel branch runs; if no payment radio is checked, the amount is still
            // stored in appRecharge but no order is created.
            if (alipayRadio.isChecked()) {
                new PaymentTask().execute(new PaymentRequest(CHANNEL_ALIPAY, prepaidAmount));

                // 充值方式：支付宝
                appRecharge.setRechargeChannel("0");
            } else if (wechatRadio.isChecked()) {
                new PaymentTask().execute(new PaymentRequest(CHANNEL_WECHAT, prepaidAmount));

                // 充值方式：微信
                appRecharge.setRechargeChannel("1");
            } else if (unionRadio.isChecked()) {
                new PaymentTask().execute(new PaymentRequest(CHANNEL_UNION, prepaidAmount));

                // 充值方式：银联
                appRecharge.setRechargeChannel("2");
            }
        }
    }

    // 支付界面客服
    @Click(R.id.kefu_layout)
    void server() {
        // Clears the unread counter under this key before opening the chat room with the member id
        // from NetworkManager.
        RedDotUtil.clearCount(this, "new_esq");

        Intent intent = new Intent(this, ChatRoomActivity.class);
        intent.putExtra(Constant.MEMBER_ID, NetworkManager.ESQ_CLIENTID);
        startActivity(intent);
    }

    /**
     * Carries the channel identifier and amount from startPay into PaymentTask.
     */
    class PaymentRequest {
        String channel;
        float amount;

        public PaymentRequest(String channel, float amount) {
            this.channel = channel;
            this.amount = amount;
        }
    }

    /**
     * Shows the dialog, sends the order request, and either starts the payment screen with the
     * returned charge or switches the dialog to its failed state.
     */
    class PaymentTask extends AsyncTask<PaymentRequest, Void, Void> {

        @Override
        protected void onPreExecute() {
            // One dialog is created lazily and reused by every later task, so its state is reset
            // to creating before each show.
            if (prepaidDialog == null)
                prepaidDialog = new PrepaidDialog(PrepaidActivity.this);
            prepaidDialog.showCreating();
            prepaidDialog.show();
        }

        @Override
        protected Void doInBackground(final PaymentRequest... pr) {
            // Only the first request passed to execute is used.
            final PaymentRequest paymentRequest = pr[0];
            //点击支付按钮后，发起创建订单请求
            final PrepaidService service = StarApplication.mRestAdapter.create(PrepaidService.class);
            // The request is asynchronous, so doInBackground returns at once and the outcome is
            // handled in this callback.
            service.createOrder(paymentRequest.channel, paymentRequest.amount, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // Once the user has cancelled the dialog, a late response is ignored and no
                    // payment screen starts.
                    if (!prepaidDialog.isCanceled()) {
                        //如果reponse字段为null，则充值创建失败
                        if (response.getBody() == null) {
                            LogUtil.d("prepaid", "failed no response");
                            showCreateFailed();
                        } else {
                            try {
                                // The whole response body is read as the charge string; an empty
                                // body counts as a failed order, the same as a null body or a read
                                // error.
                                String charge = Utils.convertStreamToString(response.getBody().in());
                                if (!TextUtils.isEmpty(charge)) {
                                    //如果reponse字段不为null，则充值创建成功，且启动充值(startPay)
                                    if (prepaidDialog.isShowing()) {
                                        prepaidDialog.showCreateSuccess();
                                    }
                                    // The payment screen starts even if the dialog is no longer
                                    // showing; only the success state update depends on that.
                                    startPay(charge);
                                } else {
                                    LogUtil.d("prepaid", "failed charge is null");
                                    showCreateFailed();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                showCreateFailed();
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (!prepaidDialog.isCanceled()) {
                        showCreateFailed();
                        LogUtil.d("prepaid", "create order failed:" + error.getMessage());
                    }
                }
            });
            return null;
        }

        /**
         * Always shows the toast, but updates the dialog only while it is visible.
         */
        private void showCreateFailed() {
            Utils.showToast(getApplicationContext(), R.string.prepaid_create_order_failed);
            if (prepaidDialog.isShowing()) {
                prepaidDialog.showCreateFailed();
            }
        }

        /**
         * Dismisses the dialog and hands the charge string to the payment screen under the extra
         * key that screen reads.
         */
        private void startPay(String charge) {
            prepaidDialog.dismiss();
            Intent intent = new Intent();
            String packageName = getPackageName();
            // The target is named by this app's package plus a fixed class suffix, so it resolves
            // only if that activity exists inside the app.
            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
            intent.setComponent(componentName);
            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
        }
    }

    /**
     * Only results for REQUEST_CODE_PAYMENT are handled; anything else is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                // The payment screen reports its outcome as one of four strings, and each maps to
                // a toast and an analytics outcome code of 1, 2 or 3, except "invalid", which logs
                // no code.
                String result = data.getExtras().getString("pay_result");
                switch (result) {
                    case "success":
                        Utils.showToast(getApplicationContext(), R.string.prepaid_success);
                        AnalyticsAgent.recharge(appRecharge, 1);
                        getCoins();
                        // Tells the activity that opened this screen that a recharge succeeded,
                        // after the balance refresh has been requested.
                        setResult(RESULT_OK);
                        break;
                    case "fail":
                        Utils.showToast(getApplicationContext(), R.string.prepaid_failed);
                        AnalyticsAgent.recharge(appRecharge, 2);
                        break;
                    case "cancel":
                        Utils.showToast(getApplicationContext(), R.string.prepaid_canceled);
                        AnalyticsAgent.recharge(appRecharge, 3);
                        break;
                    case "invalid":
                        Utils.showToast(getApplicationContext(), R.string.prepaid_not_support);
                        // For the second and third channels, opens an app store listing for the
                        // app that channel needs, through a chooser; the first channel gets only
                        // the toast.
                        String packagName = null;
                        if (wechatRadio.isChecked()) {
                            packagName = "com.tencent.mm";
                        } else if (unionRadio.isChecked()) {
                            packagName = "com.unionpay.uppay";
                        }
                        if (packagName != null) {
                            String mAddress = "market://details?id=" + packagName;
                            Intent marketIntent = new Intent("android.intent.action.VIEW");
                            marketIntent.setData(Uri.parse(mAddress));
                            Intent chooseIntent = Intent.createChooser(marketIntent, getString(R.string.prepaid_choose_title));
                            startActivity(chooseIntent);
                        }
                        break;
                }
            } else if (resultCode == RESULT_CANCELED) {

                // Backing out of the payment screen is reported with the same toast as an explicit
                // "cancel" result, but no analytics event is sent.
                Utils.showToast(getApplicationContext(), R.string.prepaid_canceled);
            }
        }
    }


}
