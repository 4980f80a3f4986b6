/*
 * Placeholder for a followed-live list that, when empty, shows a bottom view and a find-more
 * button under the empty icon and text. Loading hides those extras and starts the spinner.
 * showEmpty stops the spinner, reveals the extras and records EMPTY. The root view does not
 * register itself as a click listener, so clicks arrive only from the find-more button.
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

public class EmptyViewForHomeLiveFocus extends RelativeLayout implements View.OnClickListener {

    private TextView textView;

    private View bottomView;

    private ImageView labelIcon, loadingIcon, findMoreIcon;

    private FindMoreListener findMoreListener;

    private String emptyText;

    /**
     * Set to LOADING during construction, because initView always ends with showLoading.
     */
    private FocusState state;


    public EmptyViewForHomeLiveFocus(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyViewForHomeLiveFocus(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.empty_view_for_home_live_focus, this, true);

        labelIcon = (ImageView) findViewById(R.id.iv_label);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        textView = (TextView) findViewById(R.id.tv_text);
        bottomView = findViewById(R.id.view);
        findMoreIcon = (ImageView) findViewById(R.id.iv_find_more);
        findMoreIcon.setOnClickListener(this);

        emptyText = context.getString(R.string.no_content);
        findMoreIcon.setOnClickListener(this);
        showLoading();
    }

    public void showLoading() {
        labelIcon.setVisibility(View.GONE);
        // The extras are hidden during loading so only the spinner and loading text appear.
        bottomView.setVisibility(GONE);
        findMoreIcon.setVisibility(GONE);
        loadingIcon.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingIcon.getDrawable()).start();
        textView.setText(R.string.loading);
        state = FocusState.LOADING;

    }

    public void showEmpty() {
        // Stops the spinner only when leaving LOADING, matching the other empty views.
        if (state == FocusState.LOADING) ((AnimationDrawable) loadingIcon.getDrawable()).stop();
        labelIcon.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.GONE);
        labelIcon.setImageResource(R.drawable.icon_home_live_empty);
        textView.setText(emptyText);
        bottomView.setVisibility(View.VISIBLE);
        findMoreIcon.setVisibility(View.VISIBLE);
        findMoreIcon.setOnClickListener(this);
        state = FocusState.EMPTY;
    }

    /**
     * Overwrites the current text even while the loading label is shown.
     */
    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        textView.setText(emptyText);
    }

    public void setFindMoreListener(FindMoreListener findMoreListener) {
        this.findMoreListener = findMoreListener;
    }

    @Override
    public void onClick(View v) {
        // Either condition calls onFindMore, and a null listener makes clicks do nothing.
        if (state == FocusState.ERROR && findMoreListener != null)
            findMoreListener.onFindMore();
        else if (findMoreListener != null && v.getId() == R.id.iv_find_more)
            findMoreListener.onFindMore();
    }

}
