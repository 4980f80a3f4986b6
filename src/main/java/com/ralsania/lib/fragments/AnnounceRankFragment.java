/*
 * Shows, for one announcement, a ranked list of enrollments and a comment thread, with a comment
 * input bar, an emoji panel and a gift panel. After view injection, init reads the announcement
 * id, sets up both lists and their panels, and loads the first page of each; onVisibleToUser
 * reloads both. Every load or send turns a parameter map into JSON with Gson, calls
 * AnnounceService, and passes a callback object that holds this fragment. selectedIndex links the
 * rank list to the gift panel, because the gift text and sendGift both use the enrollment at that
 * index. Showing one panel hides the others, and the gift panel also swaps the input bar for a
 * send-gift caption.
 */
package com.ralsania.lib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.CommentAdapter;
import com.ralsania.lib.beans.AnnounceEnrollBean;
import com.ralsania.lib.beans.GiftBean;
import com.ralsania.lib.beans.NewCommentBean;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates the subclass AnnounceRankFragment_ from this annotation, and only
 * instances of that subclass get their views injected and init called.
 */
@EFragment(resName = "fragment_announce_rank")
public class AnnounceRankFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    @ViewById(resName = "rank_refresh_layout")
    SwipyRefreshLayout rankRefreshLayout;
    @ViewById(resName = "rank_list_view")
    ListView rankListView;
    @ViewById(resName = "rank_empty_view")
    EmptyView rankEmptyView;

    @ViewById(resName = "comment_refresh_layout")
    SwipyRefreshLayout commentRefreshLayout;
    @ViewById(resName = "comment_list_view")
    ListView commentListView;
    @ViewById(resName = "comment_empty_view")
    EmptyView commentEmptyView;

    @ViewById(resName = "edt_comment")
    EmoticonsEditText commentEditText;
    @ViewById(resName = "iv_conv_emoji")
    ImageView emojiIcon;
    @ViewById(resName = "btn_send_text")
    Button sendButton;

    @ViewById(resName = "emoji_pan")
    EmojiPanel emojiPan;
    @ViewById(resName = "keyboardLayout")
    KeyboardLayout keyboardLayout;
    @ViewById(resName = "gift_pan")
    GiftPanel giftPan;
    @ViewById(resName = "ll_announce_input")
    LinearLayout announceInputLayout;
    @ViewById(resName = "tv_announce_send")
    TextView sendTextView;

    RankAdapter2 rankAdapter;
    List<AnnounceEnrollBean> enrollList;

    CommentAdapter commentAdapter;
    /**
     * The same list instance is handed to CommentAdapter, and onItemClick indexes into it.
     */
    List<NewCommentBean> commentList;

    /**
     * 当前征集的 id.
     */
    private int announceId;

    private AnnounceService announceService;
    /**
     * 当前选中项
     */
    int selectedIndex;

    /**
     * 被回复人 id
     */
    private int toUserId;

    /**
     * The id is stored under "aid", the key init reads back, so fragments must be created here
     * rather than with the plain constructor.
     */
    public static AnnounceRankFragment newInstance(int id) {
        final Bundle data = new Bundle();
        data.putInt("aid", id);
        final AnnounceRankFragment fragment = new AnnounceRankFragment_();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Reloads both lists from offset 0 each time the fragment becomes visible, then records an
     * analytics event.
     */
    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
        loadRank(0);
        loadComments(0);

        Analytics.EventTracker.track("7.2");
    }

    /**
     * Consumes the back press only while the gift panel is visible, restoring the normal input
     * bar; in every other case it returns false so the caller handles back.
     */
    @Override
    public boolean onBackPressed() {
        boolean handed = false;
        if (null != giftPan && giftPan.getVisibility() == View.VISIBLE) {
            hideGiftPanel();
            hideSendText();
            showAnnounceInput();
            handed = true;
        }
        return handed;
    }

    /**
     * The service must exist before the loads below, and both init methods must run first so the
     * lists and adapters are in place; getArguments is assumed to be non-null, as newInstance sets
     * it.
     */
    @AfterViews
    void init() {
        announceId = getArguments().getInt("aid");
        announceService = StarApplication.newApiAdapter.create(AnnounceService.class);

        initRank();
        initComments();

        loadRank(0);
        loadComments(0);
    }

    private void initComments() {
        commentList = new LinkedList<>();
        commentAdapter = new CommentAdapter(activity, commentList);

        // Comment refresh goes to this fragment's onRefresh, while the rank list uses its own
        // RankRefreshListener.
        commentRefreshLayout.setOnRefreshListener(this);
        commentRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        commentRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));

        commentEmptyView.setEmptyText(activity.getString(R.string.announce_comment_empty));

        commentListView.setEmptyView(commentEmptyView);
        commentListView.setOnItemClickListener(this);
        commentListView.setAdapter(commentAdapter);

        keyboardLayout.setKeyboardListener(new KeyboardListener(this));

        initEmojiPan();
        initGiftPan();
    }

    private void initEmojiPan() {
        emojiPan.setListener(new EmojiPanelListener(this));
    }

    private void initGiftPan() {
        giftPan.setListener(new GiftPanelListener(this));
    }

    /**
     * The uId, rId and aId parameters come from the selected enrollment, not from the announceId
     * field, and each call sends an amount of exactly one gift.
     */
    private void sendGift(GiftBean selected) {
        hideSendText();
        showAnnounceInput();

        final AnnounceEnrollBean curEnroll = enrollList.get(selectedIndex);
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("uId", curEnroll.getuId());
        paramsMap.put("gId", selected.getId());
        paramsMap.put("amount", 1);
        paramsMap.put("rId", curEnroll.getrId());
        paramsMap.put("aId", curEnroll.getaId());

        // The enrollment and the gift are passed to the callback together with the request.
        announceService.updateAnnounceNum(new Gson().toJson(paramsMap),
                new GiftSendCallback(this, activity, curEnroll, selected)
        );
    }

    private void initRank() {
        rankRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
        rankRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        rankRefreshLayout.setOnRefreshListener(new RankRefreshListener(this));

        rankEmptyView.setEmptyText(activity.getString(R.string.announce_vote_empty));

        rankListView.setEmptyView(rankEmptyView);
        rankListView.setOnItemClickListener(new RankItemClickListener(this));

        // enrollList is created before RankAdapter2 is built with this fragment.
        enrollList = new ArrayList<>();
        rankAdapter = new RankAdapter2(this);

        rankListView.setAdapter(rankAdapter);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Any other direction, meaning a pull up at the bottom, reloads comments from offset 0.
        if (direction == SwipyRefreshLayoutDirection.TOP) { // 下拉，表示拉取更多评论
            loadMoreComments();
        } else {
            refreshComments();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d("moment", "on item click");
        // Header rows shift positions, so the header count is subtracted; taps on headers or on
        // rows past the end of commentList are ignored.
        final int index = position - commentListView.getHeaderViewsCount();
        if (index >= 0 && index < commentList.size()) {
            final NewCommentBean bean = commentList.get(index);
            commentEditText
                    .setHint(getString(R.string.reply_hint, bean.getFromUser()
                            .getNickname()));
            // This id stays the reply target for every later comment until another comment is
            // tapped; before any tap it is 0.
            toUserId = bean.getFromUser().getId();
        }
    }

    @Click(resName = "iv_conv_emoji")
    void onEmojiIconClick() {
        // Acts as a toggle: a GONE panel is opened, while a VISIBLE or INVISIBLE one is closed and
        // the soft keyboard is brought back.
        if (emojiPan.getVisibility() == View.GONE) {
            showEmojiPan();
        } else {
            hideEmojiPan();
            showSoftKeyboard();
        }
    }

    @Click(resName = "btn_send_text")
    void onSendClick() {
        sendComment();
    }

    final void showGiftPanel() {
        // Does nothing if the panel is already visible; otherwise it clears the emoji panel,
        // keyboard and input bar before the gift panel and its caption appear.
        if (giftPan.getVisibility() != View.VISIBLE) {
            hideEmojiPan();
            hideSoftKeyboard();
            hideAnnounceInput();
            showSendGiftText();

            giftPan.setVisibility(View.VISIBLE);
        }
    }

    private void hideAnnounceInput() {
        if (announceInputLayout.getVisibility() != View.GONE) {
            announceInputLayout.setVisibility(View.GONE);
        }
    }

    final void hideEmojiPan() {
        if (emojiPan.getVisibility() != View.GONE) {
            emojiPan.setVisibility(View.GONE);
            // Restores the emoji icon that showEmojiPan swapped for the keyboard icon.
            emojiIcon.setImageResource(R.drawable.icon_btn_emoji);
        }
    }

    final void hideGiftPanel() {
        giftPan.setVisibility(View.GONE);
    }

    private void hideSendText() {
        sendTextView.setVisibility(View.GONE);
    }

    private void showAnnounceInput() {
        announceInputLayout.setVisibility(View.VISIBLE);
    }

    private void showSendGiftText() {
        // If selectedIndex is past the end of the list, for example while the rank list is empty,
        // the caption stays hidden.
        if (selectedIndex < enrollList.size()) {
            sendTextView.setVisibility(View.VISIBLE);
            SpannableString string = new SpannableString(activity.getString(R.string.announce_send_gift,
                    enrollList.get(selectedIndex).getrNickname()));
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.announce_text_send_color));
            // The first two characters keep the default color and the rest are tinted, so the
            // formatted string must be at least two characters long.
            string.setSpan(span, 2, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sendTextView.setText(string);
        }
    }

    private void showEmojiPan() {
        if (emojiPan.getVisibility() != View.VISIBLE) {
            emojiPan.setVisibility(View.VISIBLE);
            emojiIcon.setImageResource(R.drawable.icon_soft_input);

            // Opening the emoji panel closes the gift panel and the keyboard, but it does not
            // restore the input bar.
            hideGiftPanel();
            hideSoftKeyboard();
        }
    }

    /**
     * 软键盘出现
     */
    private void showSoftKeyboard() {
        // Focus goes to the comment field first so that the toggled keyboard types into it;
        // toggleSoftInput flips the current keyboard state rather than forcing it open.
        commentEditText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.
                getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Leaves the input bar and the send-gift caption in whatever state they were in.
     */
    final void hideAllPanels() {
        hideSoftKeyboard();
        hideGiftPanel();
        hideEmojiPan();
    }

    /**
     * 加载更多的评论
     */
    private void loadMoreComments() {
        // The offset is the number of comments already loaded: with 20 loaded the request starts
        // at 20, and with none it starts at 0, the same as a refresh.
        loadComments(commentList.size() > 0 ? commentList.size() : 0);
    }

    /**
     * 刷新评论信息
     */
    final void refreshComments() {
        loadComments(0);
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        final String content = commentEditText.getText().toString().trim();
        // Content is trimmed first, so text of only spaces also gives the toast and nothing is
        // sent.
        if (TextUtils.isEmpty(content)) {
            ScreenUtils.showToast((Context) activity, R.string.blog_empty_message);
        } else {
            // The button is disabled while the request is pending, and nothing in this method
            // enables it again.
            sendButton.setEnabled(false);
            final Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("uId", toUserId);
            paramsMap.put("aId", announceId);
            paramsMap.put("content", content);

            announceService.insertComment(new Gson().toJson(paramsMap),
                    new CommentSendCallback(this, activity));
        }
    }

    /**
     * 下载评论信息
     *
     * @param start 开始条目
     */
    private void loadComments(int start) {
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("aId", announceId);
        paramsMap.put("start", start);

        // The start offset also goes to CommentLoadCallback along with the request.
        announceService.getAnnounceComment(new Gson().toJson(paramsMap),
                new CommentLoadCallback(this, activity, start));
    }

    /**
     * 下载排名信息
     *
     * @param start 开始条目
     */
    final void loadRank(int start) {
        // Views are injected only after creation, so a call before then does nothing at all, not
        // even show the spinner.
        if (null != rankRefreshLayout) {
            rankRefreshLayout.setRefreshing(true);
            final Map<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("aId", announceId);
            paramsMap.put("start", start);

            announceService.getAnnounceEnrollByAid(new Gson().toJson(paramsMap),
                    new RankLoadCallback(this, activity, start));
        }
    }

    /**
     * Pads to three digits with zeros: 7 gives "007", 42 gives "042", and 123 or 1234 are returned
     * unchanged.
     */
    final String formatIndex(int index) {
        String result;
        if (index < 10) {
            result = "00" + index;
        } else if (index < 100) {
            result = "0" + index;
        } else {
            result = index + "";
        }

        return result;
    }
}
