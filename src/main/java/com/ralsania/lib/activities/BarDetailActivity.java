/*
 * Shows one enrollment, chosen by the "enrollId" intent extra, and lets the viewer pay for it in
 * coins or share the recipient's profile. initData runs once the views are bound and starts two
 * independent requests, one for account coin data and one for the enrollment detail, each answered
 * through a callback object. The update methods read the enroll, isOwner, isPaid, coins and
 * balance fields, so they must run only after those fields hold loaded data. updatePayButton,
 * updateVerifyView and updateBottomBar turn that shared state into the pay button, tip text and
 * bottom bar. onPayClick leads to payEnroll, and showSharePopup feeds clicks to onClick.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.ActivityEnroll;
import com.ralsania.lib.beans.analytics.ActivityInfo;
import com.ralsania.lib.services.AccountService;
import com.ralsania.lib.services.BarService;
import com.ralsania.lib.ui.ConfirmDialog;
import com.ralsania.lib.ui.FilterPopupWindow2;
import com.ralsania.lib.ui.LoadingDialog;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.ShareUtils;
import com.ralsania.lib.utils.UserSession;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_bar_status")
public class BarDetailActivity extends BaseActivity implements View.OnClickListener{
    @ViewById(resName = "tv_bar_title")
    TextView titleText;

    @ViewById(resName = "tv_bar_expiry_date")
    TextView expiryText;

    @ViewById(resName = "tv_bar_location")
    TextView locationText;

    @ViewById(resName = "tv_bar_organizer")
    TextView organizerText;

    @ViewById(resName = "tv_bar_content")
    TextView contentText;

    @ViewById(resName = "btn_pay")
    Button payButton;

    @ViewById(resName = "tv_bar_tip")
    TextView tipText;

    @ViewById(resName = "rl_bottom_bar")
    View bottomBar;

    @ViewById(resName = "user_avatar")
    UserAvatarView userAvatar;

    @ViewById(resName = "tv_username")
    TextView usernameText;

    @ViewById(resName = "tv_bottom_tip")
    TextView bottomTipText;

    @ViewById(resName = "btn_contact")
    Button contactButton;

    @ViewById(resName = "ll_bar_info")
    ScrollView scrollView;

    TextView actionBarTitle;

    /**
     * When true together with isPaid, the pay button shows the redemption code and the bottom bar
     * shows who paid.
     */
    boolean isOwner = false;

    /**
     * While false, the pay button stays enabled (unless expired) and the bottom bar is hidden.
     */
    boolean isPaid = false;

    private int userId;

    private LoadingDialog loadingDialog;

    /**
     * Compared with coins in onPayClick; coins is the amount quoted in the confirm message.
     */
    float balance;
    int coins;
    /**
     * Read from the intent in loadEnrollDetail and reused by payEnroll, so the payment targets the
     * same enrollment that was loaded.
     */
    int enrollId;

    private BarService barService;
    ActivityInfo activityInfo;
    ActivityEnroll enroll;

    SimpleDateFormat dateFormat;

    private FilterPopupWindow2 sharePopup;

    private int shareChannel = 1;
    private ImageView wechatIcon;
    private ImageView friendIcon;
    private ImageView weiboIcon;
    private Button cancelButton;

    /**
     * Needs the injected views, because adjustInfoHeight and the later update methods touch them.
     * Neither request waits for the other, so code handling one response can't assume the other's
     * data has arrived.
     */
    @AfterViews
    void initData(){
        setPageTag("50");
        barService = StarApplication.newApiAdapter.create(BarService.class);
        userId = UserSession.getInstance(this).getUserId();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        loadAccountCoins();
        setupActionBar();
        adjustInfoHeight();
        loadEnrollDetail();
    }

    private void loadEnrollDetail(){
        // The dialog is shown before the request so it covers the wait; hideLoading is the
        // matching call.
        showLoading();
        // A missing extra yields 0, and that value is still sent to getEnrollResult.
        enrollId = getIntent().getIntExtra("enrollId", 0);
        barService.getEnrollResult(enrollId, new EnrollResultCallback(this, this));
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the default title and home area are replaced by the
        // custom view set next.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_bar_detail);
        View actionBarView = actionBar.getCustomView();
        // Kept in a field so a title can be set once the enrollment data is known.
        actionBarTitle = (TextView) actionBarView.findViewById(R.id.tv_title);
        View back = actionBarView.findViewById(R.id.iv_back);
        back.setOnClickListener(new ActionBarBackListener(this));
        View shareBtn = actionBarView.findViewById(R.id.iv_share);
        shareBtn.setOnClickListener(new ActionBarShareListener(this));
    }

    private void adjustInfoHeight(){
        int screenWidth = ScreenUtils.getScreenWidth(this);

        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        // Integer division runs before the multiply. For example, with a width of 1080 and
        // dp2px(15) returning 45: (1080 - 90) / 23 = 43, then 43 * 25 = 1075.
        layoutParams.height = (screenWidth - ScreenUtils.dp2px(this, 15) * 2) / 23 * 25;
        scrollView.setLayoutParams(layoutParams);
    }

    public void loadAccountCoins(){
        AccountService accountService = StarApplication.apiAdapter.create(AccountService.class);
        // Uses apiAdapter, not the newApiAdapter that creates BarService, and hands the service to
        // its callback.
        accountService.getAccountCoins(new AccountCoinsCallback(this, accountService));
    }

    /**
     * Expired wins over paid: an expired, already-paid enrollment shows the expired label. Only
     * unexpired and unpaid leaves the button enabled.
     */
    private void updatePayButton(boolean expired) {
        if (expired) {
            payButton.setEnabled(false);
            payButton.setText("已过期");
        } else {
            if (isPaid) {
                payButton.setEnabled(false);
                payButton.setText("已支付");
            } else {
                payButton.setEnabled(true);
                payButton.setText("支付");
            }
        }
    }

    /**
     * Requires enroll to be non-null whenever isOwner and isPaid are both true. If run after
     * updatePayButton, it replaces that label with the code and swaps the button background.
     */
    final void updateVerifyView() {
        if (isOwner && isPaid) {
            payButton.setEnabled(false);
            payButton.setBackgroundResource(R.drawable.shape_bar_verification);
            payButton.setText(enroll.getCode());
            tipText.setText("凭兑换码可到活动地点兑换活动套餐\n活动最终解析权归举办方所有");
        } else {
            tipText.setText("用户为星模代付之后,该星模将获得本套餐");
        }

    }

    @Click(resName = "btn_pay")
    void onPayClick(){
        Analytics.eventTracker.onEvent("50.1");
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("提示");
        dialog.setTitleColor(getResources().getColor(R.color.content_master_color));
        // An int is compared with a float. With coins 50 and balance 30.0, confirming leads to
        // recharge. With equal values the pay path is taken.
        if(coins > balance){
            dialog.setMessageText("您的余额不足,请先充值");
            dialog.setOnConfirmListener(new RechargeClickListener(this));
        }else{
            dialog.setMessageText("确定为该星模支付" + coins + "星币");
            dialog.setOnConfirmListener(new PayClickListener(this));
        }
        dialog.show();
    }

    /**
     * The callback receives this activity twice, as context and as the receiver of the result.
     */
    final void payEnroll(){
        barService.pay(enrollId, new BarPayCallback(this, this));
    }

    /**
     * Four outcomes: hidden when unpaid, hidden when the viewer paid for themselves, payer shown
     * to the owner, recipient shown to the payer. In any other paid case the visibility is left as
     * it was.
     */
    final void updateBottomBar(){
        if(!isPaid){
            bottomBar.setVisibility(View.GONE);
        }else{
            // Covers a user paying for their own enrollment, where thanking or telling oneself
            // makes no sense.
            if(userId == enroll.getFromUserId() && enroll.getFromUserId().equals(enroll.getToUserId())){
                bottomBar.setVisibility(View.GONE);
            }else{
                if(isOwner){
                    bottomBar.setVisibility(View.VISIBLE);
                    userAvatar.setAvatar(enroll.getFromUserAvatar(), "U");
                    usernameText.setText(enroll.getFromUserName());
                    bottomTipText.setText("已为你支付本次活动套餐");
                    contactButton.setText("谢谢TA");
                    contactButton.setOnClickListener(new ThanksClickListener(this));
                }else if(enroll.getFromUserId() == userId){
                    bottomBar.setVisibility(View.VISIBLE);
                    userAvatar.setAvatar(enroll.getToUserAvatar(), "E");
                    usernameText.setText(enroll.getToUserName());
                    bottomTipText.setText("已获得本次活动套餐");
                    contactButton.setText("告诉TA");
                    contactButton.setOnClickListener(new TellClickListener(this));
                }
            }
        }
    }

    /**
     * A new popup and content view are built on every call. The activity itself is the click
     * listener, so all popup buttons land in onClick.
     */
    final void showSharePopup(){
        shareChannel = 1;
        View parentView = getWindow().getDecorView().findViewById(android.R.id.content);
        sharePopup = new FilterPopupWindow2(this, R.style.popup_for_bar_share_anim, 0);
        final View pcontentView = View.inflate(this, R.layout.menu_bar_pay_share, null);
        pcontentView.findViewById(R.id.check_blacklist).setOnClickListener(this);
        wechatIcon = (ImageView) pcontentView.findViewById(R.id.iv_wechat);
        wechatIcon.setOnClickListener(this);
        friendIcon = (ImageView) pcontentView.findViewById(R.id.iv_friend);
        friendIcon.setOnClickListener(this);
        weiboIcon = (ImageView) pcontentView.findViewById(R.id.iv_weibo);
        weiboIcon.setOnClickListener(this);
        cancelButton = (Button) pcontentView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        sharePopup.setContentView(pcontentView);

        Rect outRect = new Rect();
        parentView.getGlobalVisibleRect(outRect);
        // The popup is anchored to the bottom centre of the content view.
        sharePopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Every share button needs the enrollment's recipient data. Every view using this listener
        // is created in showSharePopup, so sharePopup is set whenever this runs.
        if (enroll == null) {
            sharePopup.dismiss();
            return;
        }
        int id = v.getId();
        // The three share buttons pass the recipient's name, avatar and id and differ only in the
        // channel string given to ShareUtils.
        if(id == R.id.iv_wechat){//分享微信
            ShareUtils.shareUserInfo(this, enroll.getToUserName(), enroll.getToUserAvatar(),
                    enroll.getToUserId(), "WeChat");
            sharePopup.dismiss();
        }else if(id == R.id.iv_friend){//分享朋友圈
            ShareUtils.shareUserInfo(this, enroll.getToUserName(), enroll.getToUserAvatar(),
                    enroll.getToUserId(), "WechatMoments");
            sharePopup.dismiss();
        }else if(id == R.id.iv_weibo){//分享微博
            ShareUtils.shareUserInfo(this, enroll.getToUserName(), enroll.getToUserAvatar(),
                    enroll.getToUserId(), "Weibo");
            sharePopup.dismiss();
        }else if(id == R.id.btn_cancel){
            sharePopup.dismiss();
        }else if(id == R.id.check_blacklist){
            sharePopup.dismiss();
        }
    }

    /**
     * One dialog is reused across calls; prepare runs before each show.
     */
    final void showLoading(){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.prepare();
        loadingDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    final void hideLoading(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
