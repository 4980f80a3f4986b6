package org.rj.stars.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 自定义的RadioGroup 让RadioGroup能接受单选按钮以外的组件作为子view,
 * 包在LinearLayout里的单选按钮也参与单选。
 * 
 */
public class MyRadioGroup extends LinearLayout {

	/**
	 * 记录当前选中的id
	 */
	int mCheckedId = -1;
	
	/**
	 * 观察child选中状态改变的监听器
	 */
	CompoundButton.OnCheckedChangeListener mChildCheckedChangeListener;
	private HierarchyChangeListener mHierarchyChangeListener;
	
	OnCheckedChangeCallback mOnCheckedChangeCallback;
	boolean mProtectFromCheckedChange=false;
	
	public MyRadioGroup(Context context) {
		super(context);
		setOrientation(VERTICAL);
		initListeners();
	}
	
	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCheckedId = -1;
		setOrientation(VERTICAL);
		initListeners();
	}
	
	private void initListeners(){
		mChildCheckedChangeListener = new CheckedChangeListener(this);		
		mHierarchyChangeListener = new HierarchyChangeListener(this);
		
		super.setOnHierarchyChangeListener(mHierarchyChangeListener);
	}
	
	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
		mHierarchyChangeListener.mOnHierarchyChangeListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// checks the appropriate radio button as requested in the XML file
		if (mCheckedId != -1) {
			mProtectFromCheckedChange = true;
			 setCheckedStateForView(mCheckedId, true);
			mProtectFromCheckedChange = false;
			setCheckedId(mCheckedId);
		}
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if(child instanceof RadioButton){
			((RadioButton)child).setOnTouchListener(new RadioTouchListener(this,child));
		}else if(child instanceof LinearLayout){
			int count = ((LinearLayout)child).getChildCount();
			for (int i = 0; i < count; i++) {
				View view = ((LinearLayout)child).getChildAt(i);
				if(view instanceof RadioButton){
					RadioButton rb = (RadioButton)view;
					rb.setOnTouchListener(new ChildTouchListener(this,rb));
				}
			}
		}
		
		super.addView(child, index, params);
	}
	
	private void clearOtherChecks(RadioButton btn){
		View view,innerView;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			view = getChildAt(i);
			if(view instanceof RadioButton){
				if(view!=btn){
					((RadioButton)view).setChecked(false);
				}
				
			}else if(view instanceof LinearLayout){
				int count2 = ((LinearLayout)view).getChildCount();
				for (int j = 0; j < count2; j++) {
					innerView = ((LinearLayout)view).getChildAt(j);
					if(innerView instanceof RadioButton){
						RadioButton rb = (RadioButton)innerView;
						if(rb!=btn){
							rb.setChecked(false);
						}
					}
				}
			}
		}
	}
	
	public void setCheckedId(int id){
		mCheckedId = id;
	}
	
	final void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof RadioButton) {
        	((RadioButton) checkedView).setChecked(checked);
        }
    }

	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}
	
	public void setOnCheckedChangeCallback(OnCheckedChangeCallback callback){
		mOnCheckedChangeCallback = callback;
	}
	
	// /////////////////////////////////////////////////////////////////////////////////////
	// LayoutParams
	// //////////////////////////////////////////////////////////////////////////////////

	@Override
	public RadioGroupLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new RadioGroupLayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof RadioGroupLayoutParams;
	}

	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		return new RadioGroupLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(MyRadioGroup.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(MyRadioGroup.class.getName());
	}
}
