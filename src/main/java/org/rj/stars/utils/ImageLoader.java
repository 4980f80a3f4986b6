/*
 * Loads a URL into an ImageView through the shared image loader, showing a default resource while
 * loading, on failure and for empty URLs. The view's tag is used to drop results meant for a URL
 * the view no longer shows.
 */
package org.rj.stars.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.rj.stars.StarApplication;

public class ImageLoader {

    /**
     * Same as the four-argument form, using the application's default display options.
     */
    public static void loadImage(final ImageView imageView, String url, final int deaultRes) {
        loadImage(imageView, StarApplication.defaultDisplayOptions, url, deaultRes);
    }

    public static void loadImage(final ImageView imageView, DisplayImageOptions options, final String url, final int deaultRes) {
        if (TextUtils.isEmpty(url)) {
            // Clearing the tag means a later call with any non-empty URL starts a fresh request.
            imageView.setImageResource(deaultRes);
            imageView.setTag("");
        } else {
            // the tag holds the url the view expects, so results for an older url are ignored
            if (imageView.getTag() == null || !url.equals(imageView.getTag().toString())) {
                // Reached only for a URL that differs from the tag; a repeat call with the tagged
                // URL, whether loading or loaded, requests nothing and keeps the current image.
                imageView.setTag(url);
                StarApplication.mImageLoader.loadImage(url, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        imageView.setImageResource(deaultRes);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        // On failure the tag is cleared, so a later call with the same URL
                        // downloads it again.
                        if (isSameTag(url, imageView)) {
                            imageView.setImageResource(deaultRes);
                            imageView.setTag("");
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (isSameTag(url, imageView))
                            imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        if (isSameTag(url, imageView)) {
                            imageView.setImageResource(deaultRes);
                            imageView.setTag("");
                        }
                    }
                });
            }
        }
    }

    /**
     * True only when the view's tag still names this URL, i.e. no newer call has retagged the
     * view.
     */
    private static boolean isSameTag(String url, ImageView imageView) {
        if (imageView.getTag() == null)
            return false;
        else
            return url.equals(imageView.getTag().toString());
    }
}
