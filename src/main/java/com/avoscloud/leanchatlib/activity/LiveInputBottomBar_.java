/*
 * Subclass that supplies the view setup for LiveInputBottomBar: it inflates the layout into itself
 * once, looks up every annotated view, wires the chat and gift buttons to their handlers, and only
 * then calls init. Each constructor registers the instance with its own notifier, and
 * onFinishInflate fires that notifier; the static build methods call onFinishInflate themselves
 * for instances created in code.
 */
package com.avoscloud.leanchatlib.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.rj.stars.R;
import org.rj.stars.emoji.EmoticonsEditText;

public final class LiveInputBottomBar_ extends LiveInputBottomBar
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice, since both build and the framework can call
     * onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LiveInputBottomBar_(Context context) {
        super(context);
        init_();
    }

    public LiveInputBottomBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static LiveInputBottomBar build(Context context) {
        LiveInputBottomBar_ instance = new LiveInputBottomBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.live_chat_input_bottom_bar_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The shared notifier is swapped for this instance's own only while registering and is
        // then restored, so the listener is registered on this instance's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static LiveInputBottomBar build(Context context, AttributeSet attrs) {
        LiveInputBottomBar_ instance = new LiveInputBottomBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public void onViewChanged(HasViews hasViews) {
        bottomInput = hasViews.findViewById(R.id.ll_live_input);
        textSendBtn = (ImageButton) hasViews.findViewById(R.id.btn_send_text);
        contentEditText = (EmoticonsEditText) hasViews.findViewById(R.id.edt_chat);
        shareBtn = hasViews.findViewById(R.id.iv_live_share);
        giftBtn = hasViews.findViewById(R.id.iv_live_gift);
        overTurnBtn = hasViews.findViewById(R.id.iv_live_overturn);
        bottomButton = hasViews.findViewById(R.id.rl_live_bottomButton);
        chatBtn = hasViews.findViewById(R.id.iv_live_chat);
        closeBtn = hasViews.findViewById(R.id.iv_live_close);
        // Click listeners are attached only when the view exists in the layout; init runs last
        // because it sets listeners on the fields bound above.
        if (chatBtn != null) {
            chatBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    LiveInputBottomBar_.this.liveChatClick();
                }
            });
        }
        if (giftBtn != null) {
            giftBtn.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    LiveInputBottomBar_.this.showGiftPan();
                }
            });
        }
        init();
    }

}
