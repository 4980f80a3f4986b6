/*
 * Extends LiveGiftPan to inflate its layout into itself, bind the view fields and click listeners,
 * and then call init. Each constructor registers the instance with its own notifier.
 * onFinishInflate inflates once and fires that notifier, which calls onViewChanged, so the view
 * fields stay null until inflation. build creates an instance and inflates it at once, for use
 * from code.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.rj.stars.R;

public final class LiveGiftPan_
		extends LiveGiftPan
		implements HasViews, OnViewChangedListener {

	/**
	 * Keeps the layout from being inflated twice when onFinishInflate runs more than once, for
	 * example via build and then the framework.
	 */
	private boolean alreadyInflated_ = false;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	public LiveGiftPan_(Context context) {
		super(context);
		init_();
	}

	public LiveGiftPan_(Context context, AttributeSet attrs) {
		super(context, attrs);
		init_();
	}

	/**
	 * For creation in code, where no XML inflation would call onFinishInflate.
	 */
	public static LiveGiftPan build(Context context) {
		LiveGiftPan_ instance = new LiveGiftPan_(context);
		instance.onFinishInflate();
		return instance;
	}

	@Override
	public void onFinishInflate() {
		if (!alreadyInflated_) {
			alreadyInflated_ = true;
			inflate(getContext(), R.layout.support_live_gift_layout, this);
			onViewChangedNotifier_.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	/**
	 * Installs this instance's notifier just long enough to register as its listener, then puts
	 * the previous notifier back.
	 */
	private void init_() {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static LiveGiftPan build(Context context, AttributeSet attrs) {
		LiveGiftPan_ instance = new LiveGiftPan_(context, attrs);
		instance.onFinishInflate();
		return instance;
	}

	/**
	 * Looks up each view by id and wires clicks to prePaid, sendGift and hitCombo only for views
	 * that exist; init runs last because it uses these fields.
	 */
	@Override
	public void onViewChanged(HasViews hasViews) {
		indicator = ((CirclePageIndicator) hasViews.findViewById(R.id.indicator));
		countDown = ((TextView) hasViews.findViewById(R.id.tv_count_down));
		doubleHitBtn = ((RelativeLayout) hasViews.findViewById(R.id.double_hit));
		pager_emo = ((ViewPager) hasViews.findViewById(R.id.pager_emo));
		sendBtn = ((Button) hasViews.findViewById(R.id.btn_send_gift));
		userCoin = ((TextView) hasViews.findViewById(R.id.tv_left_coin));
		buttomBar = ((RelativeLayout) hasViews.findViewById(R.id.rl_buttom_bar));
		View view_prepaid = hasViews.findViewById(R.id.tv_prepaid);
		if (view_prepaid != null) {
			view_prepaid.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					prePaid();
				}
			});
		}
		if (sendBtn != null) {
			sendBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					sendGift();
				}
			});
		}
		if (doubleHitBtn != null) {
			doubleHitBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					hitCombo();
				}
			});
		}
		init();
	}
}
