package org.rj.stars.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that writes its contentDescription over its image, so that a button whose art is a
 * plain stand-in shape still shows what it does.
 */
public class WordImageView extends ImageButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(2, 0, 1, 0xCC000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null || word.length() == 0) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        paint.setTextSize(Math.min(12 * getResources().getDisplayMetrics().scaledDensity, width / word.length()));
        float y = (getHeight() + getPaddingTop() - getPaddingBottom() - paint.ascent() - paint.descent()) / 2;
        canvas.drawText(word.toString(), getPaddingLeft() + width / 2, y, paint);
    }
}
