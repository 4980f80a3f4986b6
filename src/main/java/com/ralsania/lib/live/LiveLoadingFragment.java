/*
 * Shows a loading strip that repeats one bitmap across the screen width and scrolls it sideways
 * without end. onCreateView decodes the bitmap, fills imageContainer with enough ImageViews and
 * starts a ValueAnimator whose values go to LoadingScrollListener. onDestroy stops the animator
 * and then recycles the bitmap.
 */
package com.ralsania.lib.live;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ralsania.lib.R;
import com.ralsania.lib.fragments.BaseFragment;

/**
 * 直播加载fragment, 显示横向滚动的加载图片.
 */
public class LiveLoadingFragment extends BaseFragment {

    /** 滚动图片父容器. */
    ViewGroup imageContainer;

    /**
     * One bitmap shared by every ImageView in the strip; it is recycled in onDestroy.
     */
    private Bitmap loadingBitmap;

    private int screenWidth;

    private int imageWidth;

    /** 图片滚动动画效果. */
    private ValueAnimator scrollAnimator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_loading, null);
        imageContainer = (ViewGroup) view.findViewById(R.id.layout_img);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_live_loading);
        imageWidth = loadingBitmap.getWidth();

        // 铺满屏幕所需的图片数, 多一张用于滚动衔接
        int count = (int) Math.ceil(screenWidth * 1.0 / imageWidth) + 1;
        ImageView image;

        for (int i = 0; i < count; i++) {
            image = new ImageView(getActivity());
            image.setImageBitmap(loadingBitmap);
            image.setScaleType(ImageView.ScaleType.MATRIX);
            imageContainer.addView(image);
        }

        startScrollAnimation();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void startScrollAnimation() {
        // Values run linearly from 0 to minus one image width every 2000 ms and then restart.
        // Because the copies are identical, a full-width shift looks the same as none.
        scrollAnimator = ValueAnimator.ofInt(0, -imageWidth);
        scrollAnimator.addUpdateListener(new LoadingScrollListener(this));

        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.setDuration(2000);
        scrollAnimator.setRepeatCount(Animation.INFINITE);

        scrollAnimator.setTarget(imageContainer);
        scrollAnimator.start();
    }

    @Override
    public void onDestroy() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        // The animator is cancelled above before the bitmap is recycled, and the null reset makes
        // a repeated call skip recycling.
        if (loadingBitmap != null && !loadingBitmap.isRecycled()) {
            try {
                loadingBitmap.recycle();
                loadingBitmap = null;
            } catch (Exception ex) {

            }
        }

        super.onDestroy();
    }
}
