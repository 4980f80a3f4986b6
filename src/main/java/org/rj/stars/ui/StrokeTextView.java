/*
 * Draws text with an outline by keeping a second TextView, built from the same attributes, whose
 * paint strokes the glyphs 4px wide in borderTextColor. That copy is never added to a parent.
 * Instead, this view copies its text to it in onMeasure and forwards layout params, measure specs
 * and layout bounds. It draws the copy onto the same canvas before drawing its own filled text on
 * top.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import org.rj.stars.R;

/**
 * 继承TextView类
 *
 */
public class StrokeTextView extends TextView {

    // 用于描边的TextView
    private TextView strokeTextView = null;
    // 描边颜色
    private int borderTextColor = 2131230849;

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from the same attrs so the copy gets the same XML text attributes as this view.
        strokeTextView = new TextView(context, attrs);
        applyStrokeAttributes(attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeTextView = new TextView(context, attrs, defStyle);
        applyStrokeAttributes(attrs);
    }

    public StrokeTextView(Context context) {
        this(context, null);
    }

    /**
     * 设置描边属性值
     *
     * @param attrs ：属性集合
     */
    public void applyStrokeAttributes(AttributeSet attrs) {
        // 取得用户自定义属性值
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.StrokeTextView);
        //取得在xml文件设置的描边颜色，没取到则用默认值。
        borderTextColor = array.getColor(
                R.styleable.StrokeTextView_borderTextColor, borderTextColor);
        //取得用于描边的TextView的画笔描述对象
        TextPaint tp1 = strokeTextView.getPaint();
        //设置画笔的描边宽度
        tp1.setStrokeWidth(4);
        //设置画笔描述方式
        tp1.setStyle(Paint.Style.STROKE);
        //设置描边的文字颜色
        strokeTextView.setTextColor(borderTextColor);
        //设置文本内容对齐方式，与本控件一致
        strokeTextView.setGravity(getGravity());
    }

    /**
     * 设置描边布局参数
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeTextView.setLayoutParams(params);
    }

    /**
     * 描边内容绘制大小函数，
     **/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Copies the text whenever it differs, so setText on this view reaches the outline copy at
        // the next measure; postInvalidate schedules a redraw.
        CharSequence str = strokeTextView.getText();
        if (str == null || !str.equals(getText())) {
            strokeTextView.setText(getText());
            postInvalidate();
        }
        //测量内容
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured with the same specs so the copy's size follows this view's.
        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 描边内容层布局设置
     **/
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The copy is laid out at this view's own bounds so both texts line up.
        strokeTextView.layout(left, top, right, bottom);
    }

    /**
     * 描边内容绘制
     **/
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the outline first lets the filled text cover the inner half of the stroke.
        strokeTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
