/*
 * Shows and posts comments for one video, with an emoji panel and a reply target taken from a
 * tapped comment. init reads the video id, builds the list and input handlers, then loads the
 * comments. getComments is the single loader: an id of 0 or less replaces the whole list and
 * scrolls to the end, while a positive id prepends newer comments to the front. A layout listener
 * moves the content and resizes the input bar when the soft keyboard takes up the bottom of the
 * window. postComment sends the trimmed text with replyUserId and then reloads everything. The
 * host must be a VideoDetailActivity, because several callbacks cast mActivity to it.
 */
package org.rj.stars.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.VideoDetailActivity;
import org.rj.stars.adapters.VideoCommentAdapter;
import org.rj.stars.beans.NewCommentBean;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.services.VideoService;
import org.rj.stars.services.result.ResultCode;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.KeyboardLayout;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_video_comment)
public class VideoCommentFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    @ViewById(R.id.list_comments)
    ListView mListView;
    @ViewById(R.id.edt_comment)
    EmoticonsEditText commentEdit;
    @ViewById(R.id.btn_send_text)
    Button mSendBtn;
    @ViewById(R.id.emoji_pan)
    EmojiPan mEmojiPan;
    @ViewById(R.id.iv_conv_emoji)
    ImageView mEmojiView;
    @ViewById(R.id.keyboardLayout)
    KeyboardLayout contentLayout;
    @ViewById(R.id.layout_input_total_view)
    ViewGroup inputLayout;

    private VideoCommentAdapter videoCommentAdapter;
    private List<NewCommentBean> commentList;
    /**
     * Set by the keyboard state listener; it is not read anywhere in this class.
     */
    private boolean needScrollToLast;
    private int vid;
    /**
     * User being replied to; 0 is the value used for a plain comment. onItemClick sets it, and a
     * successful post resets it to 0.
     */
    private int replyUserId;
    private VideoService service;
    private Animation scaleAnim;
    /**
     * Kept in a field so the same listener instance can be referred to after it is registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    // 输入框的高度
    private int inputHeight = -1;

    public static VideoCommentFragment getInstance(int vid) {
        VideoCommentFragment videoCommentFragment = new VideoCommentFragment_();
        // The id is stored both in the field and in the arguments; init reads the arguments with
        // the field as the default, so a re-created fragment still gets it.
        videoCommentFragment.vid = vid;
        Bundle args = new Bundle();
        args.putInt("vid", vid);
        videoCommentFragment.setArguments(args);
        return videoCommentFragment;
    }

    @AfterViews
    void init() {
        if (getArguments() != null) {
            vid = getArguments().getInt("vid", vid);
        }
        service = StarApplication.mRestAdapterNew.create(VideoService.class);

        scaleAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(250);
        // Any exception thrown while building the views or starting the load is logged rather than
        // thrown, and the click listener below is still attached.
        try {
            initViews();
            getComments(0);
        } catch (Exception e) {
            Log.e("init", "error ", e);
        }

        // Tapping the text box closes the emoji panel so it does not sit alongside the keyboard.
        commentEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmojiPan();
            }
        });
    }

    private void initViews() {
        refreshLayout.setOnRefreshListener(this);
        // BOTH lets a pull at the top fetch newer comments and a pull at the bottom reload the
        // whole list; getComments narrows this to BOTTOM when nothing newer comes back.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        commentList = new ArrayList<>();
        videoCommentAdapter = new VideoCommentAdapter(mActivity, commentList, vid);
        mListView.setAdapter(videoCommentAdapter);
        mListView.setOnItemClickListener(this);

        contentLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int stateCode) {
                // State code -3 hides the activity's header and the emoji panel and sets
                // needScrollToLast; any other code clears that flag.
                if (stateCode == -3) {
                    ((VideoDetailActivity)mActivity).hideLayoutHead();
                    needScrollToLast = true;
                    hideEmojiPan();
                } else {
                    needScrollToLast = false;
                }
            }
        });
        initEmojiPan();
        setSoftKeyListener();
        controlKeyboardLayout();
    }

    private void controlKeyboardLayout() {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentLayout.getRootView().getHeight();
                // The part of the root view below the visible frame; for example, a root 1920 px
                // tall with a visible bottom at 1100 gives 820, so the content scrolls up by 820.
                int heightDiff = screenHeight - r.bottom;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) inputLayout.getLayoutParams();
                // more than 100px hidden at the bottom is taken as the soft keyboard being open
                if (heightDiff > 100) {
                    contentLayout.scrollTo(0, heightDiff);
                    layoutParams.height = inputHeight - heightDiff;
                    inputLayout.setLayoutParams(layoutParams);
                } else if (layoutParams.height != Utils.dpToPx(mActivity, 52)) { // a new height only: each set lays out again
                    contentLayout.scrollTo(0, 0);
                    layoutParams.height = Utils.dpToPx(mActivity, 52);
                    inputLayout.setLayoutParams(layoutParams);
                }
            }
        };
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void initEmojiPan() {
        mEmojiPan.setEmojiListener(new EmojiPan.onEmojiSelectedListener() {
            @Override
            public void onEmojiSelected(String em) {
                if (commentEdit != null && !TextUtils.isEmpty(em)) {
                    int curPos = commentEdit.getSelectionStart();
                    // Editable.insert changes the text in place at the cursor. setText then resets
                    // the cursor, so it is moved to just after the emoji: a cursor at 3 with an
                    // emoji two chars long ends at 5.
                    CharSequence curContent = commentEdit.getText().insert(curPos, em);
                    commentEdit.setText(curContent);
                    CharSequence info = commentEdit.getText();
                    if (info instanceof Spannable) {
                        Spannable spanText = (Spannable) info;
                        Selection.setSelection(spanText, curPos + em.length());
                    }
                }
            }
        });
    }

    private void setSoftKeyListener() {
        replyUserId = 0;
    }

    @Click(R.id.iv_conv_emoji)
    void emojiClicked() {
        // The button toggles: a hidden panel opens, which closes the keyboard, and an open panel
        // closes and the keyboard is brought back.
        if (mEmojiPan.getVisibility() == View.GONE) {
            showEmojiPan();
        } else {
            hideEmojiPan();
            showSoftInptView();
        }
    }

    @Click(R.id.btn_send_text)
    void send() {
        postComment();
    }

    private void hideEmojiPan() {
        if (mEmojiPan.getVisibility() != View.GONE) {
            mEmojiPan.setVisibility(View.GONE);
            mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
        }
    }

    private void showEmojiPan() {
        if (mEmojiPan.getVisibility() != View.VISIBLE) {
            mEmojiPan.setVisibility(View.VISIBLE);
            mEmojiView.setImageResource(R.drawable.icon_soft_input);
            hideSoftInputView();
        }
    }

    private void showSoftInptView() {
        commentEdit.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Called from outside to show the spinner and load the whole list again.
     */
    public void showComment() {
        refreshLayout.setRefreshing(true);
        getComments(0);
    }

    private void getComments(final int since_id) {
        service.getComments(vid, since_id, new ServiceResult<VideoService.CommentList>(mActivity) {
            @Override
            public void success(VideoService.CommentList result) {
                if (result != null && result.comments != null && result.comments.size() != 0) {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                    // A since_id of 0 or less means a full reload, so the old list is dropped
                    // first; either way the new comments go to the front.
                    if (since_id <= 0) {
                        commentList.clear();
                    }
                    commentList.addAll(0, result.comments);
                    ((VideoDetailActivity) mActivity).updateCommentsCount(result.totalCommentCount);
                } else if (since_id > 0) {
                    Utils.showToast(mActivity, R.string.no_more);
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
                }
                // The spinner is stopped and the list redrawn on every success, even when nothing
                // changed.
                refreshLayout.setRefreshing(false);
                videoCommentAdapter.notifyDataSetChanged();
                // Only full reloads jump to the last row; prepending newer comments keeps the
                // current scroll position.
                if (since_id <= 0) {
                    mListView.smoothScrollToPosition(mListView.getCount() - 1);
                }
            }

            @Override
            public void error() {
                super.error();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Back with the emoji panel open only closes it; back with text in the box is kept here; back
     * with an empty box and any other key go to the activity, whose result is returned. Both cases
     * kept here return false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mEmojiPan.getVisibility() == View.VISIBLE) {
                mEmojiPan.setVisibility(View.GONE);
                mEmojiView.setImageResource(R.drawable.icon_btn_emoji);
            } else if (TextUtils.isEmpty(commentEdit.getText().toString())) {
                handled = mActivity.onKeyDown(keyCode, event);
            }
        } else {
            handled = mActivity.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A bottom pull reloads from id 0, while a top pull asks for comments newer than the first
        // one held.
        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            moreComments();
        } else {
            refreshComments();
        }
    }

    private void moreComments() {
        getComments(0);
    }

    private void refreshComments() {
        int since_id = 0;
        if (commentList.size() > 0) {
            // The first item is the front of the list, where getComments puts the newest batch.
            since_id = commentList.get(0).getId();
        }
        getComments(since_id);
    }

    private void postComment() {
        if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
            Utils.showToast(mActivity, R.string.blog_empty_message);
        } else {
            // The button stays disabled until the request reports back, so another tap cannot post
            // the same text while it is pending; every callback below enables it again.
            mSendBtn.setEnabled(false);
            service.addComment(vid, replyUserId, commentEdit.getText().toString().trim(), new ServiceResult<Object>(mActivity) {
                @Override
                public void success(Object o) {
                    super.success(o);
                    Utils.showToast(mActivity, R.string.send_comment_success);
                    // On success the box, the reply target and the hint are reset, the keyboard
                    // and emoji panel close, and the list is reloaded from id 0 so the new comment
                    // appears.
                    commentEdit.setText("");
                    replyUserId = 0;
                    commentEdit.setHint(R.string.video_comment_hint);
                    mSendBtn.setEnabled(true);
                    hideAll();
                    getComments(0);
                }

                @Override
                public void error() {
                    Utils.showToast(mActivity, R.string.send_comment_falied);
                    mSendBtn.setEnabled(true);
                }

                @Override
                public void otherCode(int code) {
                    // Only NO_THIS_ID gets its own message; any other code just enables the button
                    // again.
                    if (code == ResultCode.NO_THIS_ID) {
                        Utils.showToast(mActivity, R.string.send_comment_falied_video_not_exist);
                    }
                    mSendBtn.setEnabled(true);
                }
            });
        }
    }

    private void hideAll() {
        hideSoftInputView();
        hideEmojiPan();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d("moment", "on item click");
        // Header rows are subtracted so the position indexes commentList, and taps outside its
        // range are ignored.
        int pos = position - mListView.getHeaderViewsCount();
        if (pos >= 0 && pos < commentList.size()) {
            NewCommentBean commentBean = commentList.get(pos);
            commentEdit.setHint(getString(R.string.reply_hint, commentBean.getFromUser().getNickname()));
            // The next post is sent as a reply to this comment's author until a post succeeds.
            replyUserId = commentBean.getFromUser().getId();
        }
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        AnalyticsAgent.tabClick("34.2");
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the emoji panel is open; otherwise the caller handles
        // it.
        boolean handled = false;
        if (mEmojiPan != null && mEmojiPan.getVisibility() == View.VISIBLE) {
            hideEmojiPan();
            handled = true;
        }
        return handled;
    }
}
