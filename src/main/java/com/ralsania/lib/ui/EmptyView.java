/*
 * Placeholder view that replaces list content and switches among loading, empty, text-only and
 * error displays built on one icon, spinner and text layout. Each show method sets which widgets
 * are visible and records the state. The spinner's AnimationDrawable is stopped only when leaving
 * LOADING. A click calls the retry listener only while the state is ERROR.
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

public class EmptyView extends RelativeLayout implements View.OnClickListener {

	private TextView textView;
	private ImageView labelIcon, loadingIcon;

	private RetryListener retryListener;
	private String emptyText;
	/**
	 * Holds the last show call's state, and stays null when construction happens in the layout
	 * editor.
	 */
	private ViewState state;

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public EmptyView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.empty_view, this, true);
		labelIcon = (ImageView) findViewById(R.id.iv_label);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		textView = (TextView) findViewById(R.id.tv_text);
		emptyText = context.getString(R.string.no_content);
		setOnClickListener(this);

		// Skipped in the layout editor preview, so the animation does not start there.
		if (!isInEditMode()) showLoading();
	}

	public void showLoading() {
		labelIcon.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.VISIBLE);
		((AnimationDrawable) loadingIcon.getDrawable()).start();
		textView.setText(R.string.loading);
		state = ViewState.LOADING;
	}

	public void showEmpty() {
		if (state == ViewState.LOADING) ((AnimationDrawable) loadingIcon.getDrawable()).stop();
		labelIcon.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.GONE);
		labelIcon.setImageResource(R.drawable.error_face);
		textView.setText(emptyText);
		state = ViewState.EMPTY;
	}

	public void showTextOnly() {
		if (state == ViewState.LOADING) ((AnimationDrawable) loadingIcon.getDrawable()).stop();
		loadingIcon.setVisibility(View.GONE);
		labelIcon.setVisibility(View.GONE);
		textView.setText(emptyText);
		// Records EMPTY like showEmpty does, so a click here does not retry.
		state = ViewState.EMPTY;
	}

	public void showError() {
		if (state == ViewState.LOADING) ((AnimationDrawable) loadingIcon.getDrawable()).stop();
		labelIcon.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.GONE);
		labelIcon.setImageResource(R.drawable.error_face);
		textView.setText(R.string.empty_error);
		state = ViewState.ERROR;
	}

	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
		// Replaces the visible text immediately, even while the loading or error label is showing.
		textView.setText(emptyText);
	}

	public void setRetryListener(RetryListener retryListener) {
		this.retryListener = retryListener;
	}

	@Override
	public void onClick(View v) {
		if (state == ViewState.ERROR && retryListener != null) retryListener.onRetry();
	}

}
