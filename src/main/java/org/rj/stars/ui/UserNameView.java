/*
 * A horizontally scrolling strip that shows a single-line name followed by an optional rank label
 * and, when the row is wider than the view, scrolls it slowly to the end by itself. The
 * constructor builds a LinearLayout row holding the name TextView, sizing and colouring it from
 * styled attributes. The setters change the name text and create or hide the labels. Each layout
 * that finds the row overflowing posts a runnable after 500 ms. The runnable then keeps stepping
 * the scroll until the row's end is visible. Touch handling keeps children from getting touches
 * and never hands events to the built-in scroller.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.beans.UserBean;
import org.rj.stars.utils.Utils;

public class UserNameView extends HorizontalScrollView {

	private int mNameTextSize;
	private TextView mNameView;
	private LinearLayout mContentLayout;
	private TextView mTyrankLabel;
	private TextView mSuperLabel;
	private Handler mHadler;
	private Runnable mScrollRunnable;
	/**
	 * Static, so every instance shares it; only the first construction computes it (5dp in px),
	 * because later ones see a positive value.
	 */
	private static int mLabelPadding;
	/**
	 * -1 marks a colour not yet parsed; being static, each colour is parsed at most once per
	 * process.
	 */
	private static int mTyrankBg = -1, mSuperBg = -1;
	/**
	 * Height given to each label, derived in init from the name's font metrics so labels stay
	 * shorter than the name line.
	 */
	private int mNameTextHeight;
	private int width;
	/**
	 * Margin in dp taken off each side of the default width to cap the name's width; 0 leaves the
	 * width uncapped.
	 */
	private int gapMaxWidthScreen;

	public UserNameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void setMaxWidth() {
	}

	private void init(Context context, AttributeSet attrs) {
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setSmoothScrollingEnabled(true);
		setClickable(false);
		mContentLayout = new LinearLayout(context);
		mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
		mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
		addView(mContentLayout);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Default of 17sp in pixels, which the styled attribute replaces when it is set.
		mNameTextSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 17f, dm);
		if (mLabelPadding <= 0) {
			mLabelPadding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 5f, dm);
		}

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.UserNameView);
		// Indexes 0 to 3 are read by position (size, colour, text, gap), so they must follow the
		// attribute order in R.styleable.UserNameView.
		mNameTextSize = a.getDimensionPixelSize(0, mNameTextSize);
		int textColor = a.getColor(1,
				Color.parseColor("#353535"));
		String text = a.getString(2);
		gapMaxWidthScreen = a.getInteger(3, 0);

		mNameView = new TextView(context);
		mNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNameTextSize);
		mNameView.setTextColor(textColor);
		mNameView.setClickable(false);
		mNameView.setFocusable(false);
		mNameView.setSingleLine();
		int width = Utils.getDefaultWidth(context);
		// Example: a width of 1080px and a gap of 15dp at density 3 (45px) cap the name at 1080 -
		// 90 = 990px.
		if (gapMaxWidthScreen > 0) {
			mNameView.setMaxWidth(width - Utils.dpToPx(context, gapMaxWidthScreen) * 2);
		}
		if (text != null)
			mNameView.setText(text);
		// Recycled only after every attribute has been read; the array must not be touched
		// afterwards.
		a.recycle();
		Paint p = mNameView.getPaint();
		// The paint gets the same pixel size so the metrics below match the text that is drawn.
		p.setTextSize(mNameTextSize);
		FontMetrics fm = p.getFontMetrics();
		// Example: top -40.5 and descent 10.2 give ceil(50.7) = 51, and 51 * 0.82 = 41.82, cut to
		// 41px.
		mNameTextHeight = (int) (Math.ceil(fm.descent - fm.top) * 0.82);
		mContentLayout.addView(mNameView);

		mHadler = new Handler();
		// Keeps scrolling the overflowing name until its end is visible
		mScrollRunnable = new Runnable() {

			@Override
			public void run() {
				if (mContentLayout != null) {
					// Steps 2px per tick. Example: with a 600px row in a 400px view it reposts
					// every 30 ms until scrollX reaches 199.
					smoothScrollBy(2, 0);
					if (getScrollX() + 1 < mContentLayout.getWidth()
							- getWidth())
						postDelayed(this, 30);
				}
			}
		};
	}

	public void setNickname(Context ctx, String nickname, Integer tRank,
			Integer sRank) {
		mNameView.setText(nickname);
		// The label appears only for a non-null rank above zero. It is created on first need and
		// reused after that; the super label is hidden if it exists.
		if (tRank != null && tRank.intValue() > 0) {
			if (mTyrankLabel == null)
				addTyrankLabel();
			mTyrankLabel.setVisibility(View.VISIBLE);
			mTyrankLabel.setText(ctx.getString(R.string.homepage_star_ty_rank, tRank));
		} else if (mTyrankLabel != null) {
			mTyrankLabel.setVisibility(View.GONE);
		}
		if (mSuperLabel != null) {
			mSuperLabel.setVisibility(View.GONE);
		}
	}

	public void setUserBean(UserBean ub) {
		mNameView.setText(ub.getNickname());
		if (ub.getT_rank() > 0) {
			if (mTyrankLabel == null)
				addTyrankLabel();
			mTyrankLabel.setVisibility(View.VISIBLE);
			// The same visibility rules as setNickname, but the rank is placed inside a fixed
			// literal instead of a string resource.
			mTyrankLabel.setText("豪" + ub.getT_rank() + "名");
		} else if (mTyrankLabel != null) {
			mTyrankLabel.setVisibility(View.GONE);
		}
		if (mSuperLabel != null) {
			mSuperLabel.setVisibility(View.GONE);
		}
	}

	private void addTyrankLabel() {
		if (getContext() == null)
			return;
		if (mTyrankLabel == null) {
			mTyrankLabel = new TextView(getContext());
			mTyrankLabel.setTextColor(Color.WHITE);
			mTyrankLabel.setGravity(Gravity.CENTER);
			mTyrankLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mNameTextSize * 0.7f);
			mTyrankLabel
					.setPadding(mLabelPadding, 0, mLabelPadding, 0);
			mTyrankLabel.setClickable(false);
			mTyrankLabel.setFocusable(false);
			mTyrankLabel.setSingleLine();
			if (mTyrankBg == -1)
				mTyrankBg = Color.parseColor("#f5b302");
			mTyrankLabel.setBackgroundColor(mTyrankBg);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, mNameTextHeight);
			lp.setMargins(mLabelPadding, 0, 0, 0);
			mTyrankLabel.setLayoutParams(lp);
			// Index 1 puts it right after the name and ahead of any super label added earlier.
			mContentLayout.addView(mTyrankLabel, 1);
		}
	}

	private void addSuperLabel() {
		if (getContext() == null)
			return;
		if (mSuperLabel == null) {
			mSuperLabel = new TextView(getContext());
			mSuperLabel.setTextColor(Color.WHITE);
			mSuperLabel.setGravity(Gravity.CENTER);
			mSuperLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mNameTextSize * 0.72f);
			mSuperLabel
					.setPadding(mLabelPadding, 0, mLabelPadding, 0);
			mSuperLabel.setClickable(false);
			mSuperLabel.setFocusable(false);
			mSuperLabel.setSingleLine();
			if (mSuperBg == -1)
				mSuperBg = Color.parseColor("#f27875");
			mSuperLabel.setBackgroundColor(mSuperBg);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, mNameTextHeight);
			lp.setMargins(mLabelPadding, 0, 0, 0);
			mSuperLabel.setLayoutParams(lp);
			// Appended at the end, so it follows the name and any rank label.
			mContentLayout.addView(mSuperLabel);
		}
	}

	public CharSequence getText() {
		return mNameView.getText();
	}

	public void setText(CharSequence text) {
		mNameView.setText(text);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs after every layout while the row is wider than the view, so the scroll starts half
		// a second after content or size changes.
		if (mContentLayout.getWidth() - getWidth() > 0) {
			mHadler.postDelayed(mScrollRunnable, 500);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every event keeps children from receiving touches; all of them come to
		// onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super is never called, so dragging does not scroll. Returning false for ACTION_DOWN lets
		// the rest of that gesture go to the parent views.
		return ev.getAction() == MotionEvent.ACTION_MOVE;
	}
}
