/*
 * Shows a video's comments, with pull-to-load in both directions and an input bar for posting or
 * replying. An emoji panel takes turns with the soft keyboard. initViews reads the video id,
 * builds the VideoService and a centered scale animation, wires the refresh layout, list, keyboard
 * and layout listeners and the emoji panel, and then loads with reference id 0. Pulls call
 * loadComments with 0 for newer items, or with the first loaded comment's id for older ones.
 * Tapping a comment sets replyToUserId, which the next addComment call sends along with the
 * trimmed text.
 */
package com.ralsania.lib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.CommentAdapter2;
import com.ralsania.lib.beans.NewCommentBean;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.services.VideoService;
import com.ralsania.lib.ui.KeyboardLayout;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_video_comment")
public class VideoCommentFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        v {
    @ViewById(resName = "layout_input_total_view")
    ViewGroup inputTotalView;
    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;
    @ViewById(resName = "emoji_pan")
    EmojiPanel emojiPan;
    @ViewById(resName = "iv_conv_emoji")
    ImageView emojiIcon;
    @ViewById(resName = "edt_comment")
    EmoticonsEditText editComment;
    @ViewById(resName = "btn_send_text")
    Button sendButton;
    @ViewById(resName = "list_comments")
    ListView commentList;
    @ViewById(resName = "keyboardLayout")
    KeyboardLayout keyboardLayout;

    List<NewCommentBean> comments;
    CommentAdapter2 commentAdapter;
    private VideoService videoService;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    boolean emojiShown;
    private int videoId;
    private Animation scaleAnimation;

    int replyIndex = -1;
    private int replyToUserId;

    /**
     * Sets videoId both on the field and in the arguments. The field is what initViews falls back
     * to, and the argument survives recreation of the fragment.
     */
    public static VideoCommentFragment newInstance(int vid) {
        VideoCommentFragment fragment = new VideoCommentFragment_();
        fragment.videoId = vid;
        Bundle args = new Bundle();
        args.putInt("video_id", vid);
        fragment.setArguments(args);
        return fragment;
    }

    @AfterViews
    void initViews() {
        if (getArguments() != null) {
            // The current field value is the default, so a bundle without "video_id" keeps
            // whatever newInstance stored.
            videoId = getArguments().getInt("video_id", videoId);
        }
        videoService = StarApplication.newApiAdapter.create(VideoService.class);
        // Grows from 20% to full size around the view's center over 250 ms.
        scaleAnimation =
                new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(250);
        // A failure in setupViews or the first load is logged instead of thrown. Steps after the
        // failing one are skipped, but the edit-text click listener below is still attached.
        try {
            setupViews();
            loadComments(0);
        } catch (Exception e) {
            Log.e("init", "error ", e);
        }
        editComment.setOnClickListener(new EditClickListener(this));
    }

    private void setupViews() {
        refreshLayout.a(this);
        refreshLayout.a(w.BOTH);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
        comments = new ArrayList<>();
        // Receives the same videoId that the requests use.
        commentAdapter = new CommentAdapter2(activity, comments, videoId);
        commentList.setAdapter(commentAdapter);
        commentList.setOnItemClickListener(this);
        keyboardLayout.setKeyboardListener(new KeyboardListener2(this));
        setupEmojiPan();
        // Starts the reply target at 0, the value sent when no comment has been tapped.
        resetReplyTarget();
        setupLayoutListener();
    }

    private void setupLayoutListener() {
        layoutListener = new GlobalLayoutListener(this);
        keyboardLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }


    private void setupEmojiPan() {
        emojiPan.setListener(new EmojiPanListener(this));
    }

    private void resetReplyTarget() {
        replyToUserId = 0;
    }

    @Click(resName = "iv_conv_emoji")
    void onEmojiIconClick() {
        // Only GONE counts as closed. A VISIBLE or INVISIBLE panel takes the else branch: it is
        // set to GONE and the keyboard is opened.
        if (emojiPan.getVisibility() == View.GONE) {
            showEmojiPan();
        } else {
            hideEmojiPan();
            showSoftInput();
        }
    }

    @Click(resName = "btn_send_text")
    void onSendClick() {
        sendComment();
    }

    final void hideEmojiPan() {
        if (emojiPan.getVisibility() != View.GONE) {
            emojiPan.setVisibility(View.GONE);
            emojiIcon.setImageResource(R.drawable.icon_btn_emoji);
        }
    }

    private void showEmojiPan() {
        // Opening the panel swaps the icon to the keyboard image and hides the soft keyboard, so
        // the panel is not shown together with the keyboard.
        if (emojiPan.getVisibility() != View.VISIBLE) {
            emojiPan.setVisibility(View.VISIBLE);
            emojiIcon.setImageResource(R.drawable.icon_soft_input);
            hideKeyboard();
        }
    }

    private void showSoftInput() {
        editComment.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
                toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    public void refresh() {
        // Shows the spinner first, then loads from reference 0, the same request as a bottom pull.
        refreshLayout.setRefreshing(true);
        loadComments(0);
    }


    private void loadComments(int refId) {
        // The refId is handed to CommentsLoadCallback too, so the response handler knows which
        // kind of load it answers.
        videoService.getComments(videoId, refId, new CommentsLoadCallback(this,
                activity, refId));
    }

    /**
     * Receives the pull direction. w.BOTTOM loads from reference 0 through loadNewerComments, and
     * any other value loads older comments.
     */
    @Override
    public void a(w swipyDirection) {
        if (swipyDirection == w.BOTTOM) {
            loadNewerComments();
        } else {
            loadOlderComments();
        }
    }

    private void loadNewerComments() {
        loadComments(0);
    }

    private void loadOlderComments() {
        int refId = 0;
        // With an empty list refId stays 0, so an older-load sends the same request as a newer
        // one. Otherwise the id of comments.get(0), for example 57, is the reference.
        if (comments.size() > 0) {
            refId = comments.get(0).getId();
        }
        loadComments(refId);
    }

    private void sendComment() {
        // Whitespace-only input counts as empty: "   " trims to "", so only a toast is shown. The
        // same trimmed text is what gets posted.
        if (TextUtils.isEmpty(editComment.getText().toString().trim())) {
            ScreenUtils.showToast(activity, R.string.blog_empty_message);
            return;
        }
        // Disabled before the request, so further taps cannot post the same text a second time.
        sendButton.setEnabled(false);
        videoService.addComment(videoId, replyToUserId,
                editComment.getText().toString().trim(),
                new AddCommentCallback(this, activity));
    }

    final void hideInputPanels() {
        hideKeyboard();
        hideEmojiPan();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d("moment", "on item click");
        // Positions include header rows, so the header count is subtracted to get a comments
        // index. With one header, position 3 maps to comments.get(2). A tap on a header gives a
        // negative index and is ignored.
        int i = position - commentList.getHeaderViewsCount();
        if (i >= 0 && i < comments.size()) {
            NewCommentBean comment = comments.get(i);
            editComment.setHint(getString(R.string.reply_hint, comment.getFromUser().getNickname()));
            // The reply target stays until another comment is tapped or resetReplyTarget runs, and
            // it goes out with the next comment sent.
            replyToUserId = comment.getFromUser().getId();
        }
    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
        Analytics.EventTracker.track("34.2");
    }

    @Override
    public boolean onBackPressed() {
        boolean result = false;
        // Consumes the back press only when an open emoji panel is closed; otherwise it returns
        // false.
        if (emojiPan != null && emojiPan.getVisibility() == View.VISIBLE) {
            hideEmojiPan();
            result = true;
        }
        return result;
    }
}
