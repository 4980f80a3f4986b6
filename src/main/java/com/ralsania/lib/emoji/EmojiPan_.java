/*
 * Emoji panel view that, on its first onFinishInflate, inflates emoji_layout into itself, then
 * looks up the ViewPager and CirclePageIndicator into the inherited fields and calls init(). The
 * constructor registers the view on its own notifier, so the notifyViewChanged call in
 * onFinishInflate reaches only this view's onViewChanged.
 */
package com.ralsania.lib.emoji;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.ralsania.lib.R;
import com.ralsania.lib.ui.CirclePageIndicator;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmojiPan_ extends EmojiPan implements HasViews, OnViewChangedListener {

	/**
	 * Guards against inflating emoji_layout a second time if onFinishInflate runs again.
	 */
	private boolean inflated = false;
	private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

	public EmojiPan_(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerNotifier();
	}

	public void onFinishInflate() {
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.emoji_layout, this);
			viewChangedNotifier.notifyViewChanged(this);
		}
		super.onFinishInflate();
	}

	private void registerNotifier() {
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(viewChangedNotifier);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Restores whichever notifier was current before, so views that register later are not
		// attached to this one.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		pagerIndicator = ((CirclePageIndicator) hasViews
				.findViewById(R.id.indicator));
		viewPager = ((ViewPager) hasViews.findViewById(R.id.pager_emo));
		init();
	}

}
