/*
 * Shows a full-screen dialog that pages through a list of image URLs, with pinch zoom on each page
 * and a donut progress ring while each image loads through the application's shared image loader.
 * The URL constructor stores the list and start page, then init inflates the layout, builds the
 * display options and wires the pager's adapter, page listener and transformer before jumping to
 * the start page. Each page stores its own PhotoViewAttacher in the image view's tag, and
 * loadImage's callbacks read it back to refresh zoom bounds once a bitmap arrives or fails.
 * Tapping a page dismisses the dialog.
 */
package org.rj.stars.ui.gallery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.Arrays;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.utils.LogUtil;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDialog extends Dialog {

    private DisplayImageOptions options;
    private List<String> urls;

    private PhotoViewAttacher attacher;
    private ViewPager pager;

    private MyGestureListner gestureLister;
    private int currentPosition = 0;

    /**
     * Shrinks and fades pages next to the centre as they swipe away; positions of exactly 0, or
     * outside -1 to 1, match neither branch and are left untouched.
     */
    private ViewPager.PageTransformer transformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View view, float v) {
            if (v < 0 && v > -1) {
                // Raw scale runs from 1 at the centre down to 0.5 at a full page away, e.g. v =
                // -0.2 gives 0.9, while v = -0.5 gives 0.75 and is clamped up to 0.85.
                float mScale = (float) ((1 + v) * 0.5 + 0.5);
                if (mScale < 0.85f) {
                    mScale = 0.85f;
                }
                view.setPivotX(view.getMeasuredWidth() * 0.5f);
                view.setPivotY(view.getMeasuredWidth() * 0.5f);
                view.setScaleX(mScale);
                view.setScaleY(mScale);
                // Alpha reuses the scale, so a neighbouring page never drops below 0.85 opacity.
                view.setAlpha(mScale);
            } else if (v <= 1 && v > 0) {
                float mScale = (float) ((1 - v) * 0.5 + 0.5);
                if (mScale < 0.85f) {
                    mScale = 0.85f;
                }
                view.setPivotX(view.getMeasuredWidth() * 0.5f);
                view.setPivotY(view.getMeasuredWidth() * 0.5f);
                view.setScaleX(mScale);
                view.setScaleY(mScale);
                view.setAlpha(mScale);
            }
        }
    };

    /**
     * This constructor leaves urls null and skips init, so no content view or pager is set up.
     */
    public ImageDialog(Context context, int theme) {
        super(context, theme);
    }

    public ImageDialog(Context context, List<String> urls, int position) {
        super(context, R.style.Transparent);
        getWindow().setWindowAnimations(R.style.image_dialog_anim);
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // Together with the MATCH_PARENT layout above, this makes the window cover the whole
        // screen.
        getWindow().setGravity(Gravity.BOTTOM | Gravity.FILL | Gravity.LEFT);

        this.urls = urls;
        this.currentPosition = position;
        // A null list skips init, so the dialog has no content and no adapter that could call
        // urls.size() on null.
        if(urls != null) {
            init(context);
        }
    }

    public static void showImageDialog(Context context, String url) {
        // Wraps the single URL in a one-element list and opens on page 0.
        showImageDialog(context, Arrays.asList(url), 0);
    }

    public static void showImageDialog(Context context, List<String> urls, int startPosition) {
        ImageDialog dialog = new ImageDialog(context, urls, startPosition);
        dialog.show();
    }

    private void init(Context context) {
        setContentView(R.layout.image_dialog_layout);

        // Images are cached on disk but not in memory, and NONE_SAFE keeps full size, apart from
        // scaling the loader does to stay within limits.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image).cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE_SAFE).build();

        // The layout's viewpager view must be a HackyViewPager, or this cast throws.
        pager = (HackyViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new ImagePageAdapter());
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps currentPosition in step with the page the user has swiped to.
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        pager.setPageTransformer(true, transformer);
        // Runs after the adapter is set, so the page at the constructor's start position can be
        // selected.
        pager.setCurrentItem(currentPosition);
    }

    @Override
    public void onDetachedFromWindow() {
        // If the dialog is still showing when its window is detached, it is dismissed first; any
        // exception is printed so that the super call still runs.
        try {
            if(isShowing()) {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    private class ImagePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == (View)o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getContext(), R.layout.image_dialog_page, null);

            ImageView imageView = (ImageView)view.findViewById(R.id.img_content);
            // The attacher field ends up holding the last page created, so each page's own
            // attacher is also stored in the tag under img_content.
            attacher = new PhotoViewAttacher(imageView);
            imageView.setTag(R.id.img_content, attacher);
            attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Zoom ranges from 1x to 10x.
            attacher.setMaximumScale(10);
            attacher.setMinimumScale(1);
            attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
            });
            final DonutProgress progressWheel = (DonutProgress)view.findViewById(R.id.donut_progress);
            progressWheel.setTextColor(Color.WHITE);
            String url = urls.get(position);
            // A null or empty URL shows the placeholder directly, and update() makes the attacher
            // recompute its bounds for the new drawable.
            if(!TextUtils.isEmpty(url)) {
                loadImage(url, imageView, progressWheel);
            } else {
                imageView.setImageResource(R.drawable.default_image);
                attacher.update();
            }
            ((ViewPager)container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Hides the image and shows the ring at 0 while loading, then swaps them back on failure or
     * success. The attacher is updated because the drawable changed while the view was hidden.
     */
    private void loadImage(String url, final ImageView imageView, final DonutProgress donutProgress) {
       StarApplication.mImageLoader.displayImage(
                url,
                imageView,
                options,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        donutProgress.setVisibility(View.VISIBLE);
                        donutProgress.setProgress(0);
                        imageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        donutProgress.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        ((PhotoViewAttacher) imageView.getTag(R.id.img_content)).update();
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        donutProgress.setVisibility(View.GONE);
                        // very large bitmaps cannot be drawn with hardware acceleration
                        if(bitmap.getWidth() > 3379 || bitmap.getHeight() > 3379) {
                            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            LogUtil.d("image", "set view layer type as software");
                        }
                        imageView.setVisibility(View.VISIBLE);
                        ((PhotoViewAttacher) imageView.getTag(R.id.img_content)).update();
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                },
                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String s, View view, int i, int i2) {
                        // Multiplying before dividing keeps the percentage from truncating to 0,
                        // e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                        donutProgress.setProgress(i * 100 / i2);
                    }
                }
        );
    }

    /**
     * On a confirmed single tap, dismisses the dialog if it is showing, then returns the default
     * result.
     */
    private class MyGestureListner extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(isShowing()) {
                dismiss();
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
