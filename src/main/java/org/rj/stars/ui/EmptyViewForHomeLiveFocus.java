/*
 * Shows a placeholder area with three states: loading (animated spinner and text), empty (icon,
 * text and a find-more button) and error (face icon and text). Callers switch states with the show
 * methods. The status field remembers the current state, which lets the spinner animation be
 * stopped when leaving loading and lets clicks be routed to the retry listener. Construction
 * inflates the layout and starts in loading.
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

public class EmptyViewForHomeLiveFocus extends RelativeLayout implements View.OnClickListener{
	private ImageView errorView,loadingView;
	private View spaceView;
	private ImageView findMoreView;
	private TextView textView;
	private onRetryListener listener;
	/**
	 * Null only until init runs showLoading, so after construction it always holds a state.
	 */
	private Status status;
	
	/**
	 * Text shown by both empty states; starts from the no_content resource and is replaced by
	 * setEmptyString.
	 */
	private String emptyString;
	
	private enum Status{
		LOADING,EMPTY,ERROR
	}
	
	public interface onRetryListener{
		public void onRetry();
	}
	
	public EmptyViewForHomeLiveFocus(Context context) {
		super(context);
		
		init(context);
	}

	public EmptyViewForHomeLiveFocus(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.empty_view_for_home_live_focus, this, true);
		errorView = (ImageView)findViewById(R.id.iv_label);
		loadingView = (ImageView)findViewById(R.id.iv_loading);
		textView = (TextView)findViewById(R.id.tv_text);
		spaceView = findViewById(R.id.view);
		findMoreView = (ImageView)findViewById(R.id.iv_find_more);
		findMoreView.setOnClickListener(this);
		emptyString = context.getString(R.string.no_content);
		findMoreView.setOnClickListener(this);
		showLoading();
	}
	
	public void showLoading(){
		errorView.setVisibility(View.GONE);
		spaceView.setVisibility(View.GONE);
		findMoreView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		// The loading image's drawable must be an AnimationDrawable, otherwise this cast throws.
		AnimationDrawable drawable = (AnimationDrawable)loadingView.getDrawable();
		drawable.start();
		textView.setText(R.string.loading);
		status = Status.LOADING;
	}
	
	public void showEmpty(){
		// The animation is stopped only when coming from loading, since only showLoading starts
		// it.
		if(status == Status.LOADING){
			AnimationDrawable drawable = (AnimationDrawable)loadingView.getDrawable();
			drawable.stop();
		}
		
		errorView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		errorView.setImageResource(R.drawable.icon_home_live_empty);
		textView.setText(emptyString);
		spaceView.setVisibility(View.VISIBLE);
		findMoreView.setVisibility(View.VISIBLE);
		findMoreView.setOnClickListener(this);
		status = Status.EMPTY;
	}
	
	/**
	 * Text-only empty state: hides both images but leaves the spacer and find-more button at
	 * whatever visibility they already had.
	 */
	public void showTextEmpty(){
		if(status == Status.LOADING){
			AnimationDrawable drawable = (AnimationDrawable)loadingView.getDrawable();
			drawable.stop();
		}
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		textView.setText(emptyString);
		status = Status.EMPTY;
	}
	
	public void showError(){
		if(status == Status.LOADING){
			AnimationDrawable drawable = (AnimationDrawable)loadingView.getDrawable();
			drawable.stop();
		}		
		errorView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		errorView.setImageResource(R.drawable.error_face);
		textView.setText(R.string.empty_error);
		status = Status.ERROR;
	}
	
	/**
	 * Set the string which displayed when the page is empty.
	 * @param emptyString
	 */
	public void setEmptyString(String emptyString){
		this.emptyString = emptyString;
		// The new text is shown at once, even while the view is loading or in error, and is kept
		// for later empty states.
		textView.setText(emptyString);
	}
	
	/**
	 * Set the listener to click the retry button.Use it specially for empty.
	 * @param l
	 */
	public void setListener(onRetryListener l){
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// In error, any click routed here retries. In other states only the find-more image does,
		// e.g. tapping it in the empty state calls onRetry.
		if (status == Status.ERROR) {
			if (listener != null) {
				listener.onRetry();
			}
		} else if (listener != null && v.getId()==R.id.iv_find_more) {
			listener.onRetry();
		}
	}
}
