/*
 * Shows one moment, passed in the intent, as a list header above a two-tab list of its comments
 * and its sent gifts. From here the user can reply, insert emoji, send gifts, delete the moment or
 * delete single comments. init runs once the views are bound: it builds both backing lists and
 * adapters, wires the header, tab indicator, keyboard, emoji and gift panels, then requests the
 * first page for each tab. Paging and refreshing go through getComments and getGifs, which merge
 * server pages into the shared lists and keep the moment's counters up to date. updateCouns
 * redraws the tab labels and stores the new counters as the activity result, so the calling screen
 * can update its own row at momentPosition.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.CommentAdapter;
import org.rj.stars.adapters.MomentsAdapter;
import org.rj.stars.adapters.SentGiftAdapter;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.CommentGiftBean;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.SentGift;
import org.rj.stars.beans.UserType;
import org.rj.stars.dao.SendGiftDao;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.interfaces.RequestCallback;
import org.rj.stars.services.BlogService;
import org.rj.stars.services.CommentService;
import org.rj.stars.services.GiftService;
import org.rj.stars.ui.CommentMenu;
import org.rj.stars.ui.ConfirmDialog;
import org.rj.stars.ui.GiftPan;
import org.rj.stars.ui.KeyboardLayout;
import org.rj.stars.ui.TriIndicatorView;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_moment_detail)
public class MomentDetailActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Intent extra key. If it is present, the list scrolls past the moment header once the chosen
     * tab has loaded; its value picks the tab, SHOW_COMMENT or SHOW_GIFT.
     */
    public static final String SHOW_MODE = "show_mode";
    public static final int SHOW_COMMENT = 1;
    public static final int SHOW_GIFT = 2;
    /**
     * Index of the visible tab: 0 for comments, 1 for gifts. It decides which adapter is set,
     * which paging call onRefresh makes and whether an empty page shows a toast.
     */
    private int currentTab = 0;

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;

    @ViewById(R.id.keyboardLayout)
    KeyboardLayout contentLayout;

    @ViewById(R.id.list_comments)
    ListView mListView;

    @ViewById(R.id.emoji_pan)
    EmojiPan mEmojiPan;

    @ViewById(R.id.gift_pan)
    GiftPan mGiftPan;

    @ViewById(R.id.edt_comment)
    EmoticonsEditText commentEdit;

    @ViewById(R.id.btn_send_text)
    Button mSendBtn;

    @ViewById(R.id.iv_send_gift)
    ImageView mSendGift;

    @ViewById(R.id.iv_conv_emoji)
    ImageView mEmojiView;

    /**
     * Pop-in animation shared by the send button and the gift button when one replaces the other.
     */
    private Animation scaleAnim;
    private CommentAdapter commentAdapter;
    private SentGiftAdapter giftAdapter;
    private CommentService commentService;
    private GiftService giftService;
    private BlogBean blogBean;
    /**
     * Shared with commentAdapter. Pages fetched with latest 0 are appended and pages fetched with
     * latest 1 go in at index 0, so the first and last items are the two since_id cursors.
     */
    private List<CommentGiftBean> commentBeans;
    /**
     * Set on the first comment response, success or failure. The list layout listener waits for it
     * before hiding the header.
     */
    private boolean commentLoaded;
    private List<SentGift> sentGifts;
    private boolean giftLoaded;
    /**
     * Set when the soft keyboard appears, so the next layout pass of the list scrolls to the last
     * row; cleared once that scroll has run.
     */
    private boolean needScrollToLast;

    /**
     * Row of this moment in the calling screen, or -1 if the caller passed none; sent back in both
     * result intents.
     */
    private int momentPosition;

    /**
     * Swaps the list adapter when the indicator tab changes. Selecting the tab already shown does
     * nothing, so the list is not reset by repeated taps.
     */
    private TriIndicatorView.onTabChangedListener tabChangedListener = new TriIndicatorView.onTabChangedListener() {

        @Override
        public void onTabChanged(int currentTab) {
            if (currentTab != MomentDetailActivity.this.currentTab) {
                if (currentTab == 0) {
                    mListView.setAdapter(commentAdapter);
                } else if (currentTab == 1) {
                    mListView.setAdapter(giftAdapter);
                }

                MomentDetailActivity.this.currentTab = currentTab;
            }
        }
    };

    /**
     * True only while a SHOW_MODE scroll is pending; cleared once setSelection(1) has run.
     */
    private boolean shouldHideHeader;
    private int showMode;

    /**
     * User the next comment replies to. It starts as the moment's author and changes when a
     * comment row is tapped.
     */
    private int replyUserId;

    @AfterViews
    void init() {
        setCurrentModuleId("35");

        Intent intent = getIntent();
        blogBean = intent.getParcelableExtra("moment");
        momentPosition = intent.getIntExtra("moment_position", -1);

        // Almost every method below reads blogBean, so the screen closes at once without a moment.
        if (blogBean == null) {
            finish();
            return;
        }

        if (intent.hasExtra(SHOW_MODE)) {
            shouldHideHeader = true;
            showMode = intent.getIntExtra(SHOW_MODE, 0);
        }

        // Each list is created before its adapter and shared with it, so later addAll or remove
        // calls followed by notifyDataSetChanged update the list in place.
        commentBeans = new ArrayList<CommentGiftBean>();
        commentAdapter = new CommentAdapter(this, commentBeans, blogBean.getUser().getId());
        sentGifts = new ArrayList<SentGift>();
        giftAdapter = new SentGiftAdapter(this, sentGifts);
        // Both services come from the app-wide Retrofit adapter and are reused for every request
        // on this screen.
        commentService = StarApplication.mRestAdapter.create(CommentService.class);
        giftService = StarApplication.mRestAdapter.create(GiftService.class);
        // Grows from 20% to full size around the view's own center over 250 ms.
        scaleAnim = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(250);
        initActionbar();
        initViews();
        // since_id 0 with latest 0 loads the first page of ten for each tab. Both tabs load
        // whichever one is shown, so switching tabs needs no request and the counters can be
        // corrected early.
        getComments(0);
        getGifs(0);

        ShareSDK.initSDK(this);
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_moment_detail);
        View view = actionBar.getCustomView();
        view.findViewById(R.id.layout_title).setOnClickListener(this);
        view.findViewById(R.id.iv_share).setOnClickListener(this);
    }

    /**
     * The moment header and the indicator header are both added before setAdapter, so they fill
     * list positions 0 and 1 and data rows start at 2. setSelection(1) therefore scrolls the
     * moment out of view and leaves the tabs at the top.
     */
    private void initViews() {
        refreshLayout.setOnRefreshListener(this);
        // BOTH lets a pull at the top refresh and a pull at the bottom page; onRefresh tells the
        // two apart.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        List<BlogBean> moments = new ArrayList<>();
        moments.add(blogBean);
        // Reuses the moments list row as the header by asking a one-item MomentsAdapter for its
        // view. The row's counts block is hidden because the indicator below shows the counts.
        MomentsAdapter momentsAdapter = new MomentsAdapter(this, moments);
        View view = momentsAdapter.getView(0, null, mListView);
        view.setBackgroundColor(Color.WHITE);
        view.setOnClickListener(headerClickListener);
        view.findViewById(R.id.ll_relative_count).setVisibility(View.GONE);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Keeps the row's side and top padding but sets the bottom to 15dp converted with the
        // screen density; for example, 15dp is 45px at density 3.
        view.setPadding(getResources().getDimensionPixelSize(R.dimen.moment_item_padding_lr), getResources()
                .getDimensionPixelSize(R.dimen.moment_item_padding_tp),
                getResources().getDimensionPixelSize(R.dimen.moment_item_padding_lr),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics));
        // Passing false for isSelectable keeps taps on the header out of onItemClick.
        mListView.addHeaderView(view, null, false);
        SessionManager sessionManager = SessionManager.getmInstance(this);
        // Only the moment's author gets the delete link. Its click goes to onClick and then to the
        // confirm dialog.
        if (sessionManager.getID() == blogBean.getUser().getId()) {
            view.findViewById(R.id.tv_moment_delete).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_moment_delete).setOnClickListener(this);
        }

        final View indicatorView = View.inflate(this, R.layout.moment_detail_indicator, null);
        final TriIndicatorView indicator = (TriIndicatorView) indicatorView
                .findViewById(R.id.indicator);
        indicator.setOnTabChangedListener(tabChangedListener);
        commentView = (TextView) indicatorView
                .findViewById(R.id.tv_indicator_comment);
        commentView.setSelected(true);
        commentView.setText(getString(R.string.comment_count, blogBean.getComments()));
        giftView = (TextView) indicatorView.findViewById(R.id.tv_indicator_gifts);
        giftView.setText(getString(R.string.gift_count, blogBean.getGifts()));
        mListView.addHeaderView(indicatorView, null, false);

        // setTabs needs the tab views measured, so it waits for the first layout pass; the
        // listener then removes itself.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        indicator
                                .setTabs(
                                        indicatorView
                                                .findViewById(R.id.tv_indicator_comment),
                                        indicatorView
                                                .findViewById(R.id.tv_indicator_gifts));
                        indicatorView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    }

                });

        // SHOW_GIFT opens on the gift tab. SHOW_COMMENT and a missing mode both start on comments.
        if (showMode == SHOW_GIFT) {
            indicator.setCurrentTab(1);
            currentTab = 1;
            mListView.setAdapter(giftAdapter);
        } else {
            mListView.setAdapter(commentAdapter);
        }

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        // Runs after every layout of the list, which makes it the place to act once new rows are
        // on screen.
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        LogUtil.d("conv", "listview on global layout");
                        // getCount includes the two headers, so count - 1 is the last row whatever
                        // the adapter holds.
                        if (needScrollToLast) {
                            mListView.setSelection(mListView.getCount() - 1);
                            needScrollToLast = false;
                        }
                        // The header is hidden only after the requested tab has had a response, so
                        // the scroll happens after its rows exist and is done once.
                        if (shouldHideHeader) {
                            if (showMode == SHOW_COMMENT && commentLoaded) {
                                mListView.setSelection(1);
                                shouldHideHeader = false;
                            } else if (showMode == SHOW_GIFT && giftLoaded) {
                                mListView.setSelection(1);
                                shouldHideHeader = false;
                            }

                        }
                    }
                });
        contentLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // -3: soft keyboard shown
                if (state == -3) {
                    LogUtil.d("detail", "key board show");
                    // The scroll is deferred to the next list layout, which follows the keyboard
                    // resize, and any open panel is closed so the keyboard is the only input area.
                    needScrollToLast = true;
                    hideEmojiPan();
                    hideGiftPan();
                } else {
                    needScrollToLast = false;
                }

            }
        });
        initEmojiPan();
        initGiftPan();
        setSoftKeyListener();
    }

    /**
     * Inserts the picked emoji text at the cursor and moves the cursor just past it.
     */
    private void initEmojiPan() {
        mEmojiPan.setEmojiListener(new EmojiPan.onEmojiSelectedListener() {

            @Override
            public void onEmojiSelected(String emoji) {
                if (commentEdit != null && !TextUtils.isEmpty(emoji)) {
                    int start = commentEdit.getSelectionStart();
                    // insert edits the Editable in place and setText then resets the cursor, so
                    // the selection is set again. For example, start 3 plus a 4-character emoji
                    // puts the cursor at 7.
                    CharSequence content = commentEdit.getText().insert(
                            start, emoji);
                    commentEdit.setText(content);
                    CharSequence info = commentEdit.getText();
                    if (info instanceof Spannable) {
                        Spannable spanText = (Spannable) info;
                        Selection.setSelection(spanText, start
                                + emoji.length());
                    }
                }
            }
        });
    }

    private void initGiftPan() {
        mGiftPan.setReport("35.1.1");
        // A gift chosen in the panel goes to sendGift, which refreshes both lists and counters on
        // success.
        mGiftPan.setSendGiftListener(new GiftPan.onSendGiftListener() {

            @Override
            public void onSendGift(GiftBean gift) {
                sendGift(gift);
            }

        });
    }

    private void setSoftKeyListener() {

        // Shows the send button as soon as the box holds text and the gift button again when the
        // box is emptied.
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    showSendBtn();
                } else {
                    showGiftBtn();
                }
            }

        });

        // Replies target the moment's author until a comment row is tapped.
        commentEdit.setHint(R.string.moment_reply_hint);
        replyUserId = blogBean.getUser().getId();
    }

    private TextView commentView, giftView;

    /**
     * Tapping the moment header sets the reply target back to the author.
     */
    private View.OnClickListener headerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            commentEdit.setHint(R.string.moment_reply_hint);
            replyUserId = blogBean.getUser().getId();
        }
    };

    /**
     * The emoji button toggles between the emoji panel and the keyboard, and its icon shows which
     * one a tap will open.
     */
    @Click(R.id.iv_conv_emoji)
    void emojiClicked() {
        if (mEmojiPan.getVisibility() == View.GONE) {
            AnalyticsAgent.singleClick("35.2");
            showEmojiPan();
        } else {
            hideEmojiPan();
            showSoftInptView();
        }
    }

    @Click(R.id.iv_send_gift)
    void giftClicked() {
        AnalyticsAgent.singleClick("35.1");
        showGiftPan();
    }

    @Click(R.id.btn_send_text)
    void send() {
        AnalyticsAgent.singleClick("35.3");
        postComment();
    }

    /**
     * The visibility check stops the animation from replaying on every text change.
     */
    private void showGiftBtn() {
        if (mSendGift.getVisibility() != View.VISIBLE) {
            mSendBtn.setVisibility(View.GONE);
            mSendGift.setVisibility(View.VISIBLE);
            mSendGift.startAnimation(scaleAnim);
        }
    }

    private void showSendBtn() {
        if (mSendBtn.getVisibility() != View.VISIBLE) {
            mSendGift.setVisibility(View.GONE);
            mSendBtn.setVisibility(View.VISIBLE);
            mSendBtn.startAnimation(scaleAnim);
        }
    }

    /**
     * At most one of the gift panel, the emoji panel and the keyboard is open at a time;
     * showEmojiPan follows the same rule.
     */
    private void showGiftPan() {
        if (mGiftPan.getVisibility() != View.VISIBLE) {
            hideEmojiPan();
            hideSoftInputView();
            mGiftPan.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setting the icon back to emoji makes the next tap open the panel again.
     */
    private void hideEmojiPan() {
        if (mEmojiPan.getVisibility() != View.GONE) {
            mEmojiPan.setVisibility(View.GONE);
            mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
        }
    }

    private void hideGiftPan() {
        mGiftPan.setVisibility(View.GONE);
    }

    private void showEmojiPan() {
        if (mEmojiPan.getVisibility() != View.VISIBLE) {
            mEmojiPan.setVisibility(View.VISIBLE);
            mEmojiView.setImageResource(R.drawable.icon_soft_input);
            hideGiftPan();
            hideSoftInputView();
        }
    }

    private void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // Nothing is hidden when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, or
        // when no view has focus to give a window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void showSoftInptView() {
        // Focus moves to the comment box first so the toggled keyboard types into it.
        commentEdit.requestFocus();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void getComments(final int since_id) {
        getComments(since_id, 0);
    }

    /**
     * Requests ten items next to since_id. Results with latest 0 are appended and results with
     * latest 1 are put at index 0; the refresh spinner stops in every branch.
     */
    private void getComments(final int since_id, final int latest) {
        commentService.getComments(blogBean.getId(), since_id,
                10, latest,
                new Callback<List<CommentGiftBean>>() {

                    @Override
                    public void success(List<CommentGiftBean> beans,
                                        Response resp) {
                        commentLoaded = true;
                        // An empty page shows a toast only on the comments tab and only when some
                        // comments are already loaded: "no more" for paging, "no new" for refresh.
                        // An empty page while the gift tab shows falls to the else branch and adds
                        // nothing.
                        if (beans != null && beans.size() == 0
                                && currentTab == 0) {
                            if (latest == 0 && commentBeans.size() > 0) {
                                Utils.showToast(getApplicationContext(),
                                        R.string.no_more_comments);
                            } else if (commentBeans.size() > 0) {
                                Utils.showToast(getApplicationContext(),
                                        R.string.no_new_comments);
                            }
                            refreshLayout.setRefreshing(false);
                        } else {
                            if (latest == 0) {
                                commentBeans.addAll(beans);
                            } else {
                                commentBeans.addAll(0, beans);
                            }
                            commentAdapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                            // The counter is only raised from loaded data. If the moment says 5
                            // and 7 rows are loaded, it becomes 7; if fewer rows are loaded than
                            // the count because pages remain, it stays.
                            if (commentBeans.size() > blogBean.getComments()) {
                                blogBean.setComments(commentBeans.size());
                                updateCouns();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LogUtil.d(
                                "comment",
                                "get commment failed:" + error.getMessage()
                                        + error.getUrl());
                        Utils.showToast(MomentDetailActivity.this,
                                R.string.load_failed);
                        refreshLayout.setRefreshing(false);
                        // Set on failure as well, so a pending SHOW_COMMENT header hide can still
                        // run.
                        commentLoaded = true;
                    }
                });
    }

    private void getGifs(final int since_id) {
        getGifs(since_id, 0);
    }

    /**
     * Mirrors getComments for the gift tab, with the same cursor and merge rules.
     */
    private void getGifs(final int since_id, final int latest) {
        giftService.getMomentGifts(blogBean.getId(), since_id,
                10, latest, new Callback<List<SentGift>>() {
                    @Override
                    public void success(List<SentGift> beans,
                                        Response resp) {
                        giftLoaded = true;
                        if (beans != null && beans.size() == 0 && currentTab == 1) {
                            if (latest == 0 && sentGifts.size() > 0) {
                                Utils.showToast(
                                        getApplicationContext(),
                                        R.string.no_more_gifts);
                            } else if (sentGifts.size() > 0) {
                                Utils.showToast(
                                        getApplicationContext(),
                                        R.string.no_new_gifts);
                            }
                            refreshLayout.setRefreshing(false);
                        } else {
                            if (latest == 0) {
                                sentGifts.addAll(beans);
                            } else {
                                sentGifts.addAll(0, beans);
                            }
                            giftAdapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);
                            // The gift counter is the total popularity of the loaded gifts, not
                            // their number. Gifts of popularity 10 and 5 give 15, which replaces
                            // the stored value only if larger.
                            int gifts = 0;
                            for (SentGift gift : sentGifts) {
                                gifts += gift.getGift().getPopularity();
                            }

                            if (gifts > blogBean.getGifts()) {
                                blogBean.setGifts(gifts);
                                updateCouns();
                            }

                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LogUtil.d("gift", "get gift failed:" + error.getMessage());
                        Utils.showToast(MomentDetailActivity.this,
                                R.string.load_failed);
                        refreshLayout.setRefreshing(false);
                        // Set on failure as well, so a pending SHOW_GIFT header hide can still
                        // run.
                        giftLoaded = true;
                    }
                });
    }

    /**
     * Back first closes an open emoji panel, then an open gift panel, then asks before discarding
     * typed text. Only an empty box lets the default handling close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEmojiPan.getVisibility() == View.VISIBLE) {
                mEmojiPan.setVisibility(View.GONE);
                mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
            } else if (mGiftPan.getVisibility() == View.VISIBLE) {
                hideGiftPan();
            } else {
                if (!TextUtils.isEmpty(commentEdit.getText().toString())) {
                    showAbandonDialog();
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void showAbandonDialog() {
        // Confirming discards the typed text by finishing the screen.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.abandon_edit_title);
        dialog.setMessage(R.string.abandon_edit_content);
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * A bottom pull loads items past the last loaded one and a top pull loads items past the
     * first, on whichever tab is showing.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            if (currentTab == 0) {
                moreComments();
            } else {
                moreGifts();
            }
        } else {
            if (currentTab == 0) {
                refreshComments();
            } else {
                refreshGifts();
            }
        }
    }

    /**
     * With an empty list since_id stays 0, which is the same request as the first load.
     */
    private void moreComments() {
        int since_id = 0;
        if (commentBeans.size() > 0) {
            since_id = commentBeans.get(commentBeans.size() - 1).getId();
        }
        getComments(since_id);
    }

    private void moreGifts() {
        int since_id = 0;
        if (sentGifts.size() > 0) {
            since_id = sentGifts.get(sentGifts.size() - 1).getId();
        }
        getGifs(since_id);
    }

    /**
     * latest 1 makes the results go in at the top of the list.
     */
    private void refreshComments() {
        int since_id = 0;
        if (commentBeans.size() > 0) {
            since_id = commentBeans.get(0).getId();
        }
        getComments(since_id, 1);
    }

    private void refreshGifts() {
        int since_id = 0;
        if (sentGifts.size() > 0) {
            since_id = sentGifts.get(0).getId();
        }
        getGifs(since_id, 1);
    }

    private void postComment() {
        // Text that is only whitespace is refused, and the trimmed text is what gets sent.
        if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
            Utils.showToast(this, R.string.blog_empty_message);
        } else {
            // The button stays disabled until the request answers, so repeated taps can't post
            // twice; both outcomes enable it again.
            mSendBtn.setEnabled(false);
            SessionManager sessionManager = SessionManager
                    .getmInstance(this);
            commentService.sendComment(blogBean.getId(),
                    sessionManager.getID(), replyUserId, commentEdit.getText()
                            .toString().trim(), new Callback<Response>() {

                        @Override
                        public void success(Response t, Response response) {
                            Utils.showToast(MomentDetailActivity.this,
                                    R.string.send_comment_success);
                            commentEdit.setText("");
                            mSendBtn.setEnabled(true);
                            hideAll();
                            // The counter is raised locally by one. Then a refresh from the newest
                            // loaded comment with latest 1 puts the posted comment at the top.
                            int since_id = commentBeans.size() == 0 ? 0
                                    : commentBeans.get(0).getId();
                            int comment = blogBean.getComments();
                            comment++;
                            blogBean.setComments(comment);
                            updateCouns();

                            getComments(since_id, 1);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mSendBtn.setEnabled(true);
                            // A 404 answer gets its own message; other failures, including no
                            // response, get the general one.
                            if (error.getResponse() != null
                                    && error.getResponse().getStatus() == 404) {
                                Utils.showToast(
                                        MomentDetailActivity.this,
                                        R.string.send_comment_falied_blog_not_exist);
                            } else {
                                Utils.showToast(MomentDetailActivity.this,
                                        R.string.send_comment_falied);
                            }
                        }
                    });
        }
    }

    private void hideAll() {
        hideSoftInputView();
        hideGiftPan();
        hideEmojiPan();
    }

    private void sendGift(final GiftBean gift) {
        // The moment id is sent as a string; the receiver is the moment's author.
        new SendGiftDao().sendGift(this, blogBean.getId() + "",
                blogBean.getUser().getId(), gift.getId(), new RequestCallback() {

                    @Override
                    public void success() {
                        // Comment rows can carry a gift (see onItemLongClick), so both lists are
                        // refreshed from their newest items. The comment counter grows by one and
                        // the gift counter by the gift's popularity.
                        int since_id = 0;
                        if (sentGifts.size() > 0) {
                            since_id = sentGifts.get(0).getId();
                        }
                        getGifs(since_id, 1);
                        since_id = 0;
                        if (commentBeans.size() > 0) {
                            since_id = commentBeans.get(0).getId();
                        }
                        getComments(since_id, 1);
                        int gifts = blogBean.getGifts();
                        gifts += gift.getPopularity();
                        blogBean.setGifts(gifts);
                        int comment = blogBean.getComments();
                        comment++;
                        blogBean.setComments(comment);
                        updateCouns();
                        AnalyticsAgent.singleClick("35.1.2");
                        AnalyticsAgent.consumption(blogBean.getUser().getId(), UserType.E.name(), gift.getId(), gift.getName(), 1, gift.getPrice());
                    }

                    @Override
                    public void falied() {

                    }
                });
    }

    /**
     * Redraws both tab labels and replaces the pending activity result each time, so the caller
     * gets the latest counts and momentPosition when the screen finishes.
     */
    private void updateCouns() {
        giftView.setText(getString(R.string.gift_count, blogBean.getGifts()));
        commentView.setText(getString(R.string.comment_count, blogBean.getComments()));
        Intent intent = new Intent();
        intent.putExtra("moment_position", momentPosition);
        intent.putExtra("comment_count", blogBean.getComments());
        intent.putExtra("popularity_num", blogBean.getGifts());
        setResult(11, intent);
    }

    /**
     * Handles the action bar title and the header's delete link; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title:
                finish();
                break;
            case R.id.tv_moment_delete:
                showDeleteDialog();
                break;
        }
    }

    /**
     * The moment is deleted only after the user confirms.
     */
    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(R.string.tip);
        dialog.setMessage(R.string.delete_dialog_message);
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteMoment();

            }
        });
        dialog.show();
    }

    private void deleteMoment() {
        BlogService service = StarApplication.mRestAdapter
                .create(BlogService.class);
        // On success the caller learns of the deletion only when it passed a position.
        service.deleteBlog(blogBean.getId(), -1, new Callback<Response>() {

            @Override
            public void success(Response t, Response response) {
                Utils.showToast(getApplicationContext(),
                        R.string.delete_success);
                // Without a position, the caller receives whatever result updateCouns set last.
                if (momentPosition != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("moment_position", momentPosition);
                    setResult(Constant.RESULT_DELETE, intent);
                }
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                // A 400 answer is shown as the moment no longer existing; any other failure gets
                // the general message.
                if (error.getResponse() != null
                        && error.getResponse().getStatus() == 400) {
                    Utils.showToast(getApplicationContext(),
                            R.string.blog_not_exist);
                } else {
                    Utils.showToast(getApplicationContext(),
                            R.string.delete_failed);
                }
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("moment", "on item click");
        if (currentTab == 0) {
            // Positions include the two header rows, so subtracting the header count maps position
            // 2 to comment index 0. The range check ignores anything outside the list.
            int pos = position - mListView.getHeaderViewsCount();
            if (pos >= 0 && pos < commentBeans.size()) {
                CommentGiftBean commentBean = commentBeans.get(pos);
                commentEdit.setHint(getString(R.string.reply_hint, commentBean
                        .getFrom_user().getNickname()));
                replyUserId = commentBean.getFrom_user().getId();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses on an EmoticonsTextView skip this handler and are still reported as
        // handled.
        if (view != null && !(view instanceof EmoticonsTextView)) {
            if (currentTab == 0) {
                int pos = position - mListView.getHeaderViewsCount();
                if (pos <= commentBeans.size() && pos >= 0) {
                    final CommentGiftBean commentBean = commentBeans.get(pos);
                    // Rows that carry a gift can't be deleted here. A text comment can be deleted
                    // by the moment's author or by the comment's writer.
                    if (commentBean.getGift() == null) {
                        int uid = SessionManager.getmInstance(getApplicationContext()).getID();
                        if (uid == blogBean.getUser().getId() || commentBean.getFrom_user().getId() == uid) {
                            CommentMenu menu = new CommentMenu(this, commentBean.getId(), blogBean.getId(), new CommentMenu.OnItemClickListener() {
                                @Override
                                public void onDeleteSuccess() {
                                    // Removes by the index captured at press time, then lowers the
                                    // comment counter by one and redraws it.
                                    commentBeans.remove(pos);
                                    commentAdapter.notifyDataSetChanged();
                                    int comment = blogBean.getComments();
                                    comment--;
                                    blogBean.setComments(comment);
                                    updateCouns();
                                }
                            });
                            menu.show(view);
                        }
                    }
                } else {
                    return false;
                }
            }
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
