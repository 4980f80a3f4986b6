/*
 * Shows the home announcement list. A ListView that can be pulled both ways is first filled from a
 * local JSON cache, then from AnnounceService pages requested with the current sex, type and city
 * filters and a start offset. A popup menu edits those filters. Its radio groups, city button and
 * apply button report back through onClick and FilterChangeListener, and the apply button reloads
 * from offset 0. The listener and callback classes reach the private helpers through the static
 * entry points. The filter fields and the announces list are shared state read by the load,
 * refresh and item-click paths.
 */
package com.ralsania.lib.fragments;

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

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R$color;
import com.ralsania.lib.R$drawable;
import com.ralsania.lib.R$id;
import com.ralsania.lib.R$layout;
import com.ralsania.lib.R$string;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.AnnounceActivity_;
import com.ralsania.lib.activities.AnnounceReviewActivity_;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.ui.CityPickerDialog;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.FilterPopupWindow;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 首页-通告
 */
@EFragment(resName = "fragment_homepage_announce")
public class HomeAnnounceFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {
    @ViewById(resName = "list_view")
    ListView listView;

    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    /**
     * Holds the announcements in display order. It is created in setupViews before the cache is
     * restored into it. onItemClick indexes into it, and onRefresh uses its size as the next start
     * offset.
     */
    List<AnnounceBean> announces;

    private AnnounceService announceService;
    AnnounceAdapter adapter;

    /**
     * 0 means all. selectTypeOption maps 1 and 2 to the model and actor buttons, and any other
     * value leaves no button checked.
     */
    int typeFilter; // 类型筛选
    /**
     * 0 means all, and 1 and 2 select the male and female buttons. Any other value leaves no
     * button checked.
     */
    int genderFilter; // 性别筛选
    /**
     * Null until a city is picked or updateCityButton runs. loadAnnounces sends a blank value as
     * an empty city.
     */
    String cityName; // 城市
    /**
     * Created anew by each showFilterMenu and null until the menu has been opened once. onClick
     * touches it only for views that live inside the menu.
     */
    private FilterPopupWindow filterPopup;
    /**
     * Points at the city button of the most recently inflated menu.
     */
    Button cityButton;

    /**
     * Inflated in showFilterMenu. highlightRadioButton looks ids up in it, so it must exist before
     * any option is highlighted.
     */
    private View filterMenuView; // 筛选栏

    // Entry points for the listener and callback classes of this fragment
    static void updateWindowAlpha(HomeAnnounceFragment fragment, float alpha) {
        fragment.setWindowAlpha(alpha);
    }

    static void markRadioButtonSelected(HomeAnnounceFragment fragment, int id) {
        fragment.highlightRadioButton(id);
    }

    static void cacheAnnounces(HomeAnnounceFragment fragment, List list) {
        fragment.saveAnnounceCache(list);
    }

