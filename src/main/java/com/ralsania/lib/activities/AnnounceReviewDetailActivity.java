/*
 * Shows the detail screen for one announce review: a paged image carousel, a grid of stars, and a
 * pull-to-refresh comment list with a text field, send button and emoji panel. initialize runs
 * once the views are bound: it reads the AnnounceReviewBean from the intent, sizes the sections,
 * wires the grid and comment list, then sends the announce-info request and the first comment
 * page. The shared state is the comments list, which CommentAdapter also holds; focusViews, which
 * the pager adapter holds; and selectedUserId, which a tap on a comment sets and submitComment
 * sends. The content stays hidden behind emptyView until showFocusImages finds at least one image
 * URL.
 */
package com.ralsania.lib.activities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.ralsania.lib.adapters.ViewPagerAdapter;
import com.ralsania.lib.beans.AnEnrollReview;
import com.ralsania.lib.beans.AnnounceReviewBean;
import com.ralsania.lib.beans.NewCommentBean;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.KeyboardLayout;
import com.ralsania.lib.utils.ImageLoader2;
import com.ralsania.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_announce_review_detail")
public class AnnounceReviewDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SwipyRefreshLayout.OnRefreshListener {
    @ViewById(resName = "layout_content")
    ViewGroup contentLayout;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    @ViewById(resName = "vp_focus")
    ViewPager focusPager;

    @ViewById(resName = "gv_star")
    GridView starGrid;

    @ViewById(resName = "tv_announce_review_current")
    TextView currentPageText;

    @ViewById(resName = "comment_refresh_layout")
    SwipyRefreshLayout refreshLayout;

    @ViewById(resName = "comment_list_view")
    ListView commentListView;

    @ViewById(resName = "comment_empty_view")
    EmptyView commentEmptyView;

    @ViewById(resName = "edt_comment")
    EmoticonsEditText commentEdit;

    @ViewById(resName = "iv_conv_emoji")
    ImageView emojiToggle;

    @ViewById(resName = "btn_send_text")
    Button sendButton;

    @ViewById(resName = "emoji_pan")
    EmojiPanel emojiPanel;

    @ViewById(resName = "keyboardLayout")
    KeyboardLayout keyboard;

    @ViewById(resName = "comment_framelayout")
    FrameLayout commentFrame;

    @ViewById(resName = "fl_pic")
    FrameLayout picFrame;

    @ViewById(resName = "ll_apply_star")
    LinearLayout applyStarLayout;

    @ViewById(resName = "tv_comment")
    TextView commentText;

    @ViewById(resName = "ll_announce_input")
    LinearLayout announceInputLayout;

    /**
     * Null or empty makes showFocusImages show the empty view instead of the content.
     */
    String[] focusImageUrls;

    /**
     * The same list instance is given to focusAdapter, so changing it and calling
     * notifyDataSetChanged is what updates the pager.
     */
    List<View> focusViews;
    private ViewPagerAdapter focusAdapter;

    /**
     * Created empty in initStarGrid; the StarAdapter there is built from the activity, not from
     * this list.
     */
    List<AnEnrollReview> enrollReviews;
    StarAdapter starAdapter;

    /**
     * Shared with commentAdapter, and its size is the offset used when loading more comments.
     */
    List<NewCommentBean> comments;
    CommentAdapter commentAdapter;

    private AnnounceService announceService;
    private AnnounceReviewBean review;
    /**
     * Stays 0 until a comment row is tapped, then holds that comment's sender id, which
     * submitComment sends as uId.
     */
    private int selectedUserId;

    /**
     * Order matters: review must be read before loadAnnounceInfo and refreshComments, which both
     * call review.getaId(). setupLayout creates focusViews and focusAdapter, and initCommentList
     * creates comments, before any request is sent.
     */
    @AfterViews
    void initialize() {
        setPageTag("33");
        announceService = StarApplication.newApiAdapter.create(AnnounceService.class);
        // The intent must carry this extra, because every request builder below dereferences
        // review.
        review = (AnnounceReviewBean) getIntent().getParcelableExtra("AnnounceReviewBean");
        getActionBar().hide();
        setupLayout();
        initStarGrid();
        initCommentList();
        loadAnnounceInfo();
        refreshComments();
    }

