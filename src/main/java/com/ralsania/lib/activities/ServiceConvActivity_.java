/*
 * Wires ServiceConvActivity to its layout and views. onCreate makes this instance's
 * OnViewChangedNotifier current while the superclass creates, then inflates activity_conversation.
 * Each setContentView overload notifies listeners, which leads to onViewChanged: it looks up the
 * annotated view fields by id, attaches the capture, select, add and emoji click handlers, then
 * runs onViewsReady. The two UI-thread methods are overridden to post the parent implementation
 * onto the main looper.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.ralsania.lib.R;
import com.ralsania.lib.emoji.EmojiPanel;
import com.ralsania.lib.ui.KeyboardLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ServiceConvActivity_ extends ServiceConvActivity implements HasViews, OnViewChangedListener {


    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so this activity's listener
        // registration lands only on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_conversation);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 a non-repeated back press is turned into onBackPressed here; the key still
        // goes on to the parent onKeyDown, which closes open panels first.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is absent from the layout, and the click bindings
        // below are skipped for null views.
        keyboardLayout = ((KeyboardLayout) hasViews.findViewById(R.id.layout_conv));
        conversationList = ((ListView) hasViews.findViewById(R.id.list_conversation));
        addContainer = ((View) hasViews.findViewById(R.id.conv_add_container));
        emojiButton = ((ImageView) hasViews.findViewById(R.id.iv_conv_emoji));
        addButton = ((ImageView) hasViews.findViewById(R.id.iv_conv_add));
        sendButton = ((Button) hasViews.findViewById(R.id.btn_send_text));
        messageInput = ((EditText) hasViews.findViewById(R.id.edt_conv));
        sendGiftButton = ((ImageView) hasViews.findViewById(R.id.iv_send_gift));
        refreshLayout = ((SwipyRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
        emojiPanel = ((EmojiPanel) hasViews.findViewById(R.id.emoji_pan));
        {

            View view = hasViews.findViewById(R.id.conv_capture_image);

            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        captureImage();
                    }

                });
            }

        }

        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toggleAddPanel();
                }

            });
        }
        if (emojiButton != null) {
            emojiButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    toggleEmojiPanel();
                }

            });
        }
        {

            View view = hasViews.findViewById(R.id.conv_select_image);

            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        selectImage();
                    }

                });
            }

        }
        // Called last, so the view fields and click handlers are set before the parent's setup
        // runs.
        onViewsReady();
    }

    @Override
    public void updateStatusIcon(final ImageView icon, final int status) {
        // Posting to the main looper defers the work even when called on the main thread, so
        // initAdapter returns before adapter is assigned.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                ServiceConvActivity_.super.updateStatusIcon(icon, status);
            }
        });
    }

    @Override
    public void initAdapter() {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                ServiceConvActivity_.super.initAdapter();
            }
        });
    }

}
