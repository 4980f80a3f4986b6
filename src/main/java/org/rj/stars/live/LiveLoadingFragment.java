/*
 * Shows an endlessly scrolling loading strip. onCreateView decodes one bitmap once and fills the
 * container with enough copies of it to cover the screen plus one more. loading() then moves the
 * container's left padding from 0 to minus one image width, over and over. The copies are
 * identical, so each jump back to 0 looks seamless. onDestroy stops the animator before it
 * recycles the shared bitmap.
 */
package org.rj.stars.live;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import org.rj.stars.R;
import org.rj.stars.fragments.BaseFragment;

public class LiveLoadingFragment extends BaseFragment {

    /**
     * Length in milliseconds of one pass, during which the strip moves exactly one image width.
     */
    private final static int IMG_MOVE_TIME = 2000;

    private ViewGroup layoutImg;

    /**
     * Decoded once and shared by every tile ImageView.
     */
    private Bitmap bitmapLoading;

    private int screenWidth;

    /**
     * Pixel width of the decoded bitmap; both the tile count and the scroll distance of one pass
     * come from it.
     */
    private int imageWidth;

    /**
     * Kept so onDestroy can cancel the infinite animation.
     */
    private ValueAnimator animator;

    public LiveLoadingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.fragment_live_loading, null);
        layoutImg = (ViewGroup) view.findViewById(R.id.layout_img);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(mDisplayMetrics);
        screenWidth = mDisplayMetrics.widthPixels;

        bitmapLoading = BitmapFactory.decodeResource(getResources(),
                R.drawable.img_live_loading);

        imageWidth = bitmapLoading.getWidth();
        // 多放一张图片，保证滚动时屏幕始终被铺满
        int num = (int) Math.ceil(screenWidth * 1.0 / imageWidth) + 1;

        // Example: a 1080 px screen and a 400 px image give ceil(2.7) + 1 = 4 tiles, which still
        // span 1200 px when shifted left by the full 400 px.
        for (int i = 0; i < num; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageBitmap(bitmapLoading);
            // MATRIX draws the bitmap unscaled, so each tile stays as wide as the distance the
            // animation moves.
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            layoutImg.addView(imageView);
        }

        // Needs imageWidth, so it must run after the width is read above.
        loading();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void loading() {
        // A negative left padding shifts every tile left, up to one full image width.
        animator = ValueAnimator.ofInt(0, -imageWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutImg.setPadding((Integer) animation.getAnimatedValue(), 0,
                        0, 0);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(IMG_MOVE_TIME);
        // With the default restart mode the value jumps back to 0 after each pass; since the tiles
        // are identical, the jump can't be seen.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setTarget(layoutImg);
        animator.start();
    }

    @Override
    public void onDestroy() {
        // Cancelled first so that no update touches the layout after the bitmap is recycled.
        if (animator != null) {
            animator.cancel();
        }
        if (bitmapLoading != null && !bitmapLoading.isRecycled()) {
            try {
                bitmapLoading.recycle();
                bitmapLoading = null;
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

}
