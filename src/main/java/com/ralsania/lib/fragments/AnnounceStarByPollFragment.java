/*
 * Shows one announcement's detail screen: the cover, times, address and content, a ranking of
 * enrolled entries, and a comment list that loads further pages on a pull from the bottom. It also
 * hosts a comment input bar, an emoji panel and a gift panel. initViews builds the API services
 * and reads the AnnounceBean argument, and each onResume asks AnnounceDetailService for fresh
 * detail through a PollDetailCallback. showAnnounceInfo renders the fields announce, enrollList
 * and commentList, which the Poll* helper classes share with this fragment. The show/hide helpers
 * keep the apply button, input bar, keyboard, emoji panel and gift panel from overlapping, and
 * onBackPressed closes the gift panel or the input bar first.
 */
package com.ralsania.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.AnnounceApplyActivity_;
import com.ralsania.lib.adapters.CommentAdapter;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.beans.AnnounceEnrollBean;
import com.ralsania.lib.beans.GiftBean;
import com.ralsania.lib.beans.NewCommentBean;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserType;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.services.AnnounceDetailService;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;
import com.ralsania.lib.utils.ImageLoader2;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.EventTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_announce_details2")
public class AnnounceStarByPollFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    @ViewById(resName = "scroll")
    ScrollView scrollView;
    //报名排行
    @ViewById(resName = "lly_enroll")
    LinearLayout llEnroll;
    //活动创猜报名处
    @ViewById(resName = "lly_sign_up")
    LinearLayout llSignUp;
    //评论为空
    @ViewById(resName = "lly_empty_comment")
    LinearLayout llEmptyComment;
    @ViewById(resName = "lly_apply")
    LinearLayout llApply;
    //评论全部
    @ViewById(resName = "lly_all")
    LinearLayout llAll;

    private AnnounceHost host;
    CommentAdapter commentAdapter;
    /**
     * Static, so one flag is shared by every instance: when it is 1, showAnnounceInfo calls
     * host.notifyChanged(1) and resets it to 0.
     */
    private static int sNeedRefresh;
    ArrayList<NewCommentBean> commentList;
    ArrayList<AnnounceEnrollBean> enrollList;
    /**
     * Id of the author of the last tapped comment, sent as uId by sendComment; it stays 0 until a
     * comment row is tapped.
     */
    private int replyUserId;
    /**
     * Number of text lines that showContent sizes the content view to.
     */
    int contentLines = 2;
    AnnounceBean announce;
    private boolean isAdmin;
    private SimpleDateFormat dateFormat;
    @ViewById(resName = "rank_list_View")
    ListView rankList;
    @ViewById(resName = "comment_list_view")
    ListView commentListView;
    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;
    private PollRankAdapter rankAdapter;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;
    private AnnounceDetailService announceDetailService;
    private AnnounceService announceService;
    private int announceId;
    @ViewById(resName = "layout_input")
    LinearLayout inputLayout;
    @ViewById(resName = "edt_comment")
    EmoticonsEditText commentEdit;
    //表情
    @ViewById(resName = "iv_conv_emoji")
    ImageView emojiToggle;

    @ViewById(resName = "btn_send_text")
    Button sendButton;
    @ViewById(resName = "emoji_pan")
    EmojiPanel emojiPanel;
    @ViewById(resName = "keyboardLayout")
    KeyboardLayout keyboardLayout;
    @ViewById(resName = "gift_pan")
    GiftPanel giftPanel;
    @ViewById(resName = "ll_announce_input")
    LinearLayout inputContainer;
    //送礼对象提示
    @ViewById(resName = "tv_announce_send")
    TextView sendGiftText;
    /**
     * Index into enrollList of the entry that receives gifts; it defaults to 0 and is read by
     * showSendGiftButton and sendGift.
     */
    int selectedIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initViews() {
        // Only pull-up at the bottom is enabled, and onRefresh treats that direction as a request
        // for the next page of comments.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
        refreshLayout.setOnRefreshListener(this);
        emptyView.setEmptyText(activity.getString(R.string.announce_comment_empty));
        announceDetailService = StarApplication.newApiAdapter.create(AnnounceDetailService.class);
        announceService = StarApplication.newApiAdapter.create(AnnounceService.class);
        // The host activity must implement AnnounceHost, or this cast throws ClassCastException.
        host = (AnnounceHost) activity;
        // The argument may be absent, so refreshAnnounce and showApplyButton check announce for
        // null before using it.
        announce = getArguments().getParcelable("AnnounceBean");
        UserBean userBean = UserSession.getInstance(activity).getUser();
        // Admin mode means the user's type is UserType.E, and it unlocks the full address and the
        // apply button.
        isAdmin = UserType.E==userBean.getType();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        initRankList();
        initListeners();
    }
    /**
     * 初始化监听器
     */
    private void initListeners() {
        // 评论列表
        commentListView.setOnItemClickListener(this);
        // 键盘监听
        keyboardLayout.setOnKeyboardStateChangedListener(new PollKeyboardListener(this));
        // commentList is created here, so loadMoreComments and onItemClick can use it without a
        // null check.
        commentList = new ArrayList<>();

        initEmojiPanel();

        initGiftPanel();
    }

    /**
     * 排名列表监听
     */
    private void initRankList() {
        rankList.setOnItemClickListener(new PollRankItemClickListener(this));
        enrollList = new ArrayList<AnnounceEnrollBean>();
        rankAdapter = new PollRankAdapter(this);
        rankList.setAdapter(rankAdapter);
    }

    // 礼物面板初始化
    private void initGiftPanel() {
        giftPanel.setOnGiftSelectedListener(new PollGiftSelectListener(this));
    }

    /**
     * Requires selectedIndex to be inside enrollList, because get throws otherwise. It closes the
     * gift UI first, then posts one gift (amount 1) to the selected entry and passes both beans to
     * PollGiftCallback.
     */
    private void sendGift(GiftBean gift) {
        hideSendGiftButton();
        hideInputLayout();
        showApplyButton();
        AnnounceEnrollBean enrollBean = enrollList.get(selectedIndex);
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("uId", enrollBean.getuId());
        jsonMap.put("gId", gift.getId());
        jsonMap.put("amount", 1);
        jsonMap.put("rId", enrollBean.getrId());
        jsonMap.put("aId", enrollBean.getaId());
        announceService.updateAnnounceNum(new Gson().toJson(jsonMap), new PollGiftCallback(this, activity, enrollBean, gift));
    }

    // 表情面板初始化
    private void initEmojiPanel() {
        emojiPanel.setOnEmojiClickListener(new PollEmojiListener(this));
    }


    @Override
    public void onResume() {
        super.onResume();
        // The detail is reloaded on every resume, so the screen picks up changes made in other
        // activities, such as the apply screen.
        refreshAnnounce();
        hideKeyboard();
        hideInputLayout();
        showApplyButton();
    }

    private void refreshAnnounce() {
        if (announce != null) {
            loadAnnounceDetail();
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Shows the loading state before the request; the result goes to PollDetailCallback.
     */
    final void loadAnnounceDetail() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.showLoading();
        // 请求数据
        Map<String, Object> jsonMap = new HashMap<String, Object>();
        // Caches the id so that loadMoreComments and sendComment can send it without reading
        // announce again.
        announceId = announce.getaId();
        jsonMap.put("aId", announce.getaId());
        announceDetailService.getAnnounceDetail(announce.getaId(),new PollDetailCallback(this,activity));
    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
        hideKeyboard();
        EventTracker.trackEvent("7.1");

    }

    /**
     * The isAdded guard matters because getString and getResources throw IllegalStateException
     * when the fragment is not attached, which can happen when a response arrives late.
     */
    final void showAnnounceInfo() {
        if(isAdded()){
            companyText.setText(announce.getCommpanyName());
            showContent();
            timesText.setText(getString(R.string.announce_times, dateFormat.format
                    (new Date(announce.getaStarttime())),
                    dateFormat.format(new Date(announce.getaEndtime()))
            ));
            String address = "**";
            // The full address is shown to admins or when isTp is nonzero; any other user sees a
            // masked address with a show-all link.
            if(isAdmin || announce.getIsTp() != 0){
                addressText.setText(announce.getaAddress());
                addressText.setOnClickListener(null);
            }else{
                if (!isAdmin && announce.getIsTp() == 0) {
                    String aAddress = announce.getaAddress();
                    // Keeps only the first two characters; an address of two characters or fewer
                    // leaves the "**" prefix in place.
                    if(aAddress.length() > 2)
                        address = aAddress.substring(0, 2);
                    SpannableString spanText = new SpannableString(address + "****** [查看全部]");
                    ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.announce_text_showall_color));
                    // The prefix is always 2 characters and the stars add 6, so index 8 is where "
                    // [查看全部]" starts and only that tail is colored.
                    spanText.setSpan(span, 8, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    addressText.setText(spanText);
                    addressText.setOnClickListener(new PollAddressClickListener(this));
                }
            }
            // Sets a 16:9 cover using integer division. For example, a width of 1080 gives 1080 /
            // 16 = 67, and 67 * 9 = 603 px.
            coverImage.getLayoutParams().height = ScreenUtils.getScreenWidth(activity) / 16 * 9;
            ImageLoader2.displayImage(coverImage, announce.getaPic(), R.drawable.default_image);
            // The apply bar is visible only to an admin whose isBm is 0; every other case hides
            // it.
            if(!isAdmin || announce.getIsBm() != 0) {
                llApply.setVisibility(View.GONE);
            }else if(isAdmin && announce.getIsBm() == 0){
                llApply.setVisibility(View.VISIBLE);
                applyText.setText("报名");
                applyIcon.setImageResource(R.drawable.icon_enroll);
            }else if(isAdmin && announce.getIsBm() == 1){
                llApply.setVisibility(View.VISIBLE);
                applyText.setText("已报名");
                applyIcon.setImageResource(R.drawable.icon_enrolled);
            }
            if(sNeedRefresh == 1){
                host.notifyChanged(1);
                sNeedRefresh = 0;
            }
            showRankList();
            showComments();
        }
    }

    private void showComments() {
        // With no comments, the list is made INVISIBLE and the empty placeholder is shown in its
        // place.
        if (commentList == null || (commentList != null && commentList.size() == 0)) {
            commentListView.setVisibility(View.INVISIBLE);
            llEmptyComment.setVisibility(View.VISIBLE);
        } else {
            commentAdapter = new CommentAdapter(activity, commentList);
            commentListView.setAdapter(commentAdapter);
            commentListView.setVisibility(View.VISIBLE);
            llEmptyComment.setVisibility(View.GONE);
            // The list sits inside a ScrollView, so it is stretched to the full height of its rows
            // instead of scrolling by itself.
            setListViewHeightBasedOnChildren(commentListView);
        }
        scrollView.smoothScrollTo(0, 0);
    }

    private void showRankList() {
        if (enrollList != null && enrollList.size() != 0) {
            llEnroll.setVisibility(View.VISIBLE);
            llSignUp.setVisibility(View.INVISIBLE);
            // Setting the adapter again makes the rank list rebuild its rows from enrollList
            // before they are measured.
            rankList.setAdapter(rankAdapter);
            setListViewHeightBasedOnChildren(rankList);
        }else{
            llEnroll.setVisibility(View.INVISIBLE);
            llSignUp.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadMoreComments();
        }
    }

    /**
     * 加载更多评论
     */
    private void loadMoreComments() {
        // Paging uses the id of the last loaded comment as a cursor. With nothing loaded there is
        // no cursor, so the spinner is stopped and no request is sent.
        if (commentList.size() > 0) {
            int lastId = commentList.get(commentList.size() - 1).getId();
            announceService.getAnnounceCommentsList(announceId,lastId,new PollCommentsCallback(this,activity));
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showContent() {
        contentText.setText(announce.getaContent());
        // Clamps the content to contentLines rows, for example 2 * lineHeight.
        // PollContentToggleListener is attached to both the text and the arrow.
        contentText.setHeight(contentText.getLineHeight() * contentLines);
        turnText.setOnClickListener(new PollContentToggleListener(this));
        ivTurn.setOnClickListener(new PollContentToggleListener(this));
    }

    /**
     * 点击报名
     */
    @Click(resName = "lly_announce_apply")
    void onApplyClick(){
        // Opens the apply screen only while isBm is 0, passing the same bean under the argument
        // key "AnnounceBean".
        if(announce.getIsBm() == 0){
            Intent intentEnroll = new Intent(activity,AnnounceApplyActivity_.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("AnnounceBean", announce);
            intentEnroll.putExtras(bundle);
            startActivity(intentEnroll);
        }
    }

    /**
     * 点击全部
     */
    @Click(resName = "lly_all")
    void onAllClick(){
        ScreenUtils.showToast(activity,"点击全部");
    }

    @ViewById(resName = "tv_announce_apply")
    TextView applyText;
    @ViewById(resName = "iv_announce_apply")
    ImageView applyIcon;
    @ViewById(resName = "tv_announce_comment")
    TextView commentCountText;
    @ViewById(resName = "iv_announce_comment")
    ImageView commentIcon;
    @ViewById(resName = "iv_turn")
    ImageView ivTurn;
    @ViewById(resName = "im_announce_cover")
    ImageView coverImage;
    @ViewById(resName = "tv_announce_company")
    TextView companyText;
    @ViewById(resName = "tv_announce_times")
    TextView timesText;
    @ViewById(resName = "tv_announce_address")
    TextView addressText;
    @ViewById(resName = "tv_announce_content")
    TextView contentText;
    @ViewById(resName = "lly_announce_comment")
    LinearLayout commentLayout;
    @ViewById(resName = "lly_announce_apply")
    LinearLayout applyLayout;
    @ViewById(resName = "tv_announce_comment")
    TextView commentText;
    @ViewById(resName = "tv_turn")
    TextView turnText;

    /**
     * 点击评论
     */
    @Click(resName = "lly_announce_comment")
    void onCommentClick(){
        // Swaps the apply bar for the comment input bar, since the two share the bottom area.
        hideApplyButton();
        showInputLayout();
    }

    private void showApplyButton() {
        // Uses the same visibility rule as showAnnounceInfo and also handles a missing announce,
        // so it is safe to call before the detail has loaded.
        if (isAdmin && announce != null && announce.getIsBm() == 0) {
            llApply.setVisibility(View.VISIBLE);
        } else {
            llApply.setVisibility(View.GONE);
        }
    }

    private void hideApplyButton(){
        llApply.setVisibility(View.GONE);
    }

    /**
     * Closes every other bottom element first, so only the gift panel and its recipient label
     * remain; calling it while the panel is already visible does nothing.
     */
    final void showGiftPanel() {
        if (giftPanel.getVisibility() != View.VISIBLE) {
            hideApplyButton();
            hideEmojiPanel();
            hideKeyboard();
            hideInputLayout();
            showSendGiftButton();
            giftPanel.setVisibility(View.VISIBLE);
        }
    }

    final void hideEmojiPanel() {
        if (emojiPanel.getVisibility() != View.GONE) {
            emojiPanel.setVisibility(View.GONE);
            emojiToggle.setImageResource(R.drawable.icon_btn_emoji);
        }
    }

    private void hideInputLayout() {
        if (inputContainer.getVisibility() != View.GONE) {
            inputContainer.setVisibility(View.GONE);
        }
    }

    private void showSendGiftButton() {
        // The label is updated only when selectedIndex points into enrollList, and the color span
        // covers everything from the third character of the formatted string onward.
        if (selectedIndex < enrollList.size()) {
            sendGiftText.setVisibility(View.VISIBLE);
            SpannableString spanText = new SpannableString(activity.getString(R.string.announce_send_gift, enrollList.get(selectedIndex).getrNickname()));
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.announce_text_send_color));
            spanText.setSpan(span, 2, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sendGiftText.setText(spanText);
        }
    }

    final void hideGiftPanel() {
        giftPanel.setVisibility(View.GONE);
    }

    private void hideSendGiftButton() {
        sendGiftText.setVisibility(View.GONE);
    }

    // 显示输入栏
    private void showInputLayout() {
        inputContainer.setVisibility(View.VISIBLE);
    }

    private void showSoftInput() {
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current keyboard state, so it shows the keyboard only when the
        // keyboard is hidden at that moment.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    @Click(resName = "iv_conv_emoji")
    void onCommentEmojiClick() {
        // Tapping toggles between the emoji panel and the keyboard: a hidden panel is opened,
        // which also hides the keyboard, and an open panel is closed and the keyboard brought
        // back.
        if(emojiPanel.getVisibility() == View.GONE){
            showEmojiPanel();
        }else {
            hideEmojiPanel();
            showSoftInput();
        }
    }
    private void showEmojiPanel() {
        if (emojiPanel.getVisibility() != View.VISIBLE) {
            emojiPanel.setVisibility(View.VISIBLE);
            emojiToggle.setImageResource(R.drawable.icon_soft_input);
            hideGiftPanel();
            hideKeyboard();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d("moment","on item click");
        // Header rows shift the positions, so they are subtracted, and taps that do not land on a
        // comment row are ignored.
        int index = position - commentListView.getHeaderViewsCount();
        if (index >= 0 && index < commentList.size()) {
            NewCommentBean newCommentBean = commentList.get(index);
            if(inputContainer.getVisibility() != View.VISIBLE){
                showInputLayout();
                hideApplyButton();
            }
            // The hint names the author being replied to, and replyUserId records that author for
            // the next sendComment.
            commentEdit.setHint(getString(R.string.reply_hint, newCommentBean.getFromUser().getNickname()));
            replyUserId = newCommentBean.getFromUser().getId();
        }
    }

    @Click(resName = "btn_send_text")
    void onSendClick(){
        sendComment();
    }

    private void sendComment() {
        String text = commentEdit.getText().toString().trim();
        // Whitespace-only input is trimmed to empty and rejected with a toast, and no request is
        // sent.
        if (TextUtils.isEmpty(text)) {
            ScreenUtils.showToastRes((Context) activity, R.string.blog_empty_message);
        } else {

            // The button is disabled while the request is in flight, so repeated taps cannot post
            // the same text twice.
            sendButton.setEnabled(false);
            Map<String, Object> jsonMap = new HashMap<String, Object>();
            jsonMap.put("uId", replyUserId);
            jsonMap.put("aId", announceId);
            jsonMap.put("content", text);
            announceService.insertComment(new Gson().toJson(jsonMap),new PollCommentCallback(this,activity));

        }
    }

    /**
     * Returns the bottom area to its resting state: apply bar per its rule, and keyboard, input
     * bar, gift panel and emoji panel all closed.
     */
    final void resetPanels() {
        showApplyButton();
        hideKeyboard();
        hideInputLayout();
        hideGiftPanel();
        hideEmojiPanel();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when a panel was closed, which marks the back press as handled. The gift
        // panel is checked before the input bar.
        boolean back = false;
        if (giftPanel != null && giftPanel.getVisibility() == View.VISIBLE) {
            hideGiftPanel();hideSendGiftButton();hideInputLayout();showApplyButton();
            back = true;
        }else if (inputContainer != null && inputContainer.getVisibility() == View.VISIBLE) {
            hideInputLayout();showApplyButton();
            back = true;
        }
        return back;
    }

    /**
     * Gives the list a height that fits all its rows. For example, 3 rows of 100 px with a 2 px
     * divider give 300 + 2 * 2 = 304. showComments and showRankList call it only after checking
     * that their list is non-empty.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if(listView == null) return;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A spec of 0 means UNSPECIFIED with size 0, so each row is measured at its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
