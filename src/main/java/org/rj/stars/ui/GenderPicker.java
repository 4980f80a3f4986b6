/*
 * Bottom-anchored dialog that shows a wheel of gender strings and reports the chosen one when
 * confirm is pressed. The constructor builds the list of strings, then onCreate (run when the
 * dialog is first shown) binds that list to the wheel. The wheel's current index maps straight
 * into the list, so the list order defines what each position returns.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.ui.wheel.WheelView;
import org.rj.stars.ui.wheel.adapters.ListWheelAdapter;

public class GenderPicker extends Dialog implements View.OnClickListener{
	
	/**
	 * In this mode a "not limit" entry is put first, shifting male and female down by one index.
	 */
	public static final int SEARCH_MODE = 1;
	
	private WheelView genderWheel;
	private List<String> genders;
	private Context ctx;
	private onGenderSelectedListener listener;
	
	public interface onGenderSelectedListener{
		public void onGenderSelected(String gender);
	}
	
	/**
	 * Always builds the list in search mode.
	 */
	public GenderPicker(Context context,int searchMode) {
		super(context, R.style.bottom_dialog_style);
		ctx = context;
		init(SEARCH_MODE);
	}
	
	public GenderPicker(Context context) {
		super(context, R.style.bottom_dialog_style);
		ctx = context;
		init(0);
	}
	
	private void init(int mode){
		Window win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.dialog_animation);
		setContentView(R.layout.dialog_gender_picker);
		// Applied after setContentView so the dialog spans the full width and wraps its height.
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		genders = new ArrayList<String>();
		if(mode == SEARCH_MODE){
			String notLimit = ctx.getString(R.string.not_limit);
			genders.add(notLimit);
		}
		genders.add(ctx.getString(R.string.male));
		genders.add(ctx.getString(R.string.female));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		genderWheel = (WheelView)findViewById(R.id.wv_gender);
		genderWheel.setVisibleItems(5);
		genderWheel.setViewAdapter(new ListWheelAdapter<String>(ctx, genders));
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_confirm){
			if(listener != null){
				// Index lookup: in search mode 0 gives not-limit, 1 male and 2 female; otherwise 0
				// is male and 1 is female.
				listener.onGenderSelected(genders.get(genderWheel.getCurrentItem()));
			}
			// The dialog closes whether or not a listener is set.
			dismiss();
		}
	}

	public void setOnGenderSelectedListener(onGenderSelectedListener l){
		listener = l;
	}
}
