package org.rj.stars.utils;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 不带下划线的链接：网址用浏览器打开；@某人、#话题# 只做高亮显示。
 */
public class MyURLSpan extends URLSpan {

    public MyURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            super.onClick(widget);
        }
    }
}
