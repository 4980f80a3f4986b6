/*
 * Subclass that carries out the view binding declared by the annotations on
 * AnnounceReviewDetailActivity. During onCreate it registers itself as the listener of its own
 * OnViewChangedNotifier. When setContentView inflates the layout, the notifier calls
 * onViewChanged, which looks up every view field by id, attaches the click handlers and only then
 * calls initialize. Any code that needs the bound views must therefore run after setContentView.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.emoji.EmoticonsEditText;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.KeyboardLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnnounceReviewDetailActivity_ extends AnnounceReviewDetailActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    /**
     * This activity's notifier is swapped in only around super.onCreate, so the registration in
     * registerListener goes to it, and the previous notifier is restored afterwards. The layout is
     * set last, which triggers onViewChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_announce_review_detail);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each setContentView overload notifies after super has set the content, so findViewById in
     * onViewChanged can see the new views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view,
                               ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    /**
     * Only on SDK versions below 5, a first back-key press calls onBackPressed directly; the event
     * is still passed on to super either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5)
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every field is assigned before initialize runs, because initialize and the setup methods it
     * calls read them. Each click binding checks for null, so a layout without that id simply gets
     * no handler. The back button has no field and is bound only for its click.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        commentFrame = ((FrameLayout) hasViews.findViewById(R.id.comment_framelayout));
        commentText = ((TextView) hasViews.findViewById(R.id.tv_comment));
        focusPager = ((ViewPager) hasViews.findViewById(R.id.vp_focus));
        contentLayout = ((ViewGroup) hasViews.findViewById(R.id.layout_content));
        commentListView = ((ListView) hasViews.findViewById(R.id.comment_list_view));
        applyStarLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_apply_star));
        commentEmptyView = ((EmptyView) hasViews.findViewById(R.id.comment_empty_view));
        keyboard = ((KeyboardLayout) hasViews.findViewById(R.id.keyboardLayout));
        emojiToggle = ((ImageView) hasViews.findViewById(R.id.iv_conv_emoji));
        emojiPanel = ((EmojiPanel) hasViews.findViewById(R.id.emoji_pan));
        starGrid = ((GridView) hasViews.findViewById(R.id.gv_star));
        commentEdit = ((EmoticonsEditText) hasViews.findViewById(R.id.edt_comment));
        picFrame = ((FrameLayout) hasViews.findViewById(R.id.fl_pic));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.comment_refresh_layout));
        currentPageText = ((TextView) hasViews.findViewById(R.id.tv_announce_review_current));
        emptyView = ((EmptyView) hasViews.findViewById(R.id.empty_view));
        sendButton = ((Button) hasViews.findViewById(R.id.btn_send_text));
        announceInputLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_announce_input));
        {
            View view = hasViews.findViewById(R.id.btn_send_text);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendComment();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_announce_review_back);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_conv_emoji);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleEmojiPanel();
                    }
                });
            }
        }
        // Called last, once all views and click handlers are in place.
        initialize();
    }

}
