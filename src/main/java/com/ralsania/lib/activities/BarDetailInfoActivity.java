/*
 * Shows one bar event, selected by the "BarBeanId" intent extra: its picture, organizer, time
 * range, address and text, a paged list of enrollments, and a sign-up button whose look follows
 * the status field. A pull on the refresh layout either reloads the event info or fetches the next
 * enrollment page, using the last loaded enrollment id as the cursor. Signing up opens a popup
 * where at most one share channel can be toggled on. Confirming it shares the session user through
 * that channel and sends the apply request with the location cached at start-up. Network results
 * arrive through callback objects that receive this activity.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.OnItemSelectListener;
import com.ralsania.lib.beans.ActivityEnroll;
import com.ralsania.lib.beans.BarBean;
import com.ralsania.lib.beans.BarDetailInfoBean;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserType;
import com.ralsania.lib.compents.LocationHelper;
import com.ralsania.lib.services.BarService;
import com.ralsania.lib.ui.ConfirmDialog;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.FilterPopupWindow2;
import com.ralsania.lib.ui.MyListView;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.ShareUtils;
import com.ralsania.lib.utils.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 活动详情
 */
@EActivity(resName = "activity_bar_detail")
public class BarDetailInfoActivity extends BaseActivity implements View.OnClickListener,
                                                                AdapterView.OnItemClickListener,
                                                                com.orangegangsters.github.swipyrefreshlayout.library.v,
                                                                OnItemSelectListener {
    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;

    @ViewById(resName = "fl_pic")
    FrameLayout picContainer;

    @ViewById(resName = "layout_content")
    ViewGroup contentLayout;

    @ViewById(resName = "vp_focus")
    ImageView focusImage;

    @ViewById(resName = "tv_bar_company")
    TextView companyText;

    @ViewById(resName = "tv_bar_times")
    TextView timesText;

    @ViewById(resName = "tv_bar_address")
    TextView addressText;

    @ViewById(resName = "tv_bar_content")
    TextView contentText;

    @ViewById(resName = "rank_list_View")
    MyListView rankList;

    @ViewById(resName = "iv_bg")
    ImageView bgImage;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    @ViewById(resName = "scroll")
    ScrollView scrollView;

    @ViewById(resName = "lly_enroll")
    LinearLayout enrollLayout;

    @ViewById(resName = "lly_sign_up")
    LinearLayout signUpLayout;

    /**
     * Kept in load order; the id of the last element is the cursor for the next page.
     */
    public ArrayList<ActivityEnroll> enrolls;

    EnrollListAdapter enrollAdapter;

    private TextView actionBarTitle;

    private BarService barService;

    ImageView actionBarBg;

    private SimpleDateFormat dateFormat;

    BarBean bar;

    private int barId;

    int userId;

    private UserBean user;

    /**
     * Set to true when a top pull triggers a reload.
     */
    boolean refreshFromTop = true;

    private boolean isAdminUser;

    private Context activityContext;

    BarDetailInfoBean barDetail;

    private FilterPopupWindow2 signUpPopup;

    private ImageView wechatIcon;

    private ImageView friendIcon;

    private ImageView weiboIcon;

    private Button signUpButton;

    /**
     * Starts at -1, which updateApplyButton ignores, so the apply area keeps its layout state
     * until a real status is set.
     */
    int status = -1;

    @ViewById(resName = "tv_bar_apply")
    TextView applyText;

    @ViewById(resName = "iv_bar_apply")
    ImageView applyIcon;

    @ViewById(resName = "lly_bar_apply")
    LinearLayout applyBarLayout;

    @ViewById(resName = "lly_apply")
    LinearLayout applyLayout;

    /**
     * Not read or written by the methods in this class.
     */
    private int cachedStatus = 0;

    int coins;

    /**
     * 0, 1 and 2 select a channel and -1 means none; shareToChannel maps these to channel names.
     */
    private int shareChannel = 1;

    /**
     * Filled once by updateLocation and sent with the apply request; 0,0 when no location was
     * available.
     */
    private double latitude;
    private double longitude;

    /**
     * bar and enrolls are created before loadBarInfo and paging, so those paths never read a null
     * bar or list before a response arrives.
     */
    @AfterViews
    void initViews(){
        setPageTag("49");
        activityContext = this;
        barService = StarApplication.newApiAdapter.create(BarService.class);
        userId = UserSession.getInstance(this).getUserId();
        barId = getIntent().getIntExtra("BarBeanId", 0);
        user = UserSession.getInstance(this).getUser();
        isAdminUser = UserType.E == user.getType();
        dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        updateLocation();
        bar = new BarBean();
        enrolls = new ArrayList<ActivityEnroll>();
        adjustPicSize();
        initRefreshLayout();
        loadBarInfo();
        // Starts the page at the top after setup, so the nested list's layout does not leave it
        // scrolled down.
        scrollView.smoothScrollTo(0,0);
    }

    private void adjustPicSize(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)focusImage.getLayoutParams();
        // Integer division first: a 1080-wide screen gives 1080 / 16 = 67, then 67 * 9 = 603
        // rather than 607.5. The cast requires focusImage's parent to be a RelativeLayout, or it
        // throws ClassCastException.
        layoutParams.height = ScreenUtils.getScreenWidth(this) / 16 * 9;
        layoutParams.width = ScreenUtils.getScreenWidth(this);
        focusImage.setLayoutParams(layoutParams);
    }

    @Click(resName = "btn_send_text")
    void onSendTextClick(){

    }

    @Click(resName = "iv_announce_review_back")
    void onBackClick(){
        super.finish();
        finish();
    }

    @Override
    public void a(com.orangegangsters.github.swipyrefreshlayout.library.w direction) {
        if (direction == com.orangegangsters.github.swipyrefreshlayout.library.w.TOP) {
            refreshFromTop = true;
            loadBarInfo();
        } else {
            loadMoreEnrolls();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position to an index into enrolls. With one header, a tap on the
        // header gives -1 and is ignored.
        position -= rankList.getHeaderViewsCount();
        if (position >= 0 && position < enrolls.size()) {
            ScreenUtils.log("showPayDetailActivity" + position);
        }
    }

    @Click(resName = "lly_apply")
    void onApplyClick(){
        Analytics.eventTracker.onEvent("49.1");
        showSignUpPopup();
    }

    @Override
    public void onItemSelect(int position) {
    }

    /**
     * Relies on setupActionBar, run from onResume, to have assigned actionBarBg. The two overlays
     * stay visible until iv_close hides them.
     */
    private void showSignUpPopup(){
        bgImage.setVisibility(View.VISIBLE);
        actionBarBg.setVisibility(View.VISIBLE);
        createSignUpPopup();
    }

    private void createSignUpPopup(){
        shareChannel = 1;
        View parentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Fullscreen stays on until the iv_close handler clears it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Built fresh on each call with shareChannel reset to 1; the activity handles all popup
        // clicks in onClick.
        signUpPopup = new FilterPopupWindow2(activityContext, R.style.popup_for_bar_share_anim, 0);
        signUpPopup.setOnDismissListener(new PopupDismissListener(this));
        final View pcontentView = View.inflate(activityContext, R.layout.menu_bar_sign_up, null);
        wechatIcon = (ImageView) pcontentView.findViewById(R.id.iv_wechat);
        wechatIcon.setOnClickListener(this);
        friendIcon = (ImageView) pcontentView.findViewById(R.id.iv_friend);
        friendIcon.setOnClickListener(this);
        weiboIcon = (ImageView) pcontentView.findViewById(R.id.iv_weibo);
        weiboIcon.setOnClickListener(this);
        signUpButton = (Button) pcontentView.findViewById(R.id.btn_sign_up);
        signUpButton.setOnClickListener(this);
        pcontentView.findViewById(R.id.iv_close).setOnClickListener(this);
        signUpPopup.setContentView(pcontentView);

        Rect outRect = new Rect();
        parentView.getGlobalVisibleRect(outRect);
        signUpPopup.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void initRefreshLayout() {
        refreshLayout.a(this);
        refreshLayout.a(com.orangegangsters.github.swipyrefreshlayout.library.w.BOTTOM);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
        rankList.setOnItemClickListener(new EnrollItemClickListener(this));
        enrollAdapter = new EnrollListAdapter(this);
        rankList.setAdapter(enrollAdapter);
        // Keeps the nested list from taking focus away from the scroll view.
        rankList.setFocusable(false);
    }

    private void loadBarInfo(){
        barService.getBarDetailInfo(barId, new BarInfoCallback(this, this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The custom view is inflated again on every resume, so actionBarTitle and actionBarBg are
        // reassigned, and the title is restored from bar.
        setupActionBar();
    }

    final void refreshBarViews(){
        actionBarTitle.setText(bar.getTitle());
        StarApplication.imageLoader.displayImage(bar.getPic(), focusImage, StarApplication.defaultImageOptions);
        companyText.setText(bar.getOrganizer());
        // Start and end are formatted with the second-precision pattern and joined by "-".
        timesText.setText(dateFormat.format(new Date(bar.getStartTimeLong())) + "-" + dateFormat.format(new Date(bar.getEndTimeLong())));
        addressText.setText(bar.getAddress());
        contentText.setText(bar.getContent());
        // Uses whatever status holds at this moment; -1 leaves the apply area untouched.
        updateApplyButton(status);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_close){
            // Undoes what showSignUpPopup and createSignUpPopup set: the fullscreen flag and both
            // overlays.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            bgImage.setVisibility(View.GONE);
            actionBarBg.setVisibility(View.GONE);
            signUpPopup.dismiss();
        }else if(id == R.id.iv_wechat){
            selectShareChannel(0);
        }else if(id == R.id.iv_friend){
            selectShareChannel(1);
        }else if(id == R.id.iv_weibo){
            selectShareChannel(2);
        }else if(id == R.id.btn_sign_up){
            // Order: close the popup, share through the selected channel (skipped when none is
            // selected), then send the apply request with the cached coordinates.
            signUpPopup.dismiss();
            shareToChannel();
            barService.apply(barId, latitude, longitude, new ApplyCallback(this, this));
        }
    }

    /**
     * 分享
     */
    private void shareToChannel(){
        // Any value other than 0, 1 or 2, such as -1 after a deselect, shares nothing.
        boolean select = true;
        String channel = null;
        if(shareChannel == 0){//分享微信
            channel = "WeChat";
        }else if(shareChannel == 1){//分享朋友圈
            channel = "WechatMoments";
        }else if(shareChannel == 2){//分享微博
            channel = "Weibo";
        }else{
            select = false;
        }
        if(select){
            // Shares the session user's own profile, not the event.
            ShareUtils.shareUser(this, user, user.getId(), channel);
        }
    }

    private void selectShareChannel(int channel){
        // Tapping the selected channel clears the choice. Starting from 1, tapping the friend icon
        // gives -1 with all icons plain; tapping the wechat icon instead gives 0.
        if(shareChannel == channel){
            shareChannel = -1;
            resetShareIcons();
        }else{
            updateShareIcons(channel);
        }
    }

    /**
     * Any channel other than 0 or 1 highlights the third icon; selectShareChannel passes only 0, 1
     * or 2.
     */
    private void updateShareIcons(int channel){
        shareChannel = channel;
        if(channel == 0){//分享微信
            wechatIcon.setImageResource(R.drawable.btn_wechat_bar_sel);
            friendIcon.setImageResource(R.drawable.btn_friends_bar);
            weiboIcon.setImageResource(R.drawable.btn_weibo_bar);
        }else if(channel == 1){//分享朋友圈
            wechatIcon.setImageResource(R.drawable.btn_wechat_bar);
            friendIcon.setImageResource(R.drawable.btn_friends_bar_sel);
            weiboIcon.setImageResource(R.drawable.btn_weibo_bar);
        }else {//分享微博
            wechatIcon.setImageResource(R.drawable.btn_wechat_bar);
            friendIcon.setImageResource(R.drawable.btn_friends_bar);
            weiboIcon.setImageResource(R.drawable.btn_weibo_bar_sel);
        }
    }

    //重置图标
    private void resetShareIcons(){
        wechatIcon.setImageResource(R.drawable.btn_wechat_bar);
        friendIcon.setImageResource(R.drawable.btn_friends_bar);
        weiboIcon.setImageResource(R.drawable.btn_weibo_bar);
    }

    public void setupActionBar(){
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_message);
        View actionBarView = actionBar.getCustomView();
        actionBarBg = (ImageView)actionBarView.findViewById(R.id.iv_background);
        actionBarView.findViewById(R.id.menu_people).setVisibility(View.INVISIBLE);
        actionBarTitle = (TextView) actionBarView.findViewById(R.id.sendId);

        if (bar != null) {
            actionBarTitle.setText(bar.getTitle());
        }

        View back = actionBarView.findViewById(R.id.layout_back);
        back.setOnClickListener(new ActionBarLayoutBackListener(this));
    }

    /**
     * 显示支付确认
     */
    private void showPayConfirm(final int id, final boolean isNative){
        // The message quotes the coins field, not a value tied to id. id and isNative go to
        // PayConfirmCallback.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleText("提示");
        dialog.setTitleColor(getResources().getColor(R.color.content_master_color));
        dialog.setMessageText("确定为该星模支付" + coins + "星币");
        dialog.setOnConfirmListener(new PayConfirmCallback(this, id, isNative));
        dialog.show();
    }

    final void updateEnrollListVisibility(){
        // INVISIBLE keeps the list area's space while the sign-up prompt is shown.
        if(enrolls == null || enrolls.size() == 0){
            enrollLayout.setVisibility(View.INVISIBLE);
            signUpLayout.setVisibility(View.VISIBLE);
        }else{
            enrollLayout.setVisibility(View.VISIBLE);
            signUpLayout.setVisibility(View.GONE);
        }
    }

    private void loadMoreEnrolls(){
        loadEnrollPage();
    }

    private void loadEnrollPage(){
        // Cursor paging: with loaded ids [12, 9, 5], the next request passes 5.
        if (enrolls.size() > 0) {
            int lastPayId = enrolls.get(enrolls.size() - 1).getId();
            barService.getBarListEnroll(barId, lastPayId, new EnrollPageCallback(this, this));
        } else {
            // With nothing loaded there is no cursor, so no request is sent and only the spinner
            // is stopped.
            refreshLayout.setRefreshing(false);
        }
    }

    final void reloadEnrolls(){
        // Cursor 0 requests the first page.
        barService.getBarListEnroll(barId, 0, new EnrollReloadCallback(this, this));
    }

    final void payBar(final int id, final boolean isNative){
        // isNative and id are handed to the callback along with the request.
        barService.pay(id, new BarInfoPayCallback(this, this, isNative, id));
    }

    /**
     * 0 hides the apply area, 1 shows a clickable "sign up" label, 2 shows a disabled "signed up"
     * style. Any other value changes nothing.
     */
    final void updateApplyButton(int status){
        if(status == 0){
            applyLayout.setVisibility(View.GONE);
        }else if(status == 1){
            applyLayout.setVisibility(View.VISIBLE);
            applyText.setText("报名");
            applyLayout.setClickable(true);
        }else if(status == 2){
            applyLayout.setVisibility(View.VISIBLE);
            applyBarLayout.setBackgroundResource(R.drawable.fragment_annouce_detail_overdue_bg);
            applyText.setText("已报名");
            applyLayout.setClickable(false);
            applyIcon.setImageResource(R.drawable.icon_enrolled);
        }
    }

    public void updateLocation() {
        LocationHelper locationHelper = LocationHelper.getInstance(StarApplication.getInstance());
        double[] latlng = locationHelper.getLocation();
        // Index 0 is taken as latitude and index 1 as longitude; a null or short array falls back
        // to 0,0.
        if (latlng != null && latlng.length >= 2) {
            latitude = latlng[0];
            longitude = latlng[1];
        } else {
            latitude = 0;
            longitude = 0;
        }
    }
}
