/*
 * Shows one announcement's details and refreshes them from the server. newInstance stores the
 * announcement as a Parcelable argument and records a static pending action. Once views are bound,
 * initData reads the argument and the session user, and bindViews fills the texts, masks the
 * address for non-members, sizes the cover and shows or hides the apply button. loadAnnounce sends
 * the announcement id to the service on resume and whenever the page becomes visible, and
 * AnnounceCallback handles the reply. A pending action of 1 makes bindViews ask the host activity
 * to move to page 1, and it does this once.
 */
package com.ralsania.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.AnnounceApplyActivity_;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserType;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.ui.ConfirmDialog;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.ImageLoader2;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_announce_details")
public class AnnounceDetailFragment extends
 BaseFragment {
	/**
	 * Created in initData. It formats the start and end times as year-month-day hour:minute.
	 */
	private SimpleDateFormat dateFormat;
	@ViewById(resName = "tv_announce_company")
	TextView companyText;
	@ViewById(resName = "tv_announce_times")
	TextView timesText;
	@ViewById(resName = "tv_announce_address")
	TextView addressText;
	@ViewById(resName = "tv_announce_content")
	TextView contentText;
	@ViewById(resName = "im_announce_cover")
	ImageView coverImage;
	@ViewById(resName = "tv_announce_apply")
	TextView applyText;

	/**
	 * Read from the "AnnounceBean" argument in initData. It is null before that, so loadAnnounce
	 * does nothing until then.
	 */
	AnnounceBean announce;
	/**
	 * The host activity cast to PageNavigator. It is used only to jump to page 1 for a pending
	 * action.
	 */
	PageNavigator callback;
	/**
	 * True only when a session user exists and its type equals UserType.E. It decides whether the
	 * full address and the apply button are shown.
	 */
	private boolean isMember;
	/**
	 * Static, so every instance shares it. The latest newInstance call sets it, and the first
	 * bindViews that sees 1 resets it to 0.
	 */
	private static int pendingAction;
	private AnnounceService announceService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadAnnounce();
	}
	
	@Override
	protected void onVisibleToUser() {
		super.onVisibleToUser();
		hideKeyboard();
		loadAnnounce();
		Analytics.eventTracker.track("7.1");
	}
	
	/**
	 * Serializes {"aId": id} with Gson and sends it to getAnnounceByAid. It is skipped while
	 * announce is still null.
	 */
	private void loadAnnounce() {
		if(announce != null){
			 Map<String,Object> paramsMaps = new HashMap<String, Object>();
			 paramsMaps.put("aId", announce.getaId());
			 String params = new Gson().toJson(paramsMaps);
			 announceService.getAnnounceByAid(params, new AnnounceCallback(this, activity));
		 }
	}
	
	/**
	 * Only the announcement goes into the arguments. The action goes into the static field, so it
	 * survives only within this process.
	 */
	public static AnnounceDetailFragment newInstance(AnnounceBean announce, int action){
		pendingAction = action;
		AnnounceDetailFragment fragment = new AnnounceDetailFragment_();
		Bundle bundle = new Bundle();
		bundle.putParcelable("AnnounceBean", announce);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@AfterViews
	void initData(){
		// Created here, before onResume, so that loadAnnounce finds the service already set.
		announceService = StarApplication.newApiAdapter.create(AnnounceService.class);
		// A host that does not implement PageNavigator throws ClassCastException here.
		callback = (PageNavigator) activity;
		announce = getArguments().getParcelable("AnnounceBean");
		UserBean user = UserSession.from(activity).getUser();
		if(user != null){
			isMember = UserType.E == user.getType();
		} else {
			isMember = false;
		}
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		bindViews();
	}
	
	final void bindViews(){
		// getString and getResources need an attached fragment, so all binding is skipped when the
		// fragment is detached.
		if(isAdded()){
			companyText.setText(announce.getCommpanyName());
			
			contentText.setText(announce.getaContent());
			// Date reads the stored start and end values as epoch milliseconds.
			timesText.setText(getString(R.string.announce_times, dateFormat
					.format(new Date(announce.getaStarttime())), dateFormat
					.format(new Date(announce.getaEndtime()))));
			// Members, or announcements with a non-zero getIsTp, see the full address. Clearing
			// the listener removes the masked-address handler left by an earlier bind.
			if(isMember || announce.getIsTp() != 0) {
				addressText.setText(announce.getaAddress());
				addressText.setOnClickListener(null);
			}else{
				String addressView = announce.getaAddress();
				// Keeps the first two characters only when the address is longer than 2. For
				// example, "Harbor Road" becomes "Ha****** " followed by the link text. Shorter
				// addresses become "**", so the prefix is always 2 characters long.
				String address = addressView.length() > 2? addressView.substring(0, 2): "**";
				String viewText = address + "****** [查看全部]";
				SpannableString spanable = new SpannableString(viewText);
				// Start index 8 is the 2-character prefix plus 6 asterisks, so the colour covers
				// only the trailing link text.
				spanable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.announce_text_showall_color)), 8, spanable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				addressText.setText(spanable);
				addressText.setOnClickListener(new AddressClickListener(this));
			}
			// The division happens before the multiplication. A width of 1080 gives 1080/16 = 67,
			// and 67 × 9 = 603 px.
			coverImage.getLayoutParams().height = ScreenUtils.getScreenWidth(activity)/16*9;
			ImageLoader2.display(coverImage, announce.getaPic(), R.drawable.default_image);
			// Only members whose getIsBm() is 0 see the apply button.
			if(isMember && announce.getIsBm() == 0){
				applyText.setVisibility(View.VISIBLE);
			} else {
				applyText.setVisibility(View.GONE);
			}
			// Navigates once, then clears the action so that later rebinds do not repeat it.
			if(pendingAction == 1){
				callback.navigateToPage(1);
				pendingAction = 0;
			}
		}
	}
	
	@Click(resName = "tv_announce_apply")
	void onApplyClick(){
		// Passes the announcement under the same "AnnounceBean" key that the fragment arguments
		// use.
		Intent intent = new Intent(activity, AnnounceApplyActivity_.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("AnnounceBean", announce);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void showConfirmDialog(Context context) {
		// A null context does nothing. Any exception while building or showing the dialog is
		// printed and swallowed.
		if (context != null) {
			try {
				ConfirmDialog dialog = new ConfirmDialog(context);
				// Relabels the dialog's OK button before the title, content and confirm listener
				// are set.
				Button button = (Button) dialog.findViewById(R.id.btn_dialog_ok);
				String text = getResources().getString(R.string.announce_dialog_sure);
				button.setText(text);
				dialog.setTitle(R.string.announce_dialog_title);
				dialog.setContent(R.string.announce_dialog_content);
				dialog.setOnConfirmListener(new ConfirmListener(this));
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
