/*
 * Shows a pull-to-refresh, paginated list of announcements that can be filtered by type, gender
 * and city, and opens a detail screen when a row is tapped. Startup fills the shared list from a
 * local cache, then requests the first page from the service. A popup menu edits the filter
 * fields, and tapping its confirm area reloads from offset zero. Pulling down reloads, while
 * pulling up appends the next page using the current list size as the offset. Only unfiltered-city
 * first pages are written back to the cache.
 */
package org.rj.stars.fragments;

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
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.AnnounceActivity_;
import org.rj.stars.activities.AnnounceReviewActivity_;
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

@EFragment(R.layout.fragment_homepage_announce)
public class HomeAnnounceFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener {
	/**
	 * Intent extra key under which the tapped announcement is passed to the detail activity.
	 */
	private static final String ANNOUNCEBEAN = "AnnounceBean";
	private AnnounceService service;
	/**
	 * Backing list shared by the adapter, cache loading, network callbacks and item clicks.
	 */
	private List<AnnounceBean> announcesList;
	@ViewById(R.id.refresh_layout)
	SwipyRefreshLayout mSwipyRefresh;
	@ViewById(R.id.list_view)
	ListView mListView;
	@ViewById(R.id.empty_view)
	EmptyView emptyView;
	private AnnounceAdapter mAdapter;
	private AnnouncePopup popupMenu;
    private Button  btnSwitch;
    /**
     * Type filter: 0 all, 1 model, 2 actor, matching the radio buttons in showMenu.
     */
    private int mType;
    /**
     * Gender filter: 0 all, 1 male, 2 female, matching the radio buttons in showMenu.
     */
    private int mGender;
    /**
     * Selected city; null until the menu or city picker sets it, so the first request goes out
     * with no city.
     */
    private String mCity;
    /**
     * Content view of the current popup; updateGroupState looks buttons up here, so it must be
     * inflated before the groups are initialised.
     */
    private View   popView;
	/**
	 * Returns the AndroidAnnotations-generated subclass so that view injection and the AfterViews
	 * callback happen.
	 */
	public static HomeAnnounceFragment newInstance() {
		HomeAnnounceFragment fragment = new HomeAnnounceFragment_();
		return fragment;
	}

	@AfterViews
	void init() {
		announcesList = new ArrayList<AnnounceBean>();
		// Loading the cache before the adapter is attached lets cached rows show while the first
		// network request is pending.
		loadAnnounceCache();
		mAdapter = new AnnounceAdapter();
		RelativeLayout headerView = (RelativeLayout) View.inflate(mActivity, R.layout.homepage_announce_header, null);
		headerView.findViewById(R.id.rl_announce_review).setOnClickListener(this);
		// The header is not selectable, but it still occupies list position 0, which onItemClick
		// corrects for.
		mListView.addHeaderView(headerView, null, false);
		mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
		mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
		mSwipyRefresh.setOnRefreshListener(this);
		mListView.setAdapter(mAdapter);
		emptyView.setEmptyString(getString(R.string.announce_empty));
		mListView.setEmptyView(emptyView);
		mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
		mListView.setOnItemClickListener(this);
		service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
		// The gender and type filters also start at 0 here, matching their field defaults.
		getAnnounce(0/* 性别 */, 0/* 类型 */, mCity/* 城市名 */, 0/* startID */);
        
	}

