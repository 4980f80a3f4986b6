/*
 * Placeholder for a home live list with loading, empty and full states. The full state hides both
 * icons and blanks the text. It follows the same pattern as EmptyView: each show method sets
 * visibility and records a HomeLiveState, and the spinner animation stops only when leaving
 * LOADING.
 */
package com.ralsania.lib.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsania.lib.R;

public class EmptyViewForHomeLive extends RelativeLayout implements View.OnClickListener {

    private TextView textView;
    private ImageView labelIcon, loadingIcon;
    private HomeLiveRetryListener retryListener;
    private String emptyText;
    private HomeLiveState state;


    public EmptyViewForHomeLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyViewForHomeLive(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.empty_view_for_home_live, this, true);
        labelIcon = (ImageView) findViewById(R.id.iv_label);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        textView = (TextView) findViewById(R.id.tv_text);
        emptyText = context.getString(R.string.no_content);
        setOnClickListener(this);

        // There is no isInEditMode check here, unlike EmptyView, so the spinner also starts in
        // layout previews.
        showLoading();
    }

    public void showLoading() {
        labelIcon.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingIcon.getDrawable()).start();
        textView.setText(R.string.loading);
        state = HomeLiveState.LOADING;
    }

    public void showEmpty() {
        // Stopping only from LOADING avoids touching an animation that the current state never
        // started.
        if (state == HomeLiveState.LOADING) ((AnimationDrawable) loadingIcon.getDrawable()).stop();
        labelIcon.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.GONE);
        labelIcon.setImageResource(R.drawable.icon_home_live_empty);
        textView.setText(emptyText);
        state = HomeLiveState.EMPTY;
    }

    /**
     * Clears everything so the list content behind can show. If it is called after showEmpty, the
     * spinner is already stopped and nothing is touched.
     */
    public void showFull() {
        if (state == HomeLiveState.LOADING) ((AnimationDrawable) loadingIcon.getDrawable()).stop();
        labelIcon.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);
        textView.setText("");
        state = HomeLiveState.FULL;
    }

    /**
     * Stores the text for later showEmpty calls and also overwrites what is shown now, including
     * the loading label or the blank full state.
     */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        textView.setText(emptyText);
    }

    @Override
    public void onClick(View v) {
        if (state == HomeLiveState.ERROR && retryListener != null) retryListener.onRetry();
    }

}