    /**
     * Runs each time the view is created. The list is created before restoring the cache so
     * restoreAnnounceCache has a target. The first request uses gender 0, type 0 and offset 0, and
     * cityName is still null on a first run, so it goes out as an empty city.
     */
    @AfterViews
    void setupViews() {
        announces = new ArrayList<>();
        restoreAnnounceCache();

        adapter = new AnnounceAdapter(this);

        // 通告审批
        RelativeLayout headerView = (RelativeLayout) View.inflate(activity,
                R$layout.homepage_announce_header, null);
        headerView.findViewById(R$id.rl_announce_review).setOnClickListener(this);
        // Passing false makes the header unselectable. The header still takes the first list
        // position, which is why onItemClick subtracts the header count. It is added before
        // setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView, null, false);

        // BOTH lets the user pull from the top to reload and from the bottom to load more;
        // onRefresh tells the two apart.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setColorSchemeColors(getResources().getColor(R$color.actionbar_bg_color));
        refreshLayout.setOnRefreshListener(this);

        listView.setAdapter(adapter);
        emptyView.setEmptyText(getString(R$string.announce_empty));
        listView.setEmptyView(emptyView);
        // Image loading pauses only while the list is flung, not during a normal scroll.
        listView.setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));
        listView.setOnItemClickListener(this);

        announceService = StarApplication.newApiAdapter.create(AnnounceService.class);
        loadAnnounces(0, 0, cityName, 0);
    }

    /**
     * Builds the request body as a JSON object with keys sex, type, city and start, plus a fixed
     * isCity of 1, and sends it asynchronously. The result arrives in AnnounceCallback, which is
     * given this fragment and the same offset.
     */
    private void loadAnnounces(int gender, int type, String city, int offset) {
        // A blank city and the fixed string compared here are both sent as an empty city value.
        if (TextUtils.isEmpty(city) || "\u5168\u56fd".equals(city)) {
            city = "";
        }
        Map<String, Object> jsonMap = new HashMap<>();
        jsonMap.put("sex", gender);
        jsonMap.put("type", type);
        jsonMap.put("city", city);
        jsonMap.put("start", offset);
        jsonMap.put("isCity", 1);

        Gson gson = new Gson();
        AnnounceCallback listener = new AnnounceCallback(this, activity, offset);
        announceService.getAnnounce(gson.toJson(jsonMap), listener);
    }

    /**
     * Null or empty lists are not written, so the copy stored under homepage_announce stays as it
     * was.
     */
    private void saveAnnounceCache(List<AnnounceBean> announces) {
        if (announces == null || announces.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        String jsonData = gson.toJson(announces);
        putPref("homepage_announce", jsonData);
    }

    /**
     * Appends the JSON stored by saveAnnounceCache to announces, so cached items can show before
     * the asynchronous first response. With no stored value the list stays empty.
     */
    private void restoreAnnounceCache() {
        String jsonData = getPref("homepage_announce");
        if (jsonData != null) {
            Gson gson = new Gson();
            // The list type comes from AnnounceListToken, and Gson uses it to decide the element
            // type of the parsed list.
            Type listType = new AnnounceListToken(this).getType();
            List<AnnounceBean> announces = gson.fromJson(jsonData, listType);
            this.announces.addAll(announces);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Header views take the first positions, so with one header a tap on the first
        // announcement arrives as 1 and becomes index 0.
        pos -= listView.getHeaderViewsCount();
        if (announces.size() >= pos) {
            final AnnounceBean ann = announces.get(pos);
            LogUtils.d("HomeAnnounceFragment", "announceBean:" + ann);
            final Intent it = new Intent(activity, AnnounceActivity_.class);
            it.putExtra("AnnounceBean", ann);
            startActivity(it);
        }
    }

    /**
     * Dispatches clicks from the list header, the filter menu and the city button by view id. The
     * filter ids exist only inside the menu view, so filterPopup is set whenever they fire.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R$id.iv_more) {
            showFilterMenu(v);
        } else if (vid == R$id.fl_filtrate) {
            // Reloads only while the popup is open, and restarts from offset 0 because the filters
            // may have changed.
            if (filterPopup.isShowing()) {
                filterPopup.dismiss();
                loadAnnounces(genderFilter, typeFilter, cityName, 0);
                Analytics.EventTracker.trackEvent("1.3.1");
            }
        } else if (vid == R$id.btn_city) {
            CityPickerDialog cityDialog = new CityPickerDialog(activity, 2);
            // The picked city comes back through CityPickListener.
            cityDialog.setOnCityPickListener(new CityPickListener(this));
            cityDialog.show();
        } else if (vid == R$id.rl_announce_review) {
            // 通告审核
            startActivity(new Intent(activity, AnnounceReviewActivity_.class));
        }
    }

    /**
     * Inflates a fresh menu each time, points cityButton at it, and preselects the radio buttons
     * from the stored filters before showing it.
     */
    private void showFilterMenu(View v) {
        final ImageView ivMore = (ImageView) v;
        ivMore.setImageResource(R$drawable.icon_close);

        filterMenuView = View.inflate(activity, R$layout.menu_announce, null);

        cityButton = (Button) filterMenuView.findViewById(R$id.btn_city);
        cityButton.setOnClickListener(this);
        updateCityButton();

        FilterChangeListener filterListener = new FilterChangeListener(this);

        RadioGroup radioGroup = (RadioGroup) filterMenuView.findViewById(R$id.rg_type);
        radioGroup.setOnCheckedChangeListener(filterListener);
        // The shared listener is attached before preselecting, so a check call that changes the
        // selection also reaches FilterChangeListener.
        selectTypeOption(radioGroup);

        RadioGroup radioGroup2 = (RadioGroup) filterMenuView.findViewById(R$id.rg_gender);
        radioGroup2.setOnCheckedChangeListener(filterListener);
        selectGenderOption(radioGroup2);

        filterMenuView.findViewById(R$id.fl_filtrate).setOnClickListener(this);

        // 计算popupwindow位置
        filterPopup = new FilterPopupWindow(activity);
        filterPopup.setContentView(filterMenuView);

        final Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);

        // Shown below the tapped view: y is its bottom edge plus 12dp. For example, a bottom of
        // 200px on a 2x screen gives 224px.
        filterPopup.showAtLocation(v, Gravity.TOP, 0,
                rect.bottom + ScreenUtils.dpToPx(activity, 12));
        filterPopup.setOnDismissListener(new FilterDismissListener(this, v));
        // Dims the whole activity window to half while the popup is open.
        setWindowAlpha(0.5f);
    }

    /**
     * Changes the alpha of the hosting activity's window, so getActivity must be non-null when
     * this is called.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * An empty city is replaced by the all_country string and written back to cityName, which
     * later loads then send.
     */
    private void updateCityButton() {
        if (TextUtils.isEmpty(cityName)) {
            cityName = getString(R$string.all_country);
        }

        cityButton.setText(cityName + getString(R$string.switch_city));
    }

    /**
     * Clears the group's styling, then bolds and checks the button for typeFilter 0, 1 or 2.
     */
    private void selectTypeOption(RadioGroup radioGroup) {
        // 初始化所有选项为非选择状态
        resetRadioButtons(radioGroup);

        if (typeFilter == 0) {
            highlightRadioButton(R$id.rb_type_all);
            radioGroup.check(R$id.rb_type_all);
        } else if (typeFilter == 1) {
            highlightRadioButton(R$id.rb_type_model);
            radioGroup.check(R$id.rb_type_model);
        } else if (typeFilter == 2) {
            highlightRadioButton(R$id.rb_type_actor);
            radioGroup.check(R$id.rb_type_actor);
        }
    }

    /**
     * Same pattern as selectTypeOption, driven by genderFilter 0, 1 or 2.
     */
    private void selectGenderOption(RadioGroup radioGroup) {
        // 初始化所有选项为非选择状态
        resetRadioButtons(radioGroup);

        if (genderFilter == 0) {
            highlightRadioButton(R$id.rb_gender_all);
            radioGroup.check(R$id.rb_gender_all);
        } else if (genderFilter == 1) {
            highlightRadioButton(R$id.rb_gender_male);
            radioGroup.check(R$id.rb_gender_male);
        } else if (genderFilter == 2) {
            highlightRadioButton(R$id.rb_gender_female);
            radioGroup.check(R$id.rb_gender_female);
        }
    }

    /**
     * Every child is cast to RadioButton, so each group may hold only radio buttons.
     */
    final void resetRadioButtons(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            final RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            radioButton.setTextColor(getResources().getColor(R$color.announce_text_unselected_color));
            radioButton.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * Looks the id up in filterMenuView rather than in one group, so any button id inside the menu
     * works.
     */
    private void highlightRadioButton(int id) {
        final RadioButton typeRb = (RadioButton) filterMenuView.findViewById(id);
        typeRb.setTextColor(getResources().getColor(R$color.announce_text_selected_color));
        typeRb.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // A pull from the top reloads from 0. A pull from the bottom starts at the current count;
        // for example, with 20 items loaded it asks for start 20.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadAnnounces(genderFilter, typeFilter, this.cityName, 0);
        } else {
            int offset = announces.size() > 0 ? announces.size() : 0;
            loadAnnounces(genderFilter, typeFilter, this.cityName, offset);
        }
    }
}