	private void getAnnounce(int sex, int type, String city, int start) {
		
        // An empty city or this specific literal is sent as "" so the request is not filtered by
        // city.
        if(StringUtils.isEmpty(city) || "\u5168\u56fd".equals(city)){
        	city = "";
        }
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sex", sex);
		map.put("type", type);
		map.put("city", city);
		map.put("start", start);
		// All parameters are sent to the service as one JSON string, and isCity is always 1.
		map.put("isCity", 1);
		service.getAnnounce(new Gson().toJson(map), new ServiceResult<List<AnnounceBean>>(mActivity) {
			@Override
			public void success(List<AnnounceBean> announceBeans) {
				if (announceBeans != null && announceBeans.size() != 0) {
					// A first page replaces the list rather than appending; a later page is added
					// after the existing rows.
					if (start == 0) {
						announcesList.clear();
                        // This checks the field mCity, not the local city, so only results
                        // requested without a specific city overwrite the cache.
                        if(StringUtils.isEmpty(mCity) || "\u5168\u56fd".equals(mCity) ||"".equals(mCity)){
                        	saveAnnounceCache(announceBeans);
                        }
					}
					announcesList.addAll(announceBeans);
				} else {
					// An empty later page means no more data: the list is kept and the adapter is
					// not notified.
					if (start != 0) {
						Utils.showToast(mActivity.getApplicationContext(), R.string.no_more);
						mSwipyRefresh.setRefreshing(false);
						return;
					}
					emptyView.showEmpty();
					announcesList.clear();
				}
				mAdapter.notifyDataSetChanged();
				mSwipyRefresh.setRefreshing(false);
				LogUtil.d("HomeAnnounceFragment", "get announces:" + (announceBeans == null ? 0 : announceBeans.size())
						+ "  start id:" + start);
			}

			@Override
			public void error() {
				mSwipyRefresh.setRefreshing(false);
				emptyView.showEmpty();
			}
		});
	}

	private void saveAnnounceCache(List<AnnounceBean> announceBeans) {
		// Empty results are never cached, so a previous non-empty cache survives an empty
		// response.
		if(announceBeans == null || announceBeans.isEmpty()) return;
		Gson gson = new Gson();
		String result = gson.toJson(announceBeans);
		saveCache("homepage_announce", result);
	}

	private void loadAnnounceCache() {
		// Uses the same key that saveAnnounceCache writes.
		String result = loadCache("homepage_announce");
		if (result != null) {
			Gson userGson = new Gson();
			List<AnnounceBean> announceBeans = userGson.fromJson(result, new TypeToken<List<AnnounceBean>>() {
			}.getType());
			announcesList.addAll(announceBeans);
		}
	}

	private class AnnounceAdapter extends BaseAdapter {
		/**
		 * Holder of the row currently being bound; it is reassigned on every getView call.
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
			// The row position doubles as the id; announcements carry no stable id here.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows cache their child views in a holder stored as the tag, and recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = View.inflate(mActivity.getApplicationContext(), R.layout.announce_item, null);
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
			final AnnounceBean bean = announcesList.get(position);
			ImageLoader.loadImage(mHolder.ivImg, bean.getaPic(), R.drawable.default_image);
			mHolder.tvTitle.setText(bean.getaTitle());
			int type = bean.getaType();
			// Type codes 0, 1 and 2 map to the all, model and actor labels, the same codes as
			// mType.
			if (type == 0) {
				mHolder.tvType.setText(getString(R.string.announce_type_all));
			} else if (type == 1) {
				mHolder.tvType.setText(getString(R.string.announce_type_model));
			} else if (type == 2) {
				mHolder.tvType.setText(getString(R.string.announce_type_actor));
			}
			mHolder.tvAddress.setText(bean.getaCity());
			mHolder.tvLeftTime.setText(getString(R.string.announce_lefttime, bean.getTimeVar()));
			return convertView;
		}

		class AnnounceViewHolder {
			ImageView ivImg;
			TextView tvTitle;
			TextView tvType;
			TextView tvAddress;
			TextView tvLeftTime;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to a list index by removing header rows. For example, with
		// one header, a tap at position 3 opens announcesList index 2.
		position -= mListView.getHeaderViewsCount();
		if (announcesList.size() >= position) {
			AnnounceBean bean = announcesList.get(position);
			LogUtil.d("HomeAnnounceFragment", "announceBean:"+bean);
			Intent intent = new Intent(mActivity, AnnounceActivity_.class);
			intent.putExtra(ANNOUNCEBEAN, bean);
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
			Intent intent = new Intent(mActivity, AnnounceReviewActivity_.class);
			startActivity(intent);
			break;
            // The picker writes mCity as soon as a city is chosen, before the filter is applied,
            // so a later pull refresh also uses it.
            case R.id.btn_city:{
            	CityPicker picker = new CityPicker(mActivity, 2);
            	picker.setOnCitySelectedListener(new CityPicker.onCitySelectedListener() {
					
					@Override
					public void onCitySelected(String address) {
						btnSwitch.setText(address +getString(R.string.switch_city));
						mCity = address;
					}
				});
            	picker.show();
            	break;
            }
            case R.id.fl_filtrate:
            	// Applying the filter dismisses the popup and reloads from offset 0 with the
            	// current gender, type and city.
            	if(popupMenu.isShowing()){
            		popupMenu.dismiss();
            		getAnnounce(this.mGender,this.mType, this.mCity , 0);
            		AnalyticsAgent.singleClick("1.3.1");
            	}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new popup on each call, sets its controls from the current filter fields, places it
	 * 12dp below the anchor and dims the window until it is dismissed.
	 */
	private void showMenu(View anchorView) {
		((ImageView) anchorView).setImageResource(R.drawable.icon_close);
		popView = View.inflate(mActivity, R.layout.menu_announce, null);
		btnSwitch = (Button)popView.findViewById(R.id.btn_city);
		btnSwitch.setOnClickListener(this);
		initCity();
		RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 点击一个把所有的都恢复
				cleanGroupState(group);
				updateGroupState(checkedId);
				if(checkedId == R.id.rb_type_all){
					mType = 0; 
				}else if(checkedId == R.id.rb_type_model){
					mType = 1;
				}else if(checkedId == R.id.rb_type_actor){
					mType = 2;
				}else if(checkedId == R.id.rb_gender_all){
					mGender = 0;
				}else if(checkedId == R.id.rb_gender_male){
					mGender = 1;
				}else if(checkedId == R.id.rb_gender_female){
					mGender = 2;
				}
			}
		};

