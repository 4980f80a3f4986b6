/*
 * Overlays a rank badge image on the first character of a caller-supplied SpannableString, finding
 * the drawable by name in the app resources and sizing it in dp.
 */
package com.avoscloud.leanchatlib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

public class AddBrandUtil {

	//添加等级勋章
	public static void addBrandPic(int tRank, Context context, SpannableString spanText) {
		// Only ranks 1 to 50 get a badge, and any other value leaves spanText unchanged; for
		// example, rank 7 resolves the drawable named icon_rank_7.
		if ( (tRank < 51) && (tRank > 0) ){
			String drawableName = "icon_rank_" + tRank;
			int resID = context.getResources()
                    .getIdentifier(drawableName, "drawable", "org.rj.stars");
			Drawable drawable = context.getResources().getDrawable(resID);
			// The badge is drawn 28dp wide and 14dp high, converted to pixels for the device
			// density.
			drawable.setBounds(org.rj.stars.utils.Utils.dpToPx(context, 0),
					0, org.rj.stars.utils.Utils.dpToPx(context, 28),
					org.rj.stars.utils.Utils.dpToPx(context, 14));

			ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			// The span covers index 0 to 1, so spanText must hold at least one character, whose
			// display the image replaces.
			spanText.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
