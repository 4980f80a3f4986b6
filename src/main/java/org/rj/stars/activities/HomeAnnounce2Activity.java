/*
 * Shows a pull-to-refresh list of announcements from a remote service, with a header image that
 * opens the review screen and a popup menu that filters by city, type and gender. At startup the
 * list is filled from a cached JSON copy, and then a first page is requested with start 0. Pulling
 * from the top reloads page zero; pulling from the bottom asks for more, using the current list
 * size as the start offset. The filter fields mCity, mType and mGender are written by the popup's
 * controls and read by getAnnounce when the filter button is pressed or a refresh runs. The
 * adapter reads announcesList directly, so every change to that list is followed by
 * notifyDataSetChanged.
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

import java.lang.reflect.Type;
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
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * 通告
 * <p>
 * 界面组成： actionbar（筛选）+ 通告列表 + loading或空白 title：通告 返回和筛选键
 * <p>
 * 功能：
 * 1.跳转到通告回顾
 * 2.获取和缓存列表
 * 3.查看通告详情
 * 4.查看筛选菜单并按条件请求
 *
 * <p>
 */
@EActivity(R.layout.activity_home_announce)
public class HomeAnnounce2Activity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key under which the tapped bean is passed to the detail screen.
     */
    private static final String ANNOUNCEBEAN = "AnnounceBean";
    /**
     * Row image width in pixels: the default width from Utils minus 10dp. The height field below
     * is 16:9 of this width.
     */
    private int width;

    private int height;

    /**
     * Backing list for the adapter; first filled from the cache, then replaced or extended by each
     * response.
     */
    private List<AnnounceBean> announcesList;

    private AnnounceAdapter mAdapter;

    private ImageView ivHeader;

    /**
     * City button inside the popup; it is assigned only when showMenu inflates the menu.
     */
    private Button btnSwitch;

    private AnnounceService service;

    /**
     * Stays null until showMenu first runs; a new popup is built every time the menu is shown.
     */
    private AnnouncePopup popupMenu;

    private View popView;

    /**
     * Selected city. Null, empty or the nationwide label all mean no city filter.
     */
    private String mCity;

    /**
     * Filter codes where 0 means all. mType 1/2 are model/actor and mGender 1/2 are male/female,
     * as set by the radio listener. Both start at 0.
     */
    private int mType, mGender;

    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;

    @ViewById(R.id.list_view)
    ListView mListView;


    /**
     * The order matters here. The list must exist before loadAnnounceCache appends to it, and the
     * service must be created before the first getAnnounce call.
     */
    @AfterViews void init() {
        width = Utils.getDefaultWidth(this) - Utils.dpToPx(this, 10);
        // Adding 0.5 before truncating rounds the value. For example, a width of 710 gives
        // 710/16*9 = 399.375, plus 0.5 is 399.875, which truncates to 399.
        height = (int) ((float) width / 16 * 9 + 0.5f);
        initActionBar();

        announcesList = new ArrayList<>();
        loadAnnounceCache();
        mAdapter = new AnnounceAdapter();

        RelativeLayout header = (RelativeLayout) View.inflate(this, R.layout.homepage_announce2_header, null);
        ivHeader = (ImageView) header.findViewById(R.id.iv_header);
        ivHeader.getLayoutParams().width = Utils.getDefaultWidth(this) - Utils.dpToPx(this, 10);
        // The header image is 3/10 of the same width. For example, 710 gives 213.0 + 0.5, which
        // truncates to 213.
        ivHeader.getLayoutParams().height = (int) ((Utils.getDefaultWidth(this) * 1.0f
                - Utils.dpToPx(this, 10)) / 10f * 3f + 0.5f);
        ivHeader.setOnClickListener(this);

        // The header is added as non-selectable. List positions passed to onItemClick therefore
        // include it and must be shifted back.
        mListView.addHeaderView(header, null, false);
        // BOTH lets a pull from the top reload and a pull from the bottom load more; onRefresh
        // tells the two apart by direction.
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        mListView.setAdapter(mAdapter);
        emptyView.setEmptyString(getString(R.string.announce_empty));
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
        mListView.setOnItemClickListener(this);
        service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        // mCity is still null at this point, so this first request carries no city, type or gender
        // filter.
        getAnnounce(0, 0, mCity, 0);
    }

    protected void initActionBar() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);

        View customView = actionBar.getCustomView();
        ((TextView) customView.findViewById(R.id.tv_title)).setText("通告");
        customView.findViewById(R.id.iv_more).setOnClickListener(this);
        customView.findViewById(R.id.layout_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Tags this screen with module id "1.3". onItemClick switches it to "1.3.2" before opening
        // a detail screen.
        setCurrentModuleId("1.3");
    }

    /**
     * The start argument is an item offset, and 0 means a first page that replaces the list. For
     * an empty result, a nonzero start shows a "no more" toast and keeps the list, while start 0
     * clears the list and shows the empty view. A non-empty result replaces the list when start is
     * 0 and is appended otherwise.
     */
    private void getAnnounce(int sex, int type, String city, final int start) {
        emptyView.showLoading();
        // Null, empty and the nationwide label are all sent to the service as an empty city.
        if (StringUtils.isEmpty(city) || "全国".equals(city)) {
            city = "";
        }

        Map<String, Object> announce = new HashMap<>();
        announce.put("sex", sex);
        announce.put("type", type);
        announce.put("city", city);
        announce.put("start", start);
        announce.put("isCity", 1);
        service.getAnnounceList(sex, type, city, start,
                new ServiceResult<List<AnnounceBean>>(this) {
                    @Override
                    public void success(List<AnnounceBean> announces) {
                        if (announces == null || announces.size() == 0) {
                            // Returning early skips notifyDataSetChanged because the list is
                            // unchanged, so the spinner has to be stopped here first.
                            if (start != 0) {
                                Utils.showToast(getApplicationContext(), R.string.no_more);
                                mSwipyRefresh.setRefreshing(false);
                                return;
                            } else {
                                emptyView.showEmpty();
                                announcesList.clear();
                            }
                        } else {
                            if (start == 0) {
                                announcesList.clear();
                                // The check reads the mCity field rather than the normalized
                                // parameter. Only a page fetched without a city filter is saved,
                                // so the startup cache shows the nationwide list.
                                if (StringUtils.isEmpty(mCity) ||
                                        "全国".equals(mCity) || "".equals(mCity)) {
                                    saveAnnounceCache(announces);
                                }
                            }
                            announcesList.addAll(announces);
                        }

                        // The list was changed in one of the branches above, so the adapter must
                        // be told before the next layout.
                        mAdapter.notifyDataSetChanged();
                        mSwipyRefresh.setRefreshing(false);
                        LogUtil.d("HomeAnnounceFragment",
                                "get announces:" + (announces == null ? 0 : announces.size())
                                        + "  start id:" + start);
                    }

                    @Override
                    public void error() {
                        // On failure the list contents are left as they were; only the spinner and
                        // the empty view change.
                        mSwipyRefresh.setRefreshing(false);
                        emptyView.showEmpty();
                    }
                });
    }

    /**
     * The list is stored as Gson JSON under "homepage_announce", the key loadAnnounceCache reads.
     * An empty list is not written, so the older cache stays.
     */
    private void saveAnnounceCache(List<AnnounceBean> announces) {
        if (announces != null && !announces.isEmpty()) {
            Gson gson = new Gson();
            String json = gson.toJson(announces);
            saveCache("homepage_announce", json);
        }
    }

    /**
     * When cached JSON exists, it is parsed back into a List of AnnounceBean through a TypeToken
     * and appended. This runs before the adapter exists, so the first layout already shows the
     * cached items.
     */
    private void loadAnnounceCache() {
        String cache = loadCache("homepage_announce");
        if (cache != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<AnnounceBean>>() {
            }.getType();
            List<AnnounceBean> cacheList = gson.fromJson(cache, type);
            announcesList.addAll(cacheList);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The header shifts positions by one per header. For example, a tap at position 1 with one
        // header maps to index 0.
        position = position - mListView.getHeaderViewsCount();
        if (announcesList.size() >= position) {
            AnnounceBean announceBean = announcesList.get(position);
            LogUtil.d("HomeAnnounceFragment", "announceBean:" + announceBean);
            setCurrentModuleId("1.3.2");
            Intent intent = new Intent(this, Announce2Activity_.class);
            // This putExtra overload requires AnnounceBean to be Serializable or Parcelable.
            intent.putExtra(ANNOUNCEBEAN, announceBean);
            startActivity(intent);
        }

    }

    /**
     * Adapter over announcesList; item ids are simply the positions.
     */
    private class AnnounceAdapter extends BaseAdapter {

        /**
         * A single holder reference shared across calls and reassigned on every getView.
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
            // New rows are inflated once and their child lookups are cached in the view tag, so
            // recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.announce2_item, null);

                mHolder = new AnnounceViewHolder();
                mHolder.ivImg = (ImageView) convertView
                        .findViewById(R.id.iv_announce_imgs);
                mHolder.ivSelect = (ImageView) convertView
                        .findViewById(R.id.iv_select);
                mHolder.tvTitle = (TextView) convertView
                        .findViewById(R.id.tv_title);
                mHolder.tvType = (TextView) convertView
                        .findViewById(R.id.tv_type);
                mHolder.tvLocation = (TextView) convertView
                        .findViewById(R.id.tv_location);
                mHolder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_time);
                convertView.setTag(mHolder);
            } else {
                mHolder = (AnnounceViewHolder) convertView.getTag();
            }

            AnnounceBean announceBean = announcesList.get(position);
            // This cast requires ivImg's parent in announce2_item to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHolder.ivImg
                    .getLayoutParams();
            // Every row image gets the width and height computed in init.
            params.width = width;
            params.height = height;

            mHolder.ivImg.setLayoutParams(params);
            StarApplication.mImageLoader.displayImage(announceBean.getBg(),
                    mHolder.ivImg, StarApplication.defaultDisplayOptions);
            // The status 1 badge takes priority over the top flag, so a row that is both shows
            // only the first icon.
            if (announceBean.getaStatus() == 1) {
                mHolder.ivSelect.setVisibility(View.VISIBLE);
                mHolder.ivSelect.setImageResource(R.drawable.icon1_over);
            } else if (announceBean.isTop()) {
                mHolder.ivSelect.setVisibility(View.VISIBLE);
                mHolder.ivSelect.setImageResource(R.drawable.icon1_recommend);
            } else {
                mHolder.ivSelect.setVisibility(View.GONE);
            }

            mHolder.tvTitle.setText(announceBean.getaTitle());
            int type = announceBean.getaType();
            // These type codes match the mType values used by the filter: 0 is all, 1 is model and
            // 2 is actor.
            if (type == 0) {
                mHolder.tvType.setText("类型："
                        + getString(R.string.announce_type_all));
            } else if (type == 1) {
                mHolder.tvType.setText("类型："
                        + getString(R.string.announce_type_model));
            } else if (type == 2) {
                mHolder.tvType.setText("类型："
                        + getString(R.string.announce_type_actor));
            }

            mHolder.tvLocation.setText("地区： " + announceBean.getaCity());
            // The remaining-time text fills the announce_lefttime format string with the bean's
            // time value.
            mHolder.tvTime.setText(getString(R.string.announce_lefttime,
                    announceBean.getTimeVar()));

            return convertView;
        }

        class AnnounceViewHolder {
            ImageView ivImg;
            ImageView ivSelect;
            TextView tvTitle;
            TextView tvType;
            TextView tvLocation;
            TextView tvTime;
        }

    }

    /**
     * One handler serves the action-bar filter icon, the header image and the city and filter
     * buttons inside the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                showMenu(v);
                break;
            case R.id.iv_header: // 跳转到通告回顾界面
                Intent intent = new Intent(this, AnnounceReview2Activity_.class);
                startActivity(intent);
                break;
            // Picking a city only updates mCity and the button label; no request is sent until the
            // filter button is pressed.
            case R.id.btn_city:
                CityPicker picker = new CityPicker(this, 2);
                picker.setOnCitySelectedListener(new CityPicker.onCitySelectedListener() {
                    @Override
                    public void onCitySelected(String city) {
                        btnSwitch.setText(city
                                + getString(R.string.switch_city));
                        mCity = city;
                    }
                });
                picker.show();
                break;
            case R.id.fl_filtrate:
                // Closing the popup through this button reloads the first page with the current
                // filters and logs the "1.3.1" click.
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    getAnnounce(mGender, mType, mCity, 0);
                    AnalyticsAgent.singleClick("1.3.1");
                }
                break;
        }
    }

    /**
     * A fresh popup is built on each call, and its controls are initialized from the current
     * filter fields. It is placed 12dp below the icon, and the window is dimmed to 0.5 until
     * dismissal restores full alpha and the icon.
     */
    private void showMenu(final View view) {
        ImageView imgMore = ((ImageView) view);
        imgMore.setImageResource(R.drawable.icon_close);
        popView = View.inflate(this, R.layout.menu_announce, null);
        btnSwitch = (Button) popView.findViewById(R.id.btn_city);
        btnSwitch.setOnClickListener(this);
        // This must run after btnSwitch is assigned, because initCity writes its label.
        initCity();

        RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // One listener serves both groups. It resets the styling of the group that
                // changed, bolds the checked button, and uses the checked id to decide which field
                // to set.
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
        RadioGroup typeGroup = (RadioGroup) popView.findViewById(R.id.rg_type);
        typeGroup.setOnCheckedChangeListener(radioGroupListener);
        // The listener is attached before initTypeGroup calls check. The check triggers the
        // listener, which repeats the styling and writes back the same mType.
        initTypeGroup(typeGroup);

        RadioGroup genderGroup = (RadioGroup) popView
                .findViewById(R.id.rg_gender);
        genderGroup.setOnCheckedChangeListener(radioGroupListener);
        initGenderGroup(genderGroup);

        // The filter button's handler uses popupMenu, which is assigned just below; a click can
        // only arrive after the popup is shown.
        popView.findViewById(R.id.fl_filtrate).setOnClickListener(this);
        popupMenu = new AnnouncePopup(this);
        popupMenu.setContentView(popView);
        Rect rect = new Rect();
        // The global visible rect gives the icon's on-screen bounds. With Gravity.TOP, the y
        // offset of bottom plus 12dp places the popup just beneath it.
        view.getGlobalVisibleRect(rect);
        popupMenu.showAtLocation(view, Gravity.TOP, 0,
                rect.bottom + Utils.dpToPx(this, 12));
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                updateActivityAlpha(1f);
                ImageView imgMore = ((ImageView) view);
                imgMore.setImageResource(R.drawable.icon_screening);
            }
        });
        updateActivityAlpha(0.5f);
    }

    private void updateActivityAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window alpha fades the whole activity window behind the popup.
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * 初始化城市
     */
    private void initCity() {
        // A null or empty city becomes the all_country string, so the button always shows a name.
        if (StringUtils.isEmpty(mCity)) {
            mCity = getString(R.string.all_country);
        }
        btnSwitch.setText(mCity + getString(R.string.switch_city));
    }

    /**
     * 初始化类型选择
     */
    private void initTypeGroup(RadioGroup typeGroup) {
        // Every button is reset first and then only the one matching mType is bolded. A value
        // outside 0–2 leaves none highlighted or checked.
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

    /**
     * 初始化性别选择
     */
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
     * 清空所有选择状态
     */
    private void cleanGroupState(RadioGroup group) {
        // Each child of the group is cast to RadioButton, so the group layouts must contain only
        // RadioButtons.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            button.setTextColor(getResources().getColor(
                    R.color.announce_text_unselected_color));
            button.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * 按钮点中状态
     */
    private void updateGroupState(int id) {
        // The id is looked up in popView, so this works only for buttons of the popup currently
        // built.
        RadioButton button = (RadioButton) popView.findViewById(id);
        button.setTextColor(getResources().getColor(
                R.color.announce_text_selected_color));
        button.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP reloads page zero. Any other direction loads more from the current size; for
        // example, 20 loaded items give start 20.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getAnnounce(mGender, mType, mCity, 0);
        } else {
            int start = 0;
            if (announcesList.size() > 0) {
                start = announcesList.size();
            }
            getAnnounce(mGender, mType, mCity, start);
        }
    }

}