		RadioGroup groupType = (RadioGroup) popView.findViewById(R.id.rg_type);
		// The listener is attached before initialisation, so the check() calls below also run it
		// and write back the same filter value.
		groupType.setOnCheckedChangeListener(listener);
		initTypeGroup(groupType);
		RadioGroup groupGender = (RadioGroup) popView.findViewById(R.id.rg_gender);
		groupGender.setOnCheckedChangeListener(listener);
		initGenderGroup(groupGender);
		popView.findViewById(R.id.fl_filtrate).setOnClickListener(this);
		popupMenu = new AnnouncePopup(mActivity);
		popupMenu.setContentView(popView);
		Rect anchorFrame = new Rect();
		anchorView.getGlobalVisibleRect(anchorFrame);
		// The popup is placed by screen coordinates: it is top-aligned, with its y offset at the
		// bottom of the anchor's visible frame plus 12dp.
		popupMenu.showAtLocation(anchorView, Gravity.TOP, 0, anchorFrame.bottom + Utils.dpToPx(mActivity, 12));
		popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Dismissal undoes the dimming and restores the filter icon that showMenu swapped
				// for the close icon.
				updateActivityAlpha(1f);
                ((ImageView) anchorView).setImageResource(R.drawable.icon_screening);
			}
		});
		updateActivityAlpha(0.5f);
	}

	private void updateActivityAlpha(float alpha) {
		// Changes the alpha of the whole activity window: 0.5 dims the screen behind the popup and
		// 1 restores it.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().setAttributes(lp);
	}

	private void initCity() {
        // A null or empty city is shown using the all-country string resource, and that string is
        // then kept in mCity.
        if(StringUtils.isEmpty(mCity)){
        	mCity = getString(R.string.all_country);
        }
        btnSwitch.setText(mCity+getString(R.string.switch_city));
	}

	private void initTypeGroup(RadioGroup typeGroup) {
		// All buttons are reset first, then only the button for the current mType is highlighted
		// and checked.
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

	private void cleanGroupState(RadioGroup group) {
		// Every child of the group is cast to RadioButton, so each group may contain only radio
		// buttons.
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			button.setTextColor(getResources().getColor(R.color.announce_text_unselected_color));
			button.setTypeface(Typeface.DEFAULT);
		}
	}

	private void updateGroupState(int id) {
		RadioButton button = (RadioButton) popView.findViewById(id);
		button.setTextColor(getResources().getColor(R.color.announce_text_selected_color));
		button.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// A pull from the top reloads the first page; any other direction loads more.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			getAnnounce(this.mGender,this.mType, this.mCity , 0);
		} else {
			int start = 0;// 0刷新记录
			// 加载更多
			if (announcesList.size() > 0) {
				// The next offset is the number of rows already loaded. For example, 20 loaded
				// rows give start 20, and an empty list falls back to 0, which acts as a refresh.
				start = announcesList.size();
			}
			getAnnounce(this.mGender,this.mType, this.mCity , start);
		}
	}

}
