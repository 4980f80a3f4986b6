/*
 * Vertical LinearLayout that keeps one RadioButton checked among its direct RadioButton children
 * and the RadioButtons one level down inside LinearLayout children. addView puts touch listeners
 * on those buttons and the hierarchy listener puts a checked-change listener on them. Both paths
 * end in checkButton. checkButton checks the chosen button, unchecks the rest, records its id and
 * calls the OnCheckedChangeListener. mProtectFromCheckedChange is raised while checkButton changes
 * states, so those changes do not re-enter it.
 */
package org.rj.stars.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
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
	/**
	 * Installed on the superclass and kept there; it also carries any listener the caller sets.
	 */
	private HierarchyChangeListener mHierarchyChangeListener;
	
	OnCheckedChangeListener mOnCheckedChangeCallback;
	/**
	 * Raised only during programmatic state changes so CheckedChangeListener ignores the callbacks
	 * they cause.
	 */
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
		
		// Calls super directly because this class's own setter only stores the caller's listener
		// inside the internal one.
		super.setOnHierarchyChangeListener(mHierarchyChangeListener);
	}
	
	@Override
	public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
		// The internal listener stays installed and forwards each add and remove to the caller's
		// listener.
		mHierarchyChangeListener.mOnHierarchyChangeListener = listener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// checks the appropriate radio button as requested in the XML file
		if (mCheckedId != -1) {
			// Checks a view for an id recorded before inflation finished, with group handling
			// suppressed, so no callback fires and other buttons are not cleared.
			mProtectFromCheckedChange = true;
			 setCheckedStateForView(mCheckedId, true);
			mProtectFromCheckedChange = false;
			setCheckedId(mCheckedId);
		}
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Touch listeners are set before super.addView, which triggers onChildViewAdded. Only
		// buttons already inside a LinearLayout when it is added join the group, and only one
		// level down.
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
	
	/**
	 * Walks the same two levels as addView; it runs while the protect flag is raised, so these
	 * unchecks do not call back.
	 */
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
	
	/**
	 * Only records the id; no button changes and no callback fires.
	 */
	public void setCheckedId(int id){
		mCheckedId = id;
	}
	
	final void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, so nested buttons are found; a missing id or a
        // non-RadioButton is ignored.
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof RadioButton) {
        	((RadioButton) checkedView).setChecked(checked);
        }
    }

	/**
	 * May hold an id set through setCheckedId with no button actually checked.
	 */
	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}
	
	public void setOnCheckedChangeListener(OnCheckedChangeListener callback){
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
		// Both generateLayoutParams and generateDefaultLayoutParams produce this type.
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

	/**
	 * 选中项改变的回调
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	/**
	 * 选中某个单选按钮：取消其它按钮的选中，记下id并回调
	 */
	private void checkButton(RadioButton button) {
		// The flag stops the setChecked calls below from re-entering; the callback runs after it
		// drops, with -1 if the button has no id.
		mProtectFromCheckedChange = true;
		button.setChecked(true);
		clearOtherChecks(button);
		mProtectFromCheckedChange = false;
		mCheckedId = button.getId();
		if (mOnCheckedChangeCallback != null) {
			mOnCheckedChangeCallback.onCheckedChanged(this, mCheckedId);
		}
	}

	public static class RadioGroupLayoutParams extends LinearLayout.LayoutParams {

		public RadioGroupLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public RadioGroupLayoutParams(int w, int h) {
			super(w, h);
		}
	}

	/** 子单选按钮（含包在LinearLayout里的）被选中时参与单选 */
	static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private final MyRadioGroup group;

		CheckedChangeListener(MyRadioGroup group) {
			this.group = group;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored, so only a button becoming checked, for example through
			// setChecked(true), starts the group logic.
			if (group.mProtectFromCheckedChange || !isChecked) {
				return;
			}
			group.checkButton((RadioButton) buttonView);
		}
	}

	/** 加入子view时给其中的单选按钮设置选中监听 */
	static class HierarchyChangeListener implements OnHierarchyChangeListener {
		private final MyRadioGroup group;
		OnHierarchyChangeListener mOnHierarchyChangeListener;

		HierarchyChangeListener(MyRadioGroup group) {
			this.group = group;
		}

		@Override
		public void onChildViewAdded(View parent, View child) {
			// Only children added directly to this group are wired.
			if (parent == group) {
				if (child instanceof RadioButton) {
					((RadioButton) child).setOnCheckedChangeListener(group.mChildCheckedChangeListener);
				} else if (child instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) child;
					for (int i = 0; i < layout.getChildCount(); i++) {
						if (layout.getChildAt(i) instanceof RadioButton) {
							((RadioButton) layout.getChildAt(i)).setOnCheckedChangeListener(group.mChildCheckedChangeListener);
						}
					}
				}
			}
			if (mOnHierarchyChangeListener != null) {
				mOnHierarchyChangeListener.onChildViewAdded(parent, child);
			}
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
			// Only a removed direct RadioButton has its listener cleared.
			if (parent == group && child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(null);
			}
			if (mOnHierarchyChangeListener != null) {
				mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
			}
		}
	}

	/** 直接子单选按钮被点按时选中它 */
	static class RadioTouchListener implements OnTouchListener {
		private final MyRadioGroup group;
		private final View child;

		RadioTouchListener(MyRadioGroup group, View child) {
			this.group = group;
			this.child = child;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Fires on any ACTION_UP, even after the finger slid off the button. Returning false
			// lets the button handle the touch; it is already checked, so its own click does not
			// undo this.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				group.checkButton((RadioButton) child);
			}
			return false;
		}
	}

	/** 包在LinearLayout里的单选按钮被点按时选中它 */
	static class ChildTouchListener implements OnTouchListener {
		private final MyRadioGroup group;
		private final RadioButton button;

		ChildTouchListener(MyRadioGroup group, RadioButton button) {
			this.group = group;
			this.button = button;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Same as RadioTouchListener, for a button nested in a LinearLayout child.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				group.checkButton(button);
			}
			return false;
		}
	}
}
