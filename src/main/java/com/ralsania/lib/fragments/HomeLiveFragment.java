/*
 * Lists live stars in a ListView of rows, each row a list of RecStarBean, shown through
 * StarAdapter. The list starts from a JSON cache, then asks HomePageStarService for a page at the
 * device's last known location with the current gender filter. If no location is known, it asks
 * with 0,0 and also starts a location request. A top pull resets the page to 0, and a gender
 * choice in the popup resets it and reloads. The callback classes reach the private cache and
 * request helpers through the static entry points.
 */
package com.ralsania.lib.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R$color;
import com.ralsania.lib.R$id;
import com.ralsania.lib.R$layout;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.HomeAnnounce2Activity_;
import com.ralsania.lib.activities.HomeVideoActivity_;
import com.ralsania.lib.adapters.StarAdapter;
import com.ralsania.lib.beans.RecStarBean;
import com.ralsania.lib.compents.LocationHelper;
import com.ralsania.lib.services.HomePageStarService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.ui.FilterPopupWindow2;
import com.ralsania.lib.utils.Gender;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.Analytics;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 在播明星
 */
@EFragment(resName = "fragment_homepage_live_star")
public class HomeLiveFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    @ViewById(resName = "list_view")
    ListView listView;

    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    private HomePageStarService starService;
    StarAdapter starAdapter;

    /**
     * Rows of stars. The same list object is handed to StarAdapter, and it is filled from the
     * cache before the adapter is made.
     */
    List<List<RecStarBean>> stars;

    private FilterPopupWindow2 filterMenu;
    /**
     * Empty means all genders; otherwise it holds the text of a Gender value.
     */
    private String genderFilter = "";
    /**
     * Page index sent with every request. It is reset to 0 by a top pull or a gender change and
     * left as is by a bottom pull.
     */
    int page = 0;

    /**
     * One Gson instance is reused for saving and restoring the cache.
     */
    private Gson gson = new Gson();

    // Entry points for the callback classes of this fragment
    static void cacheStars(HomeLiveFragment fragment, List list) {
        fragment.saveStarCache(list);
    }

    static void requestStarsAt(HomeLiveFragment fragment, double[] loc) {
        fragment.requestStars(loc);
    }

    /**
     * Runs after the views are bound: it creates the service, wires the list, then makes the first
     * request.
     */
    @AfterViews
    void setupViews() {
        starService = StarApplication.newApiAdapter.create(HomePageStarService.class);

        initStarList();

        loadStars();
    }

    /**
     * Each gender option saves the choice, resets page to 0, and reloads only if the popup is
     * open. The ll_ ids live only in the popup, so filterMenu is set when they fire.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R$id.iv_more) {
            showFilterMenu(v);
        } else if (vid == R$id.ll_male) { // 男
            genderFilter = Gender.M.toString();
            saveGenderCache();
            page = 0;
            if (filterMenu.isShowing()) {
                filterMenu.dismiss();
                loadStars();
                Analytics.EventTracker.trackEvent("1.1.4");
            }
        } else if (vid == R$id.ll_female) { // 女
            genderFilter = Gender.F.toString();
            saveGenderCache();
            page = 0;
            if (filterMenu.isShowing()) {
                filterMenu.dismiss();
                loadStars();
                Analytics.EventTracker.trackEvent("1.1.3");
            }
        } else if (vid == R$id.ll_all) { // 全部
            genderFilter = "";
            saveGenderCache();
            page = 0;
            if (filterMenu.isShowing()) {
                filterMenu.dismiss();
                loadStars();
                Analytics.EventTracker.trackEvent("1.1.5");
            }
        } else if (vid == R$id.iv_video) { // 视频
            startActivity(new Intent(activity, HomeVideoActivity_.class));
        } else if (vid == R$id.iv_notice) { // 通告
            startActivity(new Intent(activity, HomeAnnounce2Activity_.class));
        }
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // Only a top pull resets page; a bottom pull resends the current page value.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            page = 0;
        }
        loadStars();
    }

    private void initStarList() {
        stars = new ArrayList<>();
        // Restoring before the adapter is built means cached rows appear on the first layout.
        restoreStarCache();

        starAdapter = new StarAdapter(activity, stars);

        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setColorSchemeColors(getResources().getColor(R$color.actionbar_bg_color));
        refreshLayout.setOnRefreshListener(this);

        listView.setAdapter(starAdapter);
        emptyView.setDefaultText();
        listView.setEmptyView(emptyView);
        // Image loading pauses only while the list is flung.
        listView.setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));
    }

    private void loadStars() {
        LocationHelper locationHelper = LocationHelper.getInstance(activity);
        double[] loc = locationHelper.getLastLocation();

        // Any length other than two counts as no fix. The request then goes out at once with 0,0,
        // and a location request is started with LocationCallback.
        if (loc.length != 2) {
            requestStars(new double[]{0, 0});
            locationHelper.requestLocation(new LocationCallback(this));
        } else {
            requestStars(loc);
        }
    }

    private void requestStars(double[] loc) {
        // The service is created again on each request. The two coordinates go in array order,
        // together with page and genderFilter.
        starService = StarApplication.newApiAdapter.create(HomePageStarService.class);
        starService.getStar2(loc[0], loc[1], page, genderFilter,
                new StarCallback(this, activity));
    }

    private void saveGenderCache() {
        int uid = 0;
        try {
            final UserSession userSession = UserSession.getInstance(activity);
            uid = userSession.getUid();
            // Stored per user id. Failures are logged with the uid (0 if the session lookup threw)
            // and are not rethrown.
            putPref(String.format("homepage_gender_%s", uid), genderFilter);
        } catch (Exception ex) {
            Log.e("HomeStarFragment", "saveGenderCache failed!!! uid=" + uid, ex);
        }
    }

    private void saveStarCache(List<List<RecStarBean>> stars) {
        // A null or empty list is not written, so the last stored rows stay.
        if (stars == null || stars.isEmpty()) {
            return;
        }
        String jsonData = gson.toJson(stars);
        putPref("homepage_star", jsonData);
    }

    private void restoreStarCache() {
        String jsonData = getPref("homepage_star");
        if (jsonData != null) {
            Type listType = new StarListToken(this).getType();
            List<List<RecStarBean>> stars = gson.fromJson(jsonData, listType);
            this.stars.addAll(stars);
            // The empty view is hidden whenever a stored string exists, even if it parses to no
            // rows. This is why emptyView must already be bound here.
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showFilterMenu(View v) {
        filterMenu = new FilterPopupWindow2(activity);
        View filterView = View.inflate(activity, R$layout.menu_star_find, null);

        filterView.findViewById(R$id.ll_female).setOnClickListener(this);
        filterView.findViewById(R$id.ll_male).setOnClickListener(this);
        filterView.findViewById(R$id.ll_all).setOnClickListener(this);
        filterMenu.setContentView(filterView);

        // 计算popupwindow位置
        final Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);

        // Placed 5dp from the end edge and 14dp below the tapped view. For example, a bottom of
        // 120px on a 2x screen gives y = 148.
        filterMenu.showAtLocation(v, Gravity.TOP | Gravity.END,
                ScreenUtils.dpToPx(activity, 5), rect.bottom + ScreenUtils.dpToPx(activity, 14));
    }
}
