/*
 * A bottom-anchored dialog that offers user types on a wheel and, on confirm, passes the chosen
 * label to a listener before closing. The constructors set up the window and fill the type list.
 * The two-argument one puts an extra "not limit" entry first. onCreate binds that list to the
 * wheel and the confirm button.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.ui.wheel.WheelView;
import org.rj.stars.ui.wheel.adapters.ListWheelAdapter;

public class UserTypePicker extends Dialog implements View.OnClickListener {
	private Context ctx;
	private WheelView typeWheel;
	private List<String> types;
	private onTypeSelectedListener listener;

	public interface onTypeSelectedListener {
		public void onTypeSelected(String type);
	}

	public static final int SEARCH_MODE = 1;

	public UserTypePicker(Context context, int mode) {
		super(context, R.style.bottom_dialog_style);
		ctx = context;
		init(SEARCH_MODE);
	}

	public UserTypePicker(Context context) {
		super(context, R.style.bottom_dialog_style);
		ctx = context;
		init(0);

	}

	private void init(int mode) {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialog_animation);
		// The content view is set here so that onCreate can find the wheel and button.
		setContentView(R.layout.dialog_usertype_picker);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// The order of this list is the wheel's index order, which onClick relies on to turn the
		// selected position back into a label.
		types = new ArrayList<String>();
		if (mode == SEARCH_MODE) {
			String s = ctx.getString(R.string.not_limit);
			types.add(s);
		}
		types.add(ctx.getString(R.string.user_star));
		types.add(ctx.getString(R.string.user_normal));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		typeWheel = (WheelView) findViewById(R.id.wv_usertype);
		typeWheel.setVisibleItems(5);
		typeWheel.setViewAdapter(new ListWheelAdapter<String>(ctx, types));
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_confirm) {
			if (listener != null)
				listener.onTypeSelected(types.get(typeWheel.getCurrentItem()));
			dismiss();
		}
	}

	public void setOnTypeSelectedListener(onTypeSelectedListener l) {
		listener = l;
	}

}
