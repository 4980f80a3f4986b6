/*
 * Shows a single-line user name, optionally followed by a small colored rank tag, inside a
 * horizontal scroller that hides its scrollbars and takes over touch input. initView builds a
 * horizontal LinearLayout holding the name TextView and reads text size, color, initial text and
 * an optional screen-margin limit from attributes. It also prepares a Handler and an
 * AutoScrollRunnable. The rank tag is created lazily and inserted right after the name, and
 * setName, setNameWithRank and setUser each decide whether it is shown. After any layout in which
 * the content is wider than the view, the runnable is posted with a 500 ms delay.
 */
package com.ralsania.lib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsania.lib.R$string;
import com.ralsania.lib.R$styleable;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.utils.ScreenUtils;

public class UserNameView extends HorizontalScrollView {
    LinearLayout container;
    private TextView nameView;
    private TextView rankView;

    private TextView badgeView;

    private int textSize;
    private int maxWidthScreen;

    /**
     * These statics are shared by every instance; -1 means the color is not yet set, and
     * ensureRankView fills it on first use.
     */
    private static int labelBackgroundColor = -1;
    private static int highlightColor = -1;
    /**
     * Computed once, from the display metrics of the first instance that finds it still 0.
     */
    private static int gapWidth;

    private int textHeight;

    public UserNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setSmoothScrollingEnabled(true);
        setClickable(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Default name size is 17sp, overridden by the textSize attribute when present.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, metrics);
        if (gapWidth <= 0) {
            gapWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R$styleable.UserNameView);
        textSize = array.getDimensionPixelSize(R$styleable.UserNameView_textSize, textSize);
        int textColor = array.getColor(R$styleable.UserNameView_textColor, Color.parseColor("#353535"));
        String text = array.getString(R$styleable.UserNameView_text);
        // The value is a dp margin per side: on a 1080px screen, 20 at density 3 gives a maximum
        // of 1080 − 2 × 60 = 960px; 0 leaves the name unbounded.
        maxWidthScreen = array.getInteger(R$styleable.UserNameView_gap_maxWidth_screen, 0);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        nameView.setTextColor(textColor);
        nameView.setClickable(false);
        nameView.setFocusable(false);
        nameView.setSingleLine();

        int screen_w = ScreenUtils.getScreenWidth(context);
        if(maxWidthScreen>0) {
            int max_w = screen_w - ScreenUtils.dpToPx(context, maxWidthScreen) * 2;
            nameView.setMaxWidth(max_w);
        }

        if (text != null) {
            nameView.setText(text);
        }
        array.recycle();

        Paint paint = nameView.getPaint();
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Rank tag height is the ceiling of the text's top-to-descent span times 0.82; a span of
        // 40.3 gives 41, then 33.
        textHeight = (int) (Math.ceil(fm.descent - fm.top) * 0.82);

        container.addView(nameView);
        handler = new Handler();
        scrollRunnable = new AutoScrollRunnable(this);
    }

    private Handler handler;
    private Runnable scrollRunnable;

    public void setName(String name) {
        nameView.setText(name);
        if (rankView != null) {
            rankView.setVisibility(View.GONE);
        }
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }


    /**
     * A null, zero or negative rank hides the tag; otherwise its text comes from a formatted
     * string resource.
     */
    public void setNameWithRank(Context context, String name, Integer rank, Integer badge) {
        nameView.setText(name);
        if (rank != null && rank > 0) {
            if (rankView == null) {
                ensureRankView();
            }
            rankView.setVisibility(View.VISIBLE);
            rankView.setText(context.getString(R$string.homepage_star_ty_rank, rank));
        } else if (rankView != null) {
            rankView.setVisibility(GONE);
        }
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the user's T_rank and builds the label text inline; user must not be null.
     */
    public void setUser(UserBean user) {
        nameView.setText(user.getNickname());
        int rank = user.getT_rank();
        if (rank > 0) {
            if (rankView == null) {
                ensureRankView();
            }
            rankView.setVisibility(View.VISIBLE);
            rankView.setText("豪" + rank + "名");
        } else if (rankView != null) {
            rankView.setVisibility(GONE);
        }
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * The tag text is 70% of the name size, padded and left-margined by gapWidth, and sized to
     * textHeight.
     */
    private void ensureRankView() {
        if (getContext() != null && rankView == null) {
            rankView = new TextView(getContext());
            rankView.setTextColor(Color.WHITE);
            rankView.setGravity(Gravity.CENTER);
            rankView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 0.7f);
            rankView.setPadding(gapWidth, 0, gapWidth, 0);
            rankView.setClickable(false);
            rankView.setFocusable(false);

            rankView.setSingleLine();

            if (labelBackgroundColor == -1) {
                labelBackgroundColor = Color.parseColor("#f5b302");

            }
            rankView.setBackgroundColor(labelBackgroundColor);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, textHeight);
            lp.setMargins(gapWidth, 0, 0, 0);
            rankView.setLayoutParams(lp);
            container.addView(rankView, 1); // 添加在名字之后

        }
    }

    public void setText(CharSequence text) {
        nameView.setText(text);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Overflow is the container's width beyond this view's own width.
        if(container.getWidth()-getWidth()>0) {
            handler.postDelayed(scrollRunnable, 500);// 内容超出时才滚动
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false for ACTION_DOWN leaves the gesture to the parent and skips
        // HorizontalScrollView's own drag handling, so user drags do not scroll the name.
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }
}