    /**
     * When the panel is hidden it is shown, which also hides the keyboard; otherwise the panel is
     * hidden and the keyboard is brought back, so the user is always left with one input method.
     */
    @Click(resName = "iv_conv_emoji")
    void toggleEmojiPanel() {
        if (emojiPanel.getVisibility() == View.GONE) {
            showEmojiPanel();
        } else {
            hideEmojiPanel();
            showSoftKeyboard();
        }
    }

    @Click(resName = "btn_send_text")
    void sendComment() {
        submitComment();
    }

    @Click(resName = "iv_announce_review_back")
    void onBackClick() {
        super.finish();
        finish();
    }

    /**
     * Both directions are enabled in initCommentList. A pull at the top appends from offset
     * comments.size(), and a pull at the bottom reloads from 0.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadMoreComments();
        } else {
            refreshComments();
        }
    }

    /**
     * position counts list header views, so they are subtracted to index comments. Taps outside
     * the data range are ignored. A valid tap turns the hint into a reply to that sender and
     * records the sender's id for the next send.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - commentListView.getHeaderViewsCount();
        if (index >= 0 && index < comments.size()) {
            NewCommentBean curSubject = comments.get(index);
            commentEdit.setHint(getString(R.string.reply_hint, curSubject.getFromUser().getNickname()));
            selectedUserId = curSubject.getFromUser().getId();
        }
    }

    private void initCommentList() {
        comments = new LinkedList<NewCommentBean>();
        commentAdapter = new CommentAdapter(this, comments);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
        commentEmptyView.setEmptyText(getString(R.string.announce_comment_empty));
        commentListView.setEmptyView(commentEmptyView);
        commentListView.setFocusable(false);
        commentListView.setOnItemClickListener(AnnounceReviewDetailActivity.this);
        commentListView.setAdapter(commentAdapter);
        keyboard.setKeyboardListener(new KeyboardListener(this));
        setupEmojiPanel();
    }

    private void setupEmojiPanel() {
        emojiPanel.setListener(new EmojiPanelListener(this));
    }

    /**
     * The check means repeated calls don't scroll again. The layout is scrolled up by the panel's
     * declared height so the panel fits below the input; a 600 px panel gives scrollTo(0, 600).
     */
    private void showEmojiPanel() {
        if (emojiPanel.getVisibility() != View.VISIBLE) {
            emojiPanel.setVisibility(View.VISIBLE);
            emojiToggle.setImageResource(R.drawable.icon_soft_input);
            hideSoftKeyboard();
            keyboard.scrollTo(0, emojiPanel.getLayoutParams().height);
        }
    }

