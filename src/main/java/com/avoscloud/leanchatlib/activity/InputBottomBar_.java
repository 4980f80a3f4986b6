/*
 * Builds the chat input bar as a subclass of InputBottomBar that inflates its own layout once,
 * binds the child views to the parent's fields and wires their click handlers. Each constructor
 * registers the instance as a listener on its private notifier. onFinishInflate then inflates the
 * layout and fires that notifier, which runs onViewChanged. The build factories call
 * onFinishInflate themselves, because a view created in code does not get that callback from XML
 * inflation.
 */
package com.avoscloud.leanchatlib.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.avoscloud.leanchatlib.view.RecordButton;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.rj.stars.R;
import org.rj.stars.emoji.EmojiPan;
import org.rj.stars.emoji.EmoticonsEditText;
import org.rj.stars.ui.GiftPan;

public final class InputBottomBar_ extends InputBottomBar
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice if onFinishInflate is called again after a build factory has
     * already called it.
     */
    private boolean alreadyInflated_ = false;

    /**
     * This instance's own notifier. It has exactly this view as its listener, so notifying it
     * binds only this view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public InputBottomBar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public InputBottomBar_(Context context) {
        super(context);
        init_();
    }

    public static InputBottomBar build(Context context, AttributeSet attrs) {
        InputBottomBar_ instance = new InputBottomBar_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static InputBottomBar build(Context context) {
        InputBottomBar_ instance = new InputBottomBar_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate()
    {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children under this view as root, so the findViewById calls in
            // onViewChanged search them.
            inflate(getContext(), R.layout.chat_input_bottom_bar_layout, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after binding, so the parent's onFinishInflate already sees the bound fields.
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped to this instance's notifier for the registration,
        // then restored, so any notifier already in use elsewhere is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field is null when its id is absent from the layout, and a cast throws if the view
        // there has a different type.
        recordBtn = (RecordButton) hasViews.findViewById(R.id.input_bar_btn_record);
        mGiftPan = (GiftPan) hasViews.findViewById(R.id.gift_pan);
        moreLayout = hasViews.findViewById(R.id.input_bar_layout_action);
        cameraBtn = hasViews.findViewById(R.id.input_bar_btn_camera);
        mSendBtn = (ImageButton) hasViews.findViewById(R.id.btn_send_text);
        pictureBtn = hasViews.findViewById(R.id.input_bar_btn_picture);
        videoBtn = hasViews.findViewById(R.id.input_bar_btn_video);
        mEmojiPan = (EmojiPan) hasViews.findViewById(R.id.emoji_pan);
        mEmojiView = (ImageView) hasViews.findViewById(R.id.iv_conv_emoji);
        layoutBtnMore = hasViews.findViewById(R.id.layout_btn_more);
        mSendGift = (ImageView) hasViews.findViewById(R.id.iv_send_gift);
        contentEditText = (EmoticonsEditText) hasViews.findViewById(R.id.edt_chat);
        {
            // Each click handler is attached only when its view exists, so a missing id skips that
            // handler instead of failing.
            View view = hasViews.findViewById(R.id.iv_send_gift);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputBottomBar_.this.showGiftPan();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_conv_more);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputBottomBar_.this.showMoreLayout();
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
                        InputBottomBar_.this.emojiClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.iv_conv_voice);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputBottomBar_.this.reverseAudioLayout();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.edt_chat);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputBottomBar_.this.editChatClick();
                    }
                });
            }
        }
        // Called last, so init can rely on every field and click handler above being set.
        init();
    }
}
