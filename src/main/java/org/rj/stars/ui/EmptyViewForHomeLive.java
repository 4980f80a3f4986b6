/*
 * An empty-state view for the home live list, with three states: loading, empty and error. It
 * inflates empty_view_for_home_live, and showEmpty uses the icon_home_live_empty image, while
 * showError uses error_face. Each show method sets the image and text and records the state in
 * status. The loading animation is stopped only when the view leaves LOADING. A click anywhere on
 * the view calls the retry listener only in ERROR.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.rj.stars.R;

/**
 * 此页面为了显示 空数据页面， 服务Frament-LIVE使用
 * 用来显示用户的空状态. 有两种状态， 一种是loading, 另一种是情感图标. 如果 加载失败,就是情感图标,如果加载成功,数据没有,就显示文字.\
 * 不会两种一起显示
 */
public class EmptyViewForHomeLive extends RelativeLayout implements View.OnClickListener {

    private ImageView errorView;
    private ImageView loadingView;
    private TextView textView;

    /**
     * Text for both empty states. It starts as no_content and is replaced by setEmptyString.
     */
    private String emptyString;

    public EmptyViewForHomeLive(Context context) {
        super(context);
        init(context);
    }

    public EmptyViewForHomeLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.empty_view_for_home_live , this, true);
        errorView = (ImageView) findViewById(R.id.iv_label);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        textView = (TextView) findViewById(R.id.tv_text);
        emptyString = context.getString(R.string.no_content);

        // The whole view is the click target for retrying.
        setOnClickListener(this);

        // The view starts in LOADING with the animation running, so status is set before any
        // click.
        showLoading();
    }

    /**
     * 显示正在加载
     */
    public void showLoading() {
        errorView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        // The iv_loading image in this layout must be an AnimationDrawable, or the cast throws
        // ClassCastException.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        animationDrawable.start();

        textView.setText(R.string.loading);
        status = Status.LOADING;
    }

    /**
     * 显示数据为空，没有内容
     */
    public void showEmpty() {
        if (status == Status.LOADING) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
            animationDrawable.stop();
        }
        errorView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        // This is the one image here that differs from the error state, which still uses
        // error_face.
        errorView.setImageResource(R.drawable.icon_home_live_empty);
        textView.setText(emptyString);

        status = Status.EMPTY;

    }

    /**
     * 显示文字的数据为空状态
    */
    public void showTextEmpty(){
        if (status == Status.LOADING) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
            animationDrawable.stop();
        }
        // Hides both images and keeps only the text.
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        textView.setText(emptyString);

        status = Status.EMPTY;
    }

    /**
     * 显示失败状态
     */
    public void showError() {
        if (status == Status.LOADING) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
            animationDrawable.stop();
        }
        errorView.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorView.setImageResource(R.drawable.error_face);
        textView.setText(R.string.empty_error);
        status = Status.ERROR;
    }

    /**
     * Changes the text at once in any state, including during loading or error. Later empty states
     * reuse the new string.
     */
    public void setEmptyString(String emptyString){
        this.emptyString = emptyString;
        textView.setText(emptyString);
    }


    private enum Status {
        LOADING, EMPTY, ERROR
    }

    /**
     * Only the show methods write this, and onClick reads it.
     */
    private Status status;

    private onRetryListener listener;

    public void setListener(onRetryListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A click in LOADING or EMPTY does nothing.
        if (status == Status.ERROR) {
            if (listener != null)
                listener.onRetry();
        }
    }

    public interface onRetryListener {
        public void onRetry();
    }
}
