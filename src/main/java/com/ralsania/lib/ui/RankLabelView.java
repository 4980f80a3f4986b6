/*
 * Single-line, marquee-scrolling label that shows a user's two rank numbers as colored badges.
 * setRank builds the plain text through the two append helpers, which record where each rank word
 * starts and ends. It then applies white text spans over those ranges and background spans that
 * reach one space further on each side. A user with no positive rank hides the view.
 */
package com.ralsania.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralsania.lib.beans.UserBean;

/**
 * 大v的富文本
 * 
 * <ul>
 *     <li>豪X名</li>
 *     <li>星X名</li>
 * </ul>
 * 
 */
public class RankLabelView extends TextView {

    /**
     * -1 means not yet parsed; each color is parsed once on first use and then shared by every
     * instance.
     */
    private static int sSemiRankColor = -1;
    private static int sTotalRankColor = -1;

    private int mTopRankEnd;

    private int mTopRankStart;

    private int mSRankEnd;

    private int mSRankStart;

    
    public RankLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDefaults();
    }

    private void setupDefaults() {
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 scrolls the marquee forever, and the view must be selected for the
        // marquee to run.
        setMarqueeRepeatLimit(-1);
        setSelected(true);
        setAlpha(.8f);
    }

    public void setRank(UserBean user) {
        StringBuilder sb = new StringBuilder("");
        if (user.getT_rank() > 0) {
            appendTopRank(sb, user);
        }
        if (user.getS_rank() > 0) {
            appendSRank(sb, user);
        }
        if (user.getS_rank() <= 0 && user.getT_rank() <= 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        SpannableStringBuilder ssb = new SpannableStringBuilder(sb.toString());
        // Spans read only offsets written earlier in this same call, because the conditions match
        // those of the appends. Example with t_rank 3 and s_rank 5: the top word spans 1 to 4 and
        // the star word 7 to 10, so the backgrounds cover 0 to 5 and 6 to 11.
        if (user.getT_rank() > 0) {
            // 把排名文字设置为不同样式
            ssb.setSpan(new ForegroundColorSpan(Color.WHITE), mTopRankStart,
                    mTopRankEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (sSemiRankColor == -1) {
                sSemiRankColor = Color.parseColor("#f5b302");
            }
            ssb.setSpan(new BackgroundColorSpan(sSemiRankColor),
                    mTopRankStart - 1, mTopRankEnd + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (user.getS_rank() > 0) {
            ssb.setSpan(new ForegroundColorSpan(Color.WHITE), mSRankStart,
                    mSRankEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (sTotalRankColor == -1) {
                sTotalRankColor = Color.parseColor("#f27875");
            }
            ssb.setSpan(new BackgroundColorSpan(sTotalRankColor),
                    mSRankStart - 1, mSRankEnd + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(ssb);
    }

    private void appendTopRank(StringBuilder sb, UserBean user) {
        sb.append(" ");
        mTopRankStart = sb.length();
        sb.append("豪" + user.getT_rank() + "名");
        mTopRankEnd = sb.length();
        sb.append(" ");
    }

    private void appendSRank(StringBuilder sb, UserBean user) {
        // This extra space keeps the two badge backgrounds from touching when both ranks are
        // shown.
        if (user.getT_rank() > 0) {
            sb.append(" ");
        }
        sb.append(" ");
        mSRankStart = sb.length();
        sb.append("星" + user.getS_rank() + "名");
        mSRankEnd = sb.length();
        sb.append(" ");
    }

}
