/*
 * TextView that, for any non-empty text, adds links for mentions, http and https addresses and
 * topics. It swaps each resulting URLSpan for a MyURLSpan on the same range, then overlays
 * emoticon image spans in the same way as the edit box, optionally resized to emojiSize. Each
 * constructor installs the movement method from LinkMovementHelper. While handleTouchAsLink is
 * true, onTouchEvent reports the handled field instead of the superclass result.
 */
package org.rj.stars.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import org.rj.stars.utils.MyURLSpan;
import org.rj.stars.utils.LinkPatterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支持显示@，话题，链接
 * 
 */
public class EmoticonsTextView extends TextView {

    private boolean handleTouchAsLink = true;
    boolean handled;

    /**
     * Zero or less keeps each emoticon at its bitmap's own size; a positive value sets square
     * bounds of that many pixels.
     */
    private int emojiSize = 0;

    public int getEmojiSize() {
        return emojiSize;
    }

    public void setEmojiSize(int emojiSize) {
        this.emojiSize = emojiSize;
    }

    public EmoticonsTextView(Context context) {
        super(context);
        setupLinkMovement();
    }

    public EmoticonsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLinkMovement();
    }

    public EmoticonsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLinkMovement();
    }

    private void setupLinkMovement() {
        setMovementMethod(LinkMovementHelper.getMovementMethod());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            text = parseEmoticons(text.toString());
            super.setText(text, type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * regex string
     */
    private Pattern getEmoticonPattern() {
        String emoticonPattern = "\\\\ue[a-z0-9]{3}";
        return Pattern.compile(emoticonPattern, Pattern.CASE_INSENSITIVE);
    }

    private CharSequence parseEmoticons(String text) {
        try {

            if (text.startsWith("[") && text.endsWith("]")) {
                String paddedText = text + " ";
            }

            SpannableString spannable = SpannableString.valueOf(text);

            // Linkify prefixes each match with the given scheme unless it already starts with it,
            // so mention and topic matches become URLs under these custom schemes.
            Linkify.addLinks(spannable, LinkPatterns.mentionPattern, "org.rj.stars.mention://");
            Linkify.addLinks(spannable, LinkPatterns.httpPattern, "http://");
            Linkify.addLinks(spannable, LinkPatterns.httpsPattern, "https://");
            Linkify.addLinks(spannable, LinkPatterns.topicPattern, "org.rj.stars.topic://");

            URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(), URLSpan.class);
            // The spannable starts from a plain String, so this array holds only Linkify's
            // URLSpans; each is removed and replaced by a MyURLSpan over the same start and end.
            for (URLSpan span : urlSpans) {
                MyURLSpan spanNoUnderline = new MyURLSpan(span.getURL());
                int spanStart = spannable.getSpanStart(span);
                int spanEnd = spannable.getSpanEnd(span);
                spannable.removeSpan(span);
                spannable.setSpan(spanNoUnderline, spanStart, spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            Pattern p = getEmoticonPattern();
            // The matcher scans the original string; its indices match the spannable because both
            // hold the same characters.
            Matcher m = p.matcher(text);
            int start = 0;
            while (m.find()) {
                String emotionName = m.group();
                String resName = emotionName.substring(1);
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bmap = BitmapFactory.decodeResource(getContext().getResources(), getContext()
                        .getResources().getIdentifier(resName, "drawable", getContext()
                                .getPackageName()), options);
                ImageSpan span = new ImageSpan(getContext(), bmap);
                if (emojiSize > 0) {
                    span.getDrawable().setBounds(0, 0, emojiSize, emojiSize);
                }
                int startIndex = text.indexOf(emotionName, start);
                int endIndex = startIndex + emotionName.length();
                if (startIndex >= 0)
                    spannable.setSpan(span, startIndex, endIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The next search starts at the last character of this match, so a repeated code
                // is found at its own position.
                start = endIndex - 1;
            }
            return spannable;
        } catch (Exception e) {
            return text;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handled = false;
        // handled is reset to false before delegating, so any true returned below was set while
        // this event was being processed.
        boolean ret = super.onTouchEvent(event);
        if (handleTouchAsLink)
            return handled;
        return ret;
    }
}
