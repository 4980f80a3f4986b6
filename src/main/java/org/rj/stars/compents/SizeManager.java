/*
 * Picks one of several fixed image widths for a requested pixel size and appends it to an image
 * url as a query naming that width for both w and h.
 */
package org.rj.stars.compents;

import android.content.Context;

public class SizeManager {
	
	public static final int ORIGINAL_SIZE = -1;
	
	public static final int BIG_SIZE = 360;
	public static final int MEDIUM_SIZE = 280;
	public static final int SMALL_SIZE = 180;
	public static final int TINY_SIZE = 120;
	
	public static final int AVATAR_SIZE = 100;
	
	/**
	 * 取合适的图片尺寸，0时取SMALL_SIZE，无合适尺寸时返回-1
	 */
	public static int getSuitSize(int size){
		// Bounds are exclusive: 300 gives BIG_SIZE and negatives give TINY_SIZE, while exactly
		// 120, 180, 280 or anything from 360 up returns -1.
		int suitSize = -1;
		if((size > MEDIUM_SIZE) && (size < BIG_SIZE)){
			suitSize = BIG_SIZE;
		} else if ((size > SMALL_SIZE) && (size < MEDIUM_SIZE)) {
			suitSize = MEDIUM_SIZE;
		} else if (((size > TINY_SIZE) && (size < SMALL_SIZE)) || (size == 0)) {
			suitSize = SMALL_SIZE;
		} else if (size < TINY_SIZE) {
			suitSize = TINY_SIZE;
		}
		return suitSize;
	}
	
	public static String getSizeUrlWithSize(String url, int size){
		// Negative sizes leave the url unchanged; bounds here are inclusive, so 200 maps to
		// MEDIUM_SIZE and 0 to 180 map to AVATAR_SIZE.
		if (size >= 0) {
			if ((size > MEDIUM_SIZE) && (size <= BIG_SIZE)) {
				url = appendImageSize(url, BIG_SIZE);
			} else if ((size > SMALL_SIZE) && (size <= MEDIUM_SIZE)) {
				url = appendImageSize(url, MEDIUM_SIZE);
			} else if (((size > TINY_SIZE) && (size <= SMALL_SIZE)) || (size == 0)) {
				url = appendImageSize(url, AVATAR_SIZE);
			} else if ((size <= TINY_SIZE) && size > 0) {
				url = appendImageSize(url, AVATAR_SIZE);
			}
		}
		return url;
	}
	
	public static String getSizeUrlWithRes(Context context, String url, int rId){
		int width = context.getResources().getDimensionPixelSize(rId);
		return getSizeUrlWithSize(url, width);
	}

	public static String appendImageSize(String url, int width) {
		// A null url is returned as is, while width 100 appends "?imageView2/1/w/100/h/100".
		if (width >= 0 && url != null) {
			StringBuilder sb = new StringBuilder(url);
			sb.append("?imageView2/1/w/").append(width).append("/h/")
					.append(width);
			return sb.toString();
		}
		return url;
	}

}
