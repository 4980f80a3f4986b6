/*
 * Shows announcements in a list with a header image, pull-to-refresh, load-more and a filter
 * popup. setupViews sizes the header from the screen width, fills the list from a Gson cache
 * stored under "homepage_announce", configures the refresh frame and requests the first page
 * through loadAnnounces. typeFilter, genderFilter and cityFilter hold the current filter choices.
 * The popup built by showFilterMenu reflects them on its radio groups and city button, and
 * confirming the popup reloads from start id 0 with them.
 */
package com.ralsania.lib.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.pulltorefresh_and_loadmore.LoadMoreListView;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.ui.CityPickerDialog;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.FilterPopupWindow;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_home_announce")
public class HomeAnnounce2Activity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Screen width in pixels less a 10dp margin.
     */
    int screenWidth;
    int headerHeight;

    List<AnnounceBean> announces;
    AnnounceAdapter adapter;

    @ViewById(resName = "list_view")
    ListView listView;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    @ViewById(resName = "rotate_header_list_view_frame")
    PtrClassicFrameLayout refreshLayout;

    private ImageView headerImage;
    private View filterMenuView;

    private FilterPopupWindow filterPopup;
    int typeFilter;
    int genderFilter;
    String cityFilter;
    Button cityButton;

    private AnnounceService announceService;

    @AfterViews
    void setupViews() {
        screenWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 10);
        // 16:9 height for the given width
        headerHeight = (int) (screenWidth /16.0f*9.0f+0.5f);

        setupActionBar();

        announces = new ArrayList<AnnounceBean>();
        // The cache is read before the adapter is created, so cached announcements are already in
        // the list before any network reply.
        loadAnnounceCache();
        adapter = new AnnounceAdapter(this);
        RelativeLayout headerContainer = (RelativeLayout) View.inflate(this, R.layout.homepage_announce2_header, null);
        headerImage = (ImageView) headerContainer.findViewById(R.id.iv_header);

        ViewGroup.LayoutParams layoutParams = headerImage.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 10);
        // The header image gets a 10:3 shape from the same width; for example, (1080 - 30) / 10 *
        // 3 + 0.5 = 315.5, giving 315px.
        layoutParams.height = (int) ((ScreenUtils.getScreenWidth(this)*1.0f-ScreenUtils.dpToPx(this,10))/10f*3+0.5f);
        headerImage.setOnClickListener(this);
        // Added as a non-selectable header, which shifts list positions by one; onItemClick
        // subtracts the header count for that reason.
        listView.addHeaderView(headerContainer, null, false);
        listView.setAdapter(adapter);
        emptyView.setEmptyText(getString(R.string.announce_empty));
        listView.setEmptyView(emptyView);
        ((LoadMoreListView) listView).setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));
        listView.setOnItemClickListener(this);

        announceService = StarApplication.newApiAdapter.create(AnnounceService.class);

        // Pull tuning: resistance 1.7, refresh fires at 1.2 times the header height, and the close
        // animations take 200 ms and 1000 ms.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.a(this);
        refreshLayout.a(new AnnounceRefreshHandler(this));

        ((LoadMoreListView) listView).setLoadMoreListener(new AnnounceLoadMoreHandler(this));

        // cityFilter is still null on this first load, so the request is sent with an empty city.
        loadAnnounces(0, 0, cityFilter, 0);
    }

    protected void setupActionBar() {
        // Replaces the action bar with the announce custom view; a tap on the more icon reaches
        // onClick, which opens the filter menu.
        android.app.ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);
        View customView = actionBar.getCustomView();
        TextView title = (TextView) customView.findViewById(R.id.tv_title);
        title.setText("通告");
        customView.findViewById(R.id.iv_more).setOnClickListener(this);
        customView.findViewById(R.id.layout_back).setOnClickListener(new AnnounceBackClickListener(this));

        setPageTag("1.3");
    }

    /**
     * sex, targetType, city and lastId go to the service in that order; lastId 0 requests from the
     * start, and the same lastId is handed to the callback.
     */
    final void loadAnnounces(int sex, int targetType, String city, int lastId) {
        emptyView.showLoading();
        final String curCity;
        // An empty city and the literal 全国 label both become an empty string before the request.
        if (TextUtils.isEmpty(city) || "全国".equals(city)) {
            curCity = "";
        } else {
            curCity = city;
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sex", sex);
        params.put("type", targetType);
        params.put("city", curCity);
        params.put("start", lastId);
        params.put("isCity", 1);

        announceService.getAnnounceList(sex, targetType, curCity, lastId, new AnnounceListCallback(this, this, lastId));
    }

    private void saveAnnounceCache(List<AnnounceBean> annoucneList) {
        // Only a non-empty list is serialized, so a null or empty result leaves the previous cache
        // in place.
        if (annoucneList != null && !annoucneList.isEmpty()) {
            String announceListStr = new Gson().toJson(annoucneList);
            saveCache("homepage_announce", announceListStr);
        }
    }

    private void loadAnnounceCache() {
        String announceListStr = loadCache("homepage_announce");
        // A missing cache leaves announces empty; otherwise the string is parsed with the type
        // from AnnounceCacheTypeToken2 and appended.
        if (announceListStr != null) {
            List<AnnounceBean> cacheAnnounceList = new Gson().fromJson(announceListStr, new AnnounceCacheTypeToken2(this).getType());
            announces.addAll(cacheAnnounceList);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the header view, so it is shifted into an index for announces; with one
        // header, position 1 is announces[0]. The size check ignores positions past the loaded
        // data.
        int index = position - listView.getHeaderViewsCount();
        if (announces.size() > index) {
            AnnounceBean announce = announces.get(index);
            LogUtils.d("HomeAnnounceFragment", "announceBean:" + announce);
            setPageTag("1.3.2");
            Intent intent = new Intent(this, Announce2Activity_.class);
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
            // The confirm area only acts while the popup is showing: it closes the popup and
            // reloads from start id 0 with the current gender, type and city filters.
            if (filterPopup.isShowing()) {
                filterPopup.dismiss();
                loadAnnounces(genderFilter, typeFilter, cityFilter, 0);
                Analytics.EventTracker.trackEvent("1.3.1");
            }
        } else if (viewId == R.id.btn_city) {
            // The chosen city comes back through CityPickedListener.
            CityPickerDialog cityPicker = new CityPickerDialog(this, 2);
            cityPicker.setOnCityPickedListener(new CityPickedListener(this));
            cityPicker.show();
        } else if (viewId == R.id.iv_header) {
            Intent intent = new Intent(this, AnnounceReview2Activity_.class);
            startActivity(intent);
        }
    }

    private void showFilterMenu(View anchor) {
        ((ImageView) anchor).setImageResource(R.drawable.icon_close);
        // The menu is inflated anew on every open, so cityButton and both radio groups are fresh
        // views that must be set from the stored filters.
        filterMenuView = View.inflate(this, R.layout.menu_announce, null);
        cityButton = (Button) filterMenuView.findViewById(R.id.btn_city);
        cityButton.setOnClickListener(this);
        updateCityButton();
        // One listener serves both groups; it is attached before setupTypeGroup and
        // setupGenderGroup run, so their check calls notify it.
        FilterCheckedListener checkListerner = new FilterCheckedListener(this);
        RadioGroup typeGroup = (RadioGroup) filterMenuView.findViewById(R.id.rg_type);
        typeGroup.setOnCheckedChangeListener(checkListerner);
        setupTypeGroup(typeGroup);

        RadioGroup genderGroup = (RadioGroup) filterMenuView.findViewById(R.id.rg_gender);
        genderGroup.setOnCheckedChangeListener(checkListerner);
        setupGenderGroup(genderGroup);
        filterMenuView.findViewById(R.id.fl_filtrate).setOnClickListener(this);
        filterPopup = new FilterPopupWindow(this);
        filterPopup.setContentView(filterMenuView);
        Rect frame = new Rect();
        anchor.getGlobalVisibleRect(frame);
        // The popup is placed at the top with a y offset of the anchor's bottom edge on screen
        // plus 12dp, so it opens just below the icon.
        filterPopup.showAtLocation(anchor, Gravity.TOP, 0, frame.bottom + ScreenUtils.dpToPx(this, 12));
        filterPopup.setOnDismissListener(new FilterDismissListener(this, anchor));
        // Dims the activity window to half opacity while the popup is shown.
        setWindowAlpha(0.5f);
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();  // 0.0-1.0
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void updateCityButton() {
        // An empty filter is replaced by the all_country string and kept in cityFilter, so later
        // loads pass that label as the city.
        if (TextUtils.isEmpty(cityFilter)) {
            cityFilter = getString(R.string.all_country);
        }
        cityButton.setText(cityFilter + getString(R.string.switch_city));
    }

    /**
     * typeFilter 0, 1 and 2 select all, model and actor; any other value leaves every button reset
     * and none checked.
     */
    private void setupTypeGroup(RadioGroup group) {
        resetRadioGroup(group);
        if (typeFilter == 0) {
            highlightRadio(R.id.rb_type_all);
            group.check(R.id.rb_type_all);
        } else if (typeFilter == 1) {
            highlightRadio(R.id.rb_type_model);
            group.check(R.id.rb_type_model);
        } else if (typeFilter == 2) {
            highlightRadio(R.id.rb_type_actor);
            group.check(R.id.rb_type_actor);
        }
    }

    /**
     * genderFilter 0, 1 and 2 select all, male and female; other values leave the group reset with
     * nothing checked.
     */
    private void setupGenderGroup(RadioGroup group) {
        resetRadioGroup(group);
        if (genderFilter == 0) {
            highlightRadio(R.id.rb_gender_all);
            group.check(R.id.rb_gender_all);
        } else if (genderFilter == 1) {
            highlightRadio(R.id.rb_gender_male);
            group.check(R.id.rb_gender_male);
        } else if (genderFilter == 2) {
            highlightRadio(R.id.rb_gender_female);
            group.check(R.id.rb_gender_female);
        }
    }

    /**
     * Every child must be a RadioButton because each one is cast. All children get the unselected
     * color and regular typeface before one is highlighted.
     */
    final void resetRadioGroup(RadioGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            rb.setTextColor(getResources().getColor(R.color.announce_text_unselected_color));
            rb.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Looks the id up in filterMenuView, so it only works after showFilterMenu has inflated the
     * menu.
     */
    private void highlightRadio(int id) {
        RadioButton button = (RadioButton) filterMenuView.findViewById(id);
        button.setTextColor(getResources().getColor(R.color.announce_text_selected_color));
        button.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
