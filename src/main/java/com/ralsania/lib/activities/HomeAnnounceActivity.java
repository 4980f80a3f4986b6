/*
 * Shows a pull-to-refresh list of announcements, first filled from a locally cached JSON copy and
 * then refreshed from the announce service. init wires the header, empty view, scroll and refresh
 * listeners, then requests the first page with start 0. A pull from the top reloads from 0, and a
 * pull from the bottom asks for more with start set to the current list size. A popup menu edits
 * the shared fields gender, filterType and city, and its filtrate control dismisses the popup and
 * reloads with those values. Results are handled by AnnounceCallback, which receives the start
 * offset.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.ui.CityPickerDialog;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.FilterPopupWindow;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.analytics.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName="activity_home_announce")
public class HomeAnnounceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
	@ViewById(resName="list_view")
	ListView listView;
	@ViewById(resName="refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName="empty_view")
	EmptyView emptyView;
	 /**
	  * Shared by the cache loader, item clicks and paging; its size becomes the start offset for
	  * bottom refreshes.
	  */
	 List<AnnounceBean> announces;
	private AnnounceService announceService;
	AnnounceAdapter2 adapter;
	/**
	 * 0, 1 and 2 match the all, model and actor type buttons in initTypeRadio.
	 */
	int filterType;
	/**
	 * 0, 1 and 2 match the all, male and female buttons in initGenderRadio.
	 */
	int gender;
	/**
	 * Null until updateCityButton fills in the all-country string or a city is picked.
	 */
	String city;
	private FilterPopupWindow filterPopup;
	Button cityButton;

	private View menuView;

	@AfterViews
	void init() {
		initActionBar();
		announces = new ArrayList<AnnounceBean>();
		// The cached list is read into announces before any request is sent, so items are
		// available while the first page loads.
		loadCachedAnnounces();
		adapter = new AnnounceAdapter2(this);
		RelativeLayout header = (RelativeLayout) View.inflate(this,
				R.layout.homepage_announce_header, null);
		header.findViewById(R.id.rl_announce_review).setOnClickListener(this);
		// The header is not selectable and takes list position 0, which is why onItemClick
		// subtracts getHeaderViewsCount.
		listView.addHeaderView(header, null, false);
		// BOTH turns on the top pull (reload) and the bottom pull (next page), which onRefresh
		// tells apart.
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
		refreshLayout.setOnRefreshListener(this);
		listView.setAdapter(adapter);
		emptyView.setHint(getString(R.string.announce_empty));
		listView.setEmptyView(emptyView);
		// The arguments are false for pause-on-scroll and true for pause-on-fling, so images keep
		// loading during a slow scroll.
		listView.setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));
		listView.setOnItemClickListener(this);

		// The service must exist before loadAnnounces runs, because loadAnnounces calls it
		// directly.
		announceService = StarApplication.newApiAdapter.create(AnnounceService.class);
		// city is still null here, so loadAnnounces sends an empty city.
		loadAnnounces(0, 0, city, 0);

	}

	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_announce);
		View customView = actionBar.getCustomView();
		TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
		tvTitle.setText("\u901a\u544a");
		View iv_more = customView.findViewById(R.id.iv_more);
		iv_more.setOnClickListener(this);
		customView.findViewById(R.id.layout_back).setOnClickListener(new BackClickListener2(this));
		Analytics.trackPage("1.3");
	}

	/**
	 * Builds a JSON body with the keys sex, type, city, start and isCity, where isCity is always
	 * 1. For example, gender 2, type 1 and no city give sex 2, type 1, city "", start 0 and isCity
	 * 1. Key order is not fixed, because the map is a HashMap.
	 */
	final private  void loadAnnounces(int sex, int type, String city, final int start) {
		String cityString = city;
		// An empty city, or one equal to this literal, is sent as an empty string.
		if(TextUtils.isEmpty(city) || "\u5168\u56fd".equals(city)){
			cityString = "";
		}
		Map<String,Object> maps = new HashMap<String, Object>();
		maps.put("sex", sex);
		maps.put("type", type);
		maps.put("city", cityString);
		maps.put("start", start);
		maps.put("isCity", 1);
		String postBody = new Gson().toJson(maps);
		announceService.getAnnounce(postBody,new AnnounceCallback(this,this,start));
	}
	final private void saveAnnounces(List<AnnounceBean> announces) {
		// Only non-empty lists are written, so an empty response never overwrites the cached list.
		if (announces != null && !announces.isEmpty()) {
			saveCache("homepage_announce", new Gson().toJson(announces));
		}
	}

	private void loadCachedAnnounces() {
		String jsonStr = loadCache("homepage_announce");
		// On a cache miss the list stays empty until the network responds.
		if (jsonStr != null) {
			List<AnnounceBean> list= new Gson().fromJson(jsonStr,
					new AnnounceListTypeToken(this).getType());
			announces.addAll(list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With one header, a tap on list position 1 becomes index 0 in announces.
		position -= listView.getHeaderViewsCount();
		if(announces.size() >= position){
			AnnounceBean announce = announces.get(position);
			LogUtils.debug("HomeAnnounceFragment", "announceBean:" + announce);
			Intent intent = new Intent(this, AnnounceActivity_.class);
			intent.putExtra("AnnounceBean", announce);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.iv_more) {
			showFilterMenu(v);
		} else if (viewId == R.id.fl_filtrate) {
			// The reload happens only while the popup is showing. Otherwise the click does
			// nothing.
			if (filterPopup.isShowing()) {
				filterPopup.dismiss();
				loadAnnounces(gender, filterType, city,0);
				Analytics.trackEvent("1.3.1");
			}
		} else if (viewId == R.id.btn_city) {
			// The city choice comes back through CitySelectListener2.
			final CityPickerDialog cityDialog = new CityPickerDialog(this, 2);
			cityDialog.setCitySelectListener(new CitySelectListener2(this));
			cityDialog.show();
		} else if (viewId == R.id.rl_announce_review) {
			Intent reviewIntent = new Intent(this, AnnounceReviewActivity_.class);
			startActivity(reviewIntent);
		}
	}

	/**
	 * Rebuilds the menu and its popup on every open, then restores the radio highlights from the
	 * current field values.
	 */
	private void showFilterMenu(View v) {
		((ImageView) v).setImageResource(R.drawable.icon_close);
		menuView = View.inflate(this, R.layout.menu_announce, null);

		// city
		cityButton = (Button) menuView.findViewById(R.id.btn_city);
		cityButton.setOnClickListener(this);
		// Must come after cityButton is assigned, because updateCityButton writes to it and may
		// also set city.
		updateCityButton();
		// One listener instance serves both the type group and the gender group.
		FilterCheckListener filterListener = new FilterCheckListener(this);

		// type
		RadioGroup rgType = (RadioGroup) menuView.findViewById(R.id.rg_type);
		rgType.setOnCheckedChangeListener(filterListener);
		initTypeRadio(rgType);

		// gender
		RadioGroup rgGender = (RadioGroup) menuView
				.findViewById(R.id.rg_gender);
		rgGender.setOnCheckedChangeListener(filterListener);
		initGenderRadio(rgGender);

		menuView.findViewById(R.id.fl_filtrate).setOnClickListener(this);

		filterPopup = new FilterPopupWindow(this);
		filterPopup.setContentView(menuView);

		Rect rect = new Rect();
		v.getGlobalVisibleRect(rect);
		// The popup's top edge is 12dp below the bottom of the tapped icon on screen.
		filterPopup.showAtLocation(v, Gravity.TOP, 0,
				rect.bottom + ScreenUtils.dpToPx(this, 12));
		filterPopup.setOnDismissListener(new PopupDismissListener2(this, v));
		// Dims the whole activity window to half opacity while the popup is open.
		setWindowAlpha(0.5f);
	}

	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}

	private void updateCityButton() {
		// This changes the city field itself, so every later request sends the all-country string
		// instead of null.
		if (TextUtils.isEmpty(city))
			city = getString(R.string.all_country);
		cityButton.setText(city + getString(R.string.switch_city));
	}

	private void initTypeRadio(RadioGroup rgType) {
		// Clears all highlights first. A filterType outside 0 to 2 leaves nothing checked or
		// highlighted.
		resetRadioGroup(rgType);
		if (filterType == 0) {
			selectRadioButton(R.id.rb_type_all);
			rgType.check(R.id.rb_type_all);
		} else if (filterType == 1) {
			selectRadioButton(R.id.rb_type_model);
			rgType.check(R.id.rb_type_model);
		} else if (filterType == 2) {
			selectRadioButton(R.id.rb_type_actor);
			rgType.check(R.id.rb_type_actor);
		}
	}

	private void initGenderRadio(RadioGroup rgGender) {
		resetRadioGroup(rgGender);
		if (gender == 0) {
			selectRadioButton(R.id.rb_gender_all);
			rgGender.check(R.id.rb_gender_all);
		} else if (gender == 1) {
			selectRadioButton(R.id.rb_gender_male);
			rgGender.check(R.id.rb_gender_male);
		} else if (gender == 2) {
			selectRadioButton(R.id.rb_gender_female);
			rgGender.check(R.id.rb_gender_female);
		}
	}

	final void resetRadioGroup(RadioGroup rgGroup) {
		RadioButton rb;
		// Each child is cast to RadioButton, so any other child type in the group would throw
		// ClassCastException.
		for (int i = 0; i < rgGroup.getChildCount(); i++) {
			rb = (RadioButton) rgGroup.getChildAt(i);
			rb.setTextColor(getResources().getColor(
					R.color.announce_text_unselected_color));
			rb.setTypeface(Typeface.DEFAULT);
		}
	}

	private void selectRadioButton(int id) {
		// Looks the button up in menuView, so it works only after showFilterMenu has inflated the
		// menu.
		RadioButton rb = (RadioButton) menuView.findViewById(id);
		rb.setTextColor(getResources().getColor(
				R.color.announce_text_selected_color));
		rb.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		int start = 0;
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			loadAnnounces(gender, filterType, city,0);
		} else {
			// For example, with 20 loaded items a bottom pull requests start 20, and an empty list
			// requests start 0.
			if (announces.size() > 0) {
				start = announces.size();
			}
			loadAnnounces(gender, filterType, city, start);

		}
	}
}
