/*
 * Builds one-character SpannableStrings that show small images, either a randomly colored heart or
 * a rank badge, and applies foreground colors to existing spans, taking all resources from the
 * StarApplication instance. Each image method puts an ImageSpan over a single space, so the
 * picture takes that character's place when the text is shown. One shared empty SpannableString is
 * the no-image result: getBrandPic returns it for ranks outside 1 to 50, and getHeartSpan returns
 * it on any failure. Every caller receives the same instance, so any span set on it is seen
 * everywhere.
 */
package com.avoscloud.leanchatlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.Random;

import org.rj.stars.R;
import org.rj.stars.StarApplication;

public class SpannableStringUtil {
    /**
     * Returned by reference from getEmptySpan and used as the fallback result, so every caller
     * shares this one object.
     */
    private static SpannableString emptySpan = new SpannableString("");
    private static int[] iconHearts = {
            R.drawable.icon_heart_blue,
            R.drawable.icon_heart_green,
            R.drawable.icon_heart_red,
            R.drawable.icon_heart_yellow,
    };

    public static SpannableString getEmptySpan() {
        return emptySpan;
    }

    public static SpannableString getHeartSpan() {
        SpannableString span = null;
        try {
            span = new SpannableString(" ");
            // nextInt picks an index from 0 to 3, giving each of the four heart colors an equal
            // chance; a new Random is made on every call.
            int index = (new Random()).nextInt(iconHearts.length);
            Bitmap bitmap = BitmapFactory.decodeResource(StarApplication.getInstance().getResources(), iconHearts[index]);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(
                    StarApplication.getInstance().getResources(), bitmap);
            // The heart is sized 17dp by 14dp, whatever the decoded bitmap's own dimensions.
            bitmapDrawable.setBounds(0, 0, org.rj.stars.utils.Utils.dpToPx(StarApplication.getInstance(), 17),
                    org.rj.stars.utils.Utils.dpToPx(StarApplication.getInstance(), 14));
            ImageSpan imageSpan = new ImageSpan(bitmapDrawable, ImageSpan.ALIGN_BASELINE);
            span.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            // Any failure, such as a resource that cannot be decoded, yields the shared empty span
            // instead of a partly built one.
            span = emptySpan;
            Log.e("SpannableStringUtil", "getHeartSpan failed!!!", e);
        }
        return span;
    }

    public static SpannableString getBrandPic(int tRank) {
        SpannableString span = emptySpan;
        // Out-of-range ranks return the shared empty span; rank 12 looks up icon_rank_12 by name
        // at run time, and unlike getHeartSpan nothing is caught here, so a failed lookup reaches
        // the caller.
        if ( (tRank < 51) && (tRank > 0) ){
            span = new SpannableString(" ");
            String drawableName = "icon_rank_" + tRank;
            int resID = StarApplication.getInstance().getResources()
                    .getIdentifier(drawableName, "drawable", "org.rj.stars");
            Drawable drawable = StarApplication.getInstance().getResources().getDrawable(resID);
            drawable.setBounds(0,
                    0, org.rj.stars.utils.Utils.dpToPx(StarApplication.getInstance(), 28),
                    org.rj.stars.utils.Utils.dpToPx(StarApplication.getInstance(), 14));

            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            span.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static void setColor(SpannableString span, int start, int end, int color) {
        try {
            // color is a color resource id, which is resolved to a color value through the
            // resources; a bad id or a start and end outside the text is logged and leaves span
            // unchanged.
            span.setSpan(new ForegroundColorSpan(StarApplication.getInstance()
                    .getResources().getColor(color)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Log.e("SpannableStringUtil", "setColor failed!!!", e);
        }
    }
}
