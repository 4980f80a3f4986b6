/*
 * Shows a pull-to-refresh list of announcements, fetched a page at a time from AnnounceService and
 * filtered by gender, type and city. init builds the list, fills it from a locally cached first
 * page and then requests page 0. Each request goes through getAnnounce, whose callback either
 * replaces announcesList (start 0) or appends to it, then notifies AnnounceAdapter. The popup
 * built by showMenu edits mGender, mType and mCity, and they are applied only when the filter
 * button is pressed. The same fields feed every later refresh.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.AnnouncePopup;
import org.rj.stars.ui.CityPicker;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EActivity(R.layout.activity_home_announce)
public class HomeAnnounceActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener {

	/**
	 * Intent extra key under which the tapped AnnounceBean is passed to AnnounceActivity_.
	 */
	private static final String ANNOUNCEBEAN = "AnnounceBean";
	private AnnounceAdapter mAdapter;
	/**
	 * Backing list shared by the adapter, the paging offset in onRefresh and the click handler; it
	 * is replaced on a start-0 response and appended to otherwise.
	 */
	private List<AnnounceBean> announcesList;
	private AnnounceService service;
	private AnnouncePopup popupMenu;
	private View popView;
	private Button btnSwitch;
	/**
	 * Filter values sent as "sex" and "type"; 0 means all, and the radio listener maps the other
	 * buttons to 1 and 2.
	 */
	private int mGender;
	private int mType;
	/**
	 * Null until the menu's initCity or the city picker sets it, so the first request in init goes
	 * out with an empty city.
	 */
	private String mCity;

	@ViewById(R.id.refresh_layout)
	SwipyRefreshLayout mSwipyRefresh;

	@ViewById(R.id.list_view)
	ListView mListView;

	@ViewById(R.id.empty_view)
	EmptyView emptyView;

	/**
	 * Runs once the injected views are bound, so the fields above are usable from here on.
	 */
	@AfterViews
	void init() {
		initActionBar();
		// The list must exist before loadAnnounceCache appends to it and before the adapter reads
		// it.
		announcesList = new ArrayList<AnnounceBean>();
		loadAnnounceCache();
		mAdapter = new AnnounceAdapter();
		RelativeLayout header = (RelativeLayout) View.inflate(this, R.layout.homepage_announce_header, null);
		header.findViewById(R.id.rl_announce_review).setOnClickListener(this);
		// Passing false makes the header unselectable, but it still counts toward item positions,
		// which onItemClick corrects for.
		mListView.addHeaderView(header, null, false);
		// BOTH lets a pull from the top reload page 0 and a pull from the bottom load the next
		// page (see onRefresh).
		mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		mSwipyRefresh.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
		mSwipyRefresh.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		emptyView.setEmptyString(getString(R.string.announce_empty));
		mListView.setEmptyView(emptyView);
		// Pauses image loading during flings (the last argument) but not during ordinary
		// scrolling.
		mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
		mListView.setOnItemClickListener(this);
		// The service has to be created before the first getAnnounce call, which uses it.
		service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
		// The initial load has no filters and starts at offset 0, so a success replaces any cached
		// items shown so far.
		getAnnounce(0, 0, mCity, 0);
	}

	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_announce);
		View view = actionBar.getCustomView();
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText("通告");
		view.findViewById(R.id.iv_more).setOnClickListener(this);
		view.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		AnalyticsAgent.tabClick("1.3");
	}

	/**
	 * start is an item offset, not a page number. Zero means a fresh load that replaces the list,
	 * and any other value appends.
	 */
	private void getAnnounce(int sex, int aType, String city, final int start) {
		// An empty city and the literal 全国 are both sent as "", so they request the same
		// unfiltered set.
		if (StringUtils.isEmpty(city) || "全国".equals(city)) {
			city = "";
		}

		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("sex", sex);
		jsonMap.put("type", aType);
		jsonMap.put("city", city);
		jsonMap.put("start", start);
		jsonMap.put("isCity", 1);
		service.getAnnounce(new Gson().toJson(jsonMap), new ServiceResult<List<AnnounceBean>>(this) {

			@Override
			public void success(List<AnnounceBean> t) {
				// An empty result means different things by offset. For a later page it only shows
				// a toast and keeps the list. For offset 0 it clears the list and shows the empty
				// view.
				if ((null == t) || (0 == t.size())) {
					if (start != 0) {
						Utils.showToast(getApplicationContext(), R.string.no_more);
						mSwipyRefresh.setRefreshing(false);
						return;
					} else {
						emptyView.showEmpty();
						announcesList.clear();
					}
				} else {
					// Only an unfiltered first page is cached; this checks the field mCity rather
					// than the cleaned-up parameter.
					if (0 == start) {
						announcesList.clear();
						if (StringUtils.isEmpty(mCity) || "全国".equals(mCity) || "".equals(mCity)) {
							saveAnnounceCache(t);
						}
					}
					announcesList.addAll(t);
				}
				mAdapter.notifyDataSetChanged();
				mSwipyRefresh.setRefreshing(false);
				LogUtil.d("HomeAnnounceFragment", "get announces:" + (null == t ? 0 : t.size()) + "  start id:" + start);
			}

			@Override
			public void error() {
				// On failure the current list is left as is and the spinner stops.
				mSwipyRefresh.setRefreshing(false);
				emptyView.showEmpty();
			}
		});

	}

	/**
	 * Writes nothing for a null or empty list, so an earlier cache survives an empty response.
	 */
	private void saveAnnounceCache(List<AnnounceBean> announcesList) {
		if (null != announcesList && !announcesList.isEmpty()) {
			Gson gson = new Gson();
			String announcesCache = gson.toJson(announcesList);
			saveCache("homepage_announce", announcesCache);
		}
	}

	/**
	 * Items restored here are shown until the first start-0 response clears them.
	 */
	private void loadAnnounceCache() {
		String announcesCache = loadCache("homepage_announce");
		if (null != announcesCache) {
			Gson gson = new Gson();
			// The TypeToken keeps the generic element type, so Gson builds AnnounceBean objects
			// instead of maps.
			List<AnnounceBean> cacheList = gson.fromJson(announcesCache, new TypeToken<List<AnnounceBean>>() {
			}.getType());
			announcesList.addAll(cacheList);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Removes the header offset: with one header, position 1 is list index 0.
		int mPosition = position - mListView.getHeaderViewsCount();
		if (announcesList.size() >= mPosition) {
			AnnounceBean announceBean;
			announceBean = announcesList.get(mPosition);
			LogUtil.d("HomeAnnounceFragment", "announceBean:" + announceBean);

			Intent intent = new Intent(this, AnnounceActivity_.class);
			intent.putExtra(ANNOUNCEBEAN, announceBean);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_more:
			showMenu(v);
			break;
		case R.id.rl_announce_review:
			Intent intent = new Intent(HomeAnnounceActivity.this, AnnounceReviewActivity_.class);
			startActivity(intent);
			break;
		case R.id.btn_city:
			// The selected city only updates mCity and the button label; no request is sent until
			// the filter button is pressed.
			CityPicker mCityPicker = new CityPicker(this, 2);
			mCityPicker.setOnCitySelectedListener(new CityPicker.onCitySelectedListener() {

				@Override
				public void onCitySelected(String cityName) {
					btnSwitch.setText(cityName + getString(R.string.switch_city));
					mCity = cityName;
				}
			});
			mCityPicker.show();
			break;
		case R.id.fl_filtrate:
			// The filter button lives inside the popup, so this reload of page 0 with the current
			// filters only happens while the popup is showing.
			if (popupMenu.isShowing()) {
				popupMenu.dismiss();
				getAnnounce(mGender, mType, mCity, 0);

				AnalyticsAgent.singleClick("1.3.1");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new popup on each call; it reads the saved filter fields to restore the radio
	 * checks and city label, and it dims the window until dismissal.
	 */
	private void showMenu(final View view) {
		// 菜单的状态变化图标
		final ImageView imageView = (ImageView) view;
		imageView.setImageResource(R.drawable.icon_close);
		// popView must be set before initCity, the group initialisers and updateGroupState, which
		// all look up views inside it.
		popView = View.inflate(this, R.layout.menu_announce, null);
		btnSwitch = (Button) popView.findViewById(R.id.btn_city);
		btnSwitch.setOnClickListener(this);
		initCity();

		// One listener serves both groups and tells them apart by checked id. It resets the
		// group's styling, bolds the new choice, then stores the matching filter value.
		RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				cleanGroupState(group);
				updateGroupState(checkedId);
				if (checkedId == R.id.rb_type_all) {
					mType = 0;
				} else if (checkedId == R.id.rb_type_model) {
					mType = 1;
				} else if (checkedId == R.id.rb_type_actor) {
					mType = 2;
				} else if (checkedId == R.id.rb_gender_all) {
					mGender = 0;
				} else if (checkedId == R.id.rb_gender_male) {
					mGender = 1;
				} else if (checkedId == R.id.rb_gender_female) {
					mGender = 2;
				}
			}
		};

		RadioGroup mTypeGroup = (RadioGroup) popView.findViewById(R.id.rg_type);
		mTypeGroup.setOnCheckedChangeListener(listener);
		// check() inside this call also fires the listener attached just above, which re-stores
		// the same value.
		initTypeGroup(mTypeGroup);

		RadioGroup mGenderGroup = (RadioGroup) popView.findViewById(R.id.rg_gender);
		mGenderGroup.setOnCheckedChangeListener(listener);
		initGenderGroup(mGenderGroup);

		popView.findViewById(R.id.fl_filtrate).setOnClickListener(this);

		popupMenu = new AnnouncePopup(this);
		popupMenu.setContentView(popView);
		// Gets the icon's on-screen bounds so the popup can be placed 12dp below its bottom edge.
		Rect frame = new Rect();
		view.getGlobalVisibleRect(frame);

		popupMenu.showAtLocation(view, Gravity.TOP, 0, frame.bottom + Utils.dpToPx(this, 12));
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				updateActivityAlpha(1.0f);
				imageView.setImageResource(R.drawable.icon_screening);
			}
		});
		// Dims the whole activity window to half opacity; the dismiss listener restores full
		// opacity and the original icon.
		updateActivityAlpha(0.5f);
	}

	private void updateActivityAlpha(float value) {
		// 背景变灰
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.alpha = value;
		getWindow().setAttributes(attributes);
	}

	private void initCity() {
		// Defaults an empty city to the nationwide string resource, so the field is no longer
		// empty after the menu opens.
		if (StringUtils.isEmpty(mCity)) {
			mCity = this.getString(R.string.all_country);
		}
		btnSwitch.setText(mCity + this.getString(R.string.switch_city));
	}

	/**
	 * For mType outside 0–2 every button is left plain and nothing is checked; initGenderGroup
	 * behaves the same way.
	 */
	private void initTypeGroup(RadioGroup typeGroup) {
		cleanGroupState(typeGroup);
		if (mType == 0) {
			updateGroupState(R.id.rb_type_all);
			typeGroup.check(R.id.rb_type_all);
		} else if (mType == 1) {
			updateGroupState(R.id.rb_type_model);
			typeGroup.check(R.id.rb_type_model);
		} else if (mType == 2) {
			updateGroupState(R.id.rb_type_actor);
			typeGroup.check(R.id.rb_type_actor);
		}
	}

	private void initGenderGroup(RadioGroup genderGroup) {
		cleanGroupState(genderGroup);
		if (mGender == 0) {
			updateGroupState(R.id.rb_gender_all);
			genderGroup.check(R.id.rb_gender_all);
		} else if (mGender == 1) {
			updateGroupState(R.id.rb_gender_male);
			genderGroup.check(R.id.rb_gender_male);
		} else if (mGender == 2) {
			updateGroupState(R.id.rb_gender_female);
			genderGroup.check(R.id.rb_gender_female);
		}
	}

	/**
	 * Casts every child to RadioButton, so the group layouts must contain only radio buttons.
	 */
	private void cleanGroupState(RadioGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			button.setTextColor(getResources().getColor(R.color.announce_text_unselected_color));
			button.setTypeface(Typeface.DEFAULT);
		}
	}

	/**
	 * Looks the button up in popView, so it can only be called while a popup's view is current.
	 */
	private void updateGroupState(int id) {
		RadioButton rb = (RadioButton) popView.findViewById(id);
		rb.setTextColor(getResources().getColor(R.color.announce_text_selected_color));
		rb.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			getAnnounce(mGender, mType, mCity, 0);
		} else {
			// The offset is the number of items already held: with 20 loaded, the next request
			// uses start 20.
			int id = 0;
			if (announcesList.size() > 0) {
				id = announcesList.size();
			}
			getAnnounce(mGender, mType, mCity, id);
		}
	}

	// 通告中的listview adapter
	private class AnnounceAdapter extends BaseAdapter {

		/**
		 * A single holder field is reused across calls; it points at whichever row getView handled
		 * last.
		 */
		private AnnounceViewHolder mHolder;

		@Override
		public int getCount() {
			return announcesList.size();
		}

		@Override
		public Object getItem(int position) {
			return announcesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder pattern: new rows look up their child views once and store them in the
			// tag, and recycled rows read them back.
			if (convertView == null) {
				convertView = View.inflate(HomeAnnounceActivity.this.getApplicationContext(),
						R.layout.announce_item, null);
				mHolder = new AnnounceViewHolder();
				mHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_announce_imgs);
				mHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_announce_title);
				mHolder.tvType = (TextView) convertView.findViewById(R.id.tv_announce_type);
				mHolder.tvAddress = (TextView) convertView.findViewById(R.id.tv_announce_address);
				mHolder.tvLeftTime = (TextView) convertView.findViewById(R.id.tv_announce_lefttime);
				convertView.setTag(mHolder);
			} else {
				mHolder = (AnnounceViewHolder) convertView.getTag();
			}

			AnnounceBean entity = announcesList.get(position);
			ImageLoader.loadImage(mHolder.ivImg, entity.getaPic(), R.drawable.default_image);
			mHolder.tvTitle.setText(entity.getaTitle());

			// Only types 0, 1 and 2 set a label here; the same mapping is used by the filter
			// radios.
			int type = entity.getaType();
			if (0 == type) {
				mHolder.tvType.setText(getString(R.string.announce_type_all));
			} else if (1 == type) {
				mHolder.tvType.setText(getString(R.string.announce_type_model));
			} else if (2 == type) {
				mHolder.tvType.setText(getString(R.string.announce_type_actor));
			}

			mHolder.tvAddress.setText(entity.getaCity());
			mHolder.tvLeftTime.setText(getString(R.string.announce_lefttime, entity.getTimeVar()));

			return convertView;
		}

		/**
		 * Caches a row's child views so that recycled rows skip findViewById.
		 */
		class AnnounceViewHolder {
			ImageView ivImg;
			TextView tvTitle;
			TextView tvType;
			TextView tvAddress;
			TextView tvLeftTime;
		}
	}
}
