package org.rj.stars.emoji;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * EmoticonsTextView 的链接点击处理：点到链接时由文本处理触摸，
 * 点到别处时不处理，让外层（如列表项）收到点击。
 */
class LinkMovementHelper {

    private static MovementMethod sInstance;

    static MovementMethod getMovementMethod() {
        if (sInstance == null) {
            sInstance = new LinkTouchMovementMethod();
        }
        return sInstance;
    }

    private static class LinkTouchMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);
                    ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                    if (links.length > 0 && widget instanceof EmoticonsTextView) {
                        ((EmoticonsTextView) widget).handled = true;
                    }
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
