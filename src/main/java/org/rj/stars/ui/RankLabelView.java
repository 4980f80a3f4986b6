/*
 * Shows a user's two ranking badges as one single-line, endlessly scrolling marquee label.
 * setUserBean builds the text through the two append helpers, and each helper records its badge's
 * character range in the tStart/tEnd or sStart/sEnd fields. setUserBean then reads those ranges
 * back to put white-text and colored-background spans over the badges. The view hides itself when
 * neither rank is positive.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import org.rj.stars.beans.UserBean;

/**
 * 热度排名的控件
 */
public class RankLabelView extends TextView {
	/**
	 * Character offsets of each badge's label in the built string; they are only meaningful for
	 * the latest setUserBean call in which that rank was positive.
	 */
	private int tStart;
	private int tEnd;
	private int sStart;
	private int sEnd;
	/**
	 * Background colors are parsed once and shared by every instance; -1 marks a color that is not
	 * parsed yet.
	 */
	private static int tyrankBg = -1;
	private static int superBg = -1;

	public RankLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		setSingleLine(true);
		// A marquee only scrolls while the view is selected, which is why setSelected(true)
		// follows; a repeat limit of -1 repeats forever.
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
		setSelected(true);
		setAlpha(0.8f);
	}

	/**
	 * Expects a non-null bean.
	 */
	public void setUserBean(UserBean bean) {
		StringBuilder builder = new StringBuilder("");

		if (bean.getT_rank() > 0) {
			appendLocalTyrankString(builder, bean);
		}

		if (bean.getS_rank() > 0) {
			appendSuperStarString(builder, bean);
		}

		if (bean.getS_rank() <= 0 && bean.getT_rank() <= 0) {
			super.setVisibility(View.GONE);
		} else {
			super.setVisibility(View.VISIBLE);
			SpannableStringBuilder span = new SpannableStringBuilder(builder.toString());
			if (bean.getT_rank() > 0) {
				ForegroundColorSpan labelColorSpan = new ForegroundColorSpan(Color.WHITE);
				span.setSpan(labelColorSpan, tStart, tEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (tyrankBg == -1) {
					tyrankBg = Color.parseColor("#f5b302");
				}
				BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(tyrankBg);
				// The background starts one character before the label and ends one after it, so
				// it also covers the padding spaces. Example: t_rank 3 and s_rank 5 give ' 豪3名 '
				// at 0..4, an extra space at 5, then ' 星5名 ' at 6..10. The backgrounds cover 0..4
				// and 6..10, which leaves index 5 as an uncolored gap.
				span.setSpan(backgroundColorSpan, tStart - 1, tEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (bean.getS_rank() > 0) {
				ForegroundColorSpan labelColorSpan = new ForegroundColorSpan(Color.WHITE);
				span.setSpan(labelColorSpan, sStart, sEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (superBg == -1) {
					superBg = Color.parseColor("#f27875");
				}
				BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(superBg);
				span.setSpan(backgroundColorSpan, sStart - 1, sEnd + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			super.setText(span);
		}
	}

	private void appendLocalTyrankString(StringBuilder builder, UserBean bean) {
		builder.append(" ");
		tStart = builder.length();
		builder.append("豪" + bean.getT_rank() + "名");
		tEnd = builder.length();
		builder.append(" ");
	}

	private void appendSuperStarString(StringBuilder builder, UserBean bean) {
		// The extra space is added only when a first badge comes before this one, and it separates
		// the two backgrounds.
		if (bean.getT_rank() > 0) {
			builder.append(" ");
		}
		builder.append(" ");
		sStart = builder.length();
		builder.append("星" + bean.getS_rank() + "名");
		sEnd = builder.length();
		builder.append(" ");
	}
}