    /**
     * hideSoftInputFromWindow needs a window token, so nothing happens when no view has focus, or
     * when the window's soft input mode is already SOFT_INPUT_STATE_HIDDEN.
     */
    private void hideSoftKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                im.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Focus goes to the comment field first so it receives the input. toggleSoftInput flips the
     * keyboard state rather than forcing it open.
     */
    private void showSoftKeyboard() {
        commentEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Reverses showEmojiPanel: scrolls the layout back to 0 and restores the emoji icon, only if
     * the panel is not already gone.
     */
    final void hideEmojiPanel() {
        if (emojiPanel.getVisibility() != View.GONE) {
            emojiPanel.setVisibility(View.GONE);
            emojiToggle.setImageResource(R.drawable.icon_btn_emoji);
            keyboard.scrollTo(0, 0);
        }
    }

    final void hideKeyboardAndEmoji() {
        hideSoftKeyboard();
        hideEmojiPanel();
    }

    private void loadMoreComments() {
        // Continue after the comments already loaded
        int start = comments.size() > 0 ? comments.size() : 0;
        // With 20 comments loaded the request asks from offset 20; with none it asks from 0, the
        // same as a refresh.
        loadComments(start);
    }

    /**
     * Reloads from the first comment; CommentListCallback is given start 0.
     */
    final void refreshComments() {
        loadComments(0);
    }

    private void initStarGrid() {
        enrollReviews = new ArrayList<AnEnrollReview>();
        starAdapter = new StarAdapter(this);
        starGrid.setAdapter(starAdapter);
        starGrid.setOnItemClickListener(new StarItemClickListener(this));
    }

    /**
     * Looks up the platform dimen resource by name; getIdentifier returns 0 when it is absent, so
     * the height then stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * The picture frame gets a 16:10 ratio, with the division done first in integers: a 1080 px
     * width gives 1080/16 = 67, so the height is 670 rather than 675. The comment-area subtraction
     * assumes every section it reads has a fixed pixel height in its layout params.
     */
    private void setupLayout() {
        picFrame.getLayoutParams().height = (ScreenUtils.getScreenWidth(this) / 16) * 10;
        // The comment area takes whatever height the other sections leave on screen
        commentFrame.getLayoutParams().height = ScreenUtils.getScreenHeight(this) - getStatusBarHeight()
                - picFrame.getLayoutParams().height - applyStarLayout.getLayoutParams().height
                - starGrid.getLayoutParams().height - commentText.getLayoutParams().height
                - announceInputLayout.getLayoutParams().height;

        focusViews = new ArrayList<View>();
        focusAdapter = new ViewPagerAdapter(focusViews);
        focusPager.setAdapter(focusAdapter);
        focusPager.setOnPageChangeListener(new FocusPageListener(this));

        // Starts in the empty state; only showFocusImages reveals contentLayout.
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        emptyView.showEmpty();
    }

    /**
     * Text is trimmed, so whitespace-only input shows a toast and nothing is sent. The send button
     * is disabled before the request so a second tap cannot resend while it is pending.
     */
    private void submitComment() {
        String msg = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            ScreenUtils.showToast(this, R.string.blog_empty_message);
            return;
        }
        sendButton.setEnabled(false);

        // uId is the reply target, 0 if no row was tapped. aId is the announce id and content is
        // the trimmed text, serialized to JSON by Gson.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uId", selectedUserId);
        map.put("aId", review.getaId());
        map.put("content", msg);

        announceService.insertComment(new Gson().toJson(map), new InsertCommentCallback(this, this));
    }

    /**
     * Requests the review's details using its aId and rpid, with the activity passed to
     * ReviewInfoCallback.
     */
    private void loadAnnounceInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("aId", review.getaId());
        map.put("rpid", review.getRepid());
        announceService.announceReviewInfo(new Gson().toJson(map), new ReviewInfoCallback(this, this));
    }

    /**
     * start is the offset into the comment list; it goes both in the JSON body and to
     * CommentListCallback.
     */
    private void loadComments(int start) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("aId", review.getaId());
        map.put("start", start);
        announceService.getAnnounceComment(new Gson().toJson(map), new CommentListCallback(this, this, start));
    }

    /**
     * focusViews is cleared first, so calling this again replaces the pages rather than adding to
     * them. Each page loads its image with a default placeholder and hides its text view. The
     * counter starts at page 1: three URLs give the arguments 1 and 3.
     */
    final void showFocusImages() {
        if (focusImageUrls == null || focusImageUrls.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            emptyView.showEmpty();
            return;
        }
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        focusViews.clear();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < focusImageUrls.length; i++) {
            String url = focusImageUrls[i];
            View pageView = inflater.inflate(R.layout.item_focus, null);
            ImageView imageView = (ImageView) pageView.findViewById(R.id.iv);
            ImageLoader2.display(imageView, url, R.drawable.default_image);
            View textView = pageView.findViewById(R.id.tv);
            textView.setVisibility(View.GONE);
            focusViews.add(pageView);
        }
        currentPageText.setText(getString(R.string.tv_announce_review_current, 1, focusImageUrls.length));
        focusAdapter.notifyDataSetChanged();
    }
}
