/*
 * Lists an announcement's enrollments in a pull-to-refresh list and lets the user send a gift to
 * one of them. newInstance stores the announcement id and a time string as arguments. initData
 * reads them, creates the service, builds the list with its empty view and adapter, and loads from
 * offset 0. Becoming visible sets up the gift panel and loads from offset 0 again. sendGift posts
 * the selected enrollment's user, record and announcement ids with a fixed amount of 1 through
 * updateAnnounceNum. A back press closes an open gift panel first.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.AnnounceEnrollBean;
import com.ralsania.lib.beans.GiftBean;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.GiftPanel;
import com.ralsania.lib.ui.KeyboardLayout;
import com.ralsania.lib.utils.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_announce_more_star_rank")
public class AnnounceMoreStarByNoFragment extends BaseFragment implements
		v {
	@ViewById(resName = "rank_refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "rank_list_view")
	ListView rankList;
	@ViewById(resName = "rank_empty_view")
	EmptyView emptyView;
	@ViewById(resName = "keyboardLayout")
	KeyboardLayout keyboardLayout;
	@ViewById(resName = "gift_pan")
	GiftPanel giftPanel;
	@ViewById(resName = "tv_announce_send")
	TextView sendText;
	
	private AnnounceService service;
	/**
	 * Read from the "aid" argument. It identifies the announcement in every enrollment query.
	 */
	private int announceId;
	String timeVar;
	List<AnnounceEnrollBean> enrolls;
	EnrollAdapter adapter;
	private AnnounceService rankService;
	/**
	 * Index into enrolls of the enrollment a gift targets. showSendHint checks it against the list
	 * size. sendGift reads the list at this index directly, so the index must be in range.
	 */
	int selectedPos;
	
	public static AnnounceMoreStarByNoFragment newInstance(int announceId, String timeVar){
		AnnounceMoreStarByNoFragment fragment = new AnnounceMoreStarByNoFragment_();
		Bundle bundle = new Bundle();
		bundle.putInt("aid", announceId);
		bundle.putString("TimeVar", timeVar);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onVisibleToUser() {
		super.onVisibleToUser();
		// The gift panel's listener and tracking code are set only here, when the page becomes
		// visible, not in initData.
		rankService = StarApplication.newApiAdapter.create(AnnounceService.class);
		setupGiftPanel();
		loadEnrolls(0);
		Analytics.eventTracker.track("7.1.5.2");
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns true only when it closed a visible gift panel. Otherwise it returns false and
		// leaves back handling to the caller.
		boolean consumed = false;
		if(giftPanel != null && giftPanel.getVisibility() == View.VISIBLE){
			hideGiftPanel();
			hideSendText();
			consumed = true;
		}
		return consumed;
	}
	
	@AfterViews
	void initData(){
		// Runs after the views are bound. service and the list setup must come before loadEnrolls,
		// which uses both.
		announceId = getArguments().getInt("aid");
		timeVar = getArguments().getString("TimeVar");
		service = StarApplication.newApiAdapter.create(AnnounceService.class);
		setupList();
		loadEnrolls(0);
	}
	
	private void setupGiftPanel(){
		giftPanel.setOnGiftSelectListener(new GiftSelectListener(this));
		giftPanel.setTrackingCode("7.1.4.1");
	}
	
	private void sendGift(GiftBean gift){
		hideSendText();
		// The gift and the enrollment are handed to SendGiftCallback, together with the serialized
		// request.
		AnnounceEnrollBean enroll = enrolls.get(selectedPos);
		Map<String,Object> paramsMaps = new HashMap<String, Object>();
		paramsMaps.put("uId", enroll.getuId());
		paramsMaps.put("gId", gift.getId());
		paramsMaps.put("amount", 1);
		paramsMaps.put("rId", enroll.getrId());
		paramsMaps.put("aId", enroll.getaId());
		String params = new Gson().toJson(paramsMaps);
		service.updateAnnounceNum(params, new SendGiftCallback(this, activity, gift, enroll));
	}
	
	private void setupList(){
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
		refreshLayout.a(w.BOTH);
		refreshLayout.a(new RankRefreshListener(this));
		emptyView.setEmptyText(activity.getString(R.string.announce_vote_empty));
		rankList.setEmptyView(emptyView);
		rankList.setOnItemClickListener(new RankItemClickListener(this));
		// The list is created here, so enrolls is non-null only after setupList has run.
		enrolls = new ArrayList<AnnounceEnrollBean>();
		adapter = new EnrollAdapter(this);
		rankList.setAdapter(adapter);
	}
	
	@Override
	public void a(w direction) {
		if (direction == w.TOP) {

		} else {
			
		}
	}
	
	final void showGiftPanel() {
		// Acts only when the panel is hidden. The keyboard is hidden and the hint is filled before
		// the panel appears.
		if(giftPanel.getVisibility() != View.VISIBLE){
			hideKeyboard();
			showSendHint();
			giftPanel.setVisibility(View.VISIBLE);
		}
	}

	private void hideGiftPanel() {
		giftPanel.setVisibility(View.GONE);
	}

	private void hideSendText() {
		sendText.setVisibility(View.GONE);
	}

	private void showSendHint() {
		// Skips the hint when selectedPos is past the end, for example when the list is empty.
		if (selectedPos < enrolls.size()) {
			sendText.setVisibility(View.VISIBLE);
			SpannableString spanString = new SpannableString(activity.getString(
					R.string.announce_send_gift, enrolls.get(selectedPos)
							.getrNickname()));
			// Colours from index 2 to the end of the formatted string, leaving the first two
			// characters in the default colour.
			spanString.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.announce_text_send_color)), 2,
							spanString.length(),
							SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			sendText.setText(spanString);
		}
	}
	
	private void loadEnrolls(int start) {
		// refreshLayout is null until the views are bound, so early calls do nothing. Otherwise
		// the spinner starts, and the callback receives the start offset.
		if(refreshLayout != null){
			refreshLayout.setRefreshing(true);
			Map<String,Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("aId", announceId);
			paramsMap.put("start", start);
			// Passes 1 as the second argument, where the poll ranking passes 2.
			service.getAnnounceEnrolls(announceId, 1, start, new EnrollCallback(this, activity, start));
		}
	}
	
	private int amountForLevel(int level){
		int amount = 0;
		switch (level) {
		case 1:
			amount = 1;
			break;
		case 2:
			amount = 10;
			break;
		case 3:
			amount = 50;
			break;
		case 4:
			amount = 100;
			break;
		case 5:
			amount = 500;
			break;
		case 6:
			amount = 1000;
			break;
		case 7:
			amount = 2000;
			break;
		case 8:
			amount = 6000;
			break;
		}
		return amount;
	}
}
