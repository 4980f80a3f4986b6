/*
 * Shows a pull-to-refresh list of recommended star groups, loaded page by page from
 * HomePageStarService with the device location, a gender filter and a paging index. init creates
 * the service, fills the list from a JSON cache, then requests fresh data. A pull from the top
 * resets the index to 0 and reloads; a pull from the bottom continues from the index the server
 * last returned. The first page of each fresh load is written back to the cache. Each gender
 * change, from the popup or setGenderIndexAndGetStar, reloads from index 0, and clicks on the
 * notice and video views open their activities.
 */
package org.rj.stars.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomeAnnounce2Activity_;
import org.rj.stars.activities.HomeVideoActivity_;
import org.rj.stars.adapters.RecStarAdapter;
import org.rj.stars.adapters.ViewPagerAdapter;
import org.rj.stars.beans.Focus;
import org.rj.stars.beans.RecStarBean;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.services.HomePageStarService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.MyPopup;
import org.rj.stars.utils.Gender;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * AndroidAnnotations binds the layout; this class handles taps and refresh gestures from both ends
 * of the list.
 */
@EFragment(R.layout.fragment_homepage_live_star)
public class HomeLiveFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
    private MyPopup popupMenu;
    private List<View> advPics;
    private List<Focus> focusList;
    private ImageView ivNotice;
    private ImageView ivVideo;
    private ViewPager vpFocus;
    private ViewGroup layoutDot;
    private ViewPagerAdapter viewPagerAdapter;
    private TextView tvTitle;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    private long firClick;
    private long secClick;
    private int count;

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    @ViewById(R.id.list_view)
    ListView mListView;

    /**
     * The adapter shows resStarList directly, so the list is changed in place and
     * notifyDataSetChanged follows each change.
     */
    private RecStarAdapter recStarAdapter;
    /**
     * Each element is one group of stars, in the nested form the service returns.
     */
    private List<List<RecStarBean>> resStarList;

    private final static String TAG = "HomeStarFragment";
    /**
     * Filter sent to the server: Gender.F or Gender.M as a string, or empty for no filter.
     */
    private String gender = "";
    /**
     * Paging cursor: 0 means load from the start and replace the list; any other value is the
     * index returned with the previous page.
     */
    private int index = 0;
    private HomePageStarService homePageStarService;
    private Gson gson = new Gson();

    public static HomeLiveFragment getInstance() {
        HomeLiveFragment homeLiveFragment = new HomeLiveFragment_();
        return homeLiveFragment;
    }

    /**
     * Runs after the views are injected; initListView must come before getStar2 because the
     * response callback uses the adapter and the refresh layout.
     */
    @AfterViews
    void init() {
        homePageStarService = StarApplication.mRestAdapterNew.create(HomePageStarService.class);
        initListView();
        getStar2();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                showMenu(v);
                break;
            case R.id.iv_notice:
                Intent announceIntent = new Intent(mActivity, HomeAnnounce2Activity_.class);
                startActivity(announceIntent);
                break;
            case R.id.iv_video:
                Intent intent = new Intent(mActivity, HomeVideoActivity_.class);
                startActivity(intent);
                break;
            case R.id.ll_female:
                gender = Gender.F.toString();
                saveGenderCache();
                index = 0;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    getStar2();
                    AnalyticsAgent.singleClick("1.1.3");
                }
                break;
            case R.id.ll_male:
                gender = Gender.M.toString();
                saveGenderCache();
                index = 0;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    getStar2();
                    AnalyticsAgent.singleClick("1.1.4");
                }
                break;
            case R.id.ll_all:
                gender = "";
                saveGenderCache();
                index = 0;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    getStar2();
                    AnalyticsAgent.singleClick("1.1.5");
                }
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A bottom pull keeps the index, so the next page is appended.
        if (direction == SwipyRefreshLayoutDirection.TOP) { // reload from the first page
            index = 0;
        }
        getStar2();
    }

    private void initListView() {
        resStarList = new ArrayList<>();
        // Loaded before the adapter is built so cached rows appear at once; when a cache exists it
        // also hides the empty view.
        loadResStarCache();
        recStarAdapter = new RecStarAdapter(mActivity, resStarList);
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        mListView.setAdapter(recStarAdapter);
        // The list view shows this view only when its adapter has no rows.
        emptyView.showLoading();
        mListView.setEmptyView(emptyView);
        // Image loading pauses during flings but not during ordinary scrolling.
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
    }

    private void initGender() {
        if (loadGenderCache() != null) {
            gender = loadGenderCache();
        } else {
            gender = getRecSex();
        }
    }

    /**
     * Defaults the filter to female when the session user is male and to no filter otherwise; any
     * failure, such as a missing user, leaves it empty.
     */
    private String getRecSex() {
        String gender = "";
        try {
            if (SessionManager.getmInstance(mActivity).getUser().getGender().equals(Gender.M)) {
                gender = Gender.F.toString();
            } else {
                gender = "";
            }
        } catch (Exception e) {
            Log.e(TAG, "getRecSex failed!!!", e);
        }
        return gender;
    }

    /**
     * Uses the last known location when it holds exactly two values. Otherwise it loads at once
     * with zeros, then asks for a new fix and reloads from index 0 when one arrives; a failed fix
     * keeps the zero-location result.
     */
    private void getStar2() {
        LocationManager lm = LocationManager.getInstance(mActivity);
        double[] location = lm.getLastLocation();
        if (location.length != 2) {
            // no known location yet: load with a zero location, then reload once located
            getStar2(new double[]{0.0, 0.0});
            lm.reLocation(new LocationManager.onLocationListener() {
                @Override
                public void onLocation(double[] location) {
                    if (location.length == 2) {
                        index = 0;
                        getStar2(location);
                    }
                }

                @Override
                public void onLocationFailed() {
                }
            });
        } else {
            getStar2(location);
        }
    }

    private void getStar2(double[] location) {
        // The service is created again from the shared REST adapter on each request.
        homePageStarService = StarApplication.mRestAdapterNew.create(HomePageStarService.class);
        // Example: with index 0, a non-empty reply replaces the list and is cached. The index in
        // the reply, say 20, is stored, so the next bottom pull requests 20 and appends.
        homePageStarService.getStar2(location[0], location[1], index, gender, new ServiceResult<HomePageStarService.StarResult>(mActivity) {
            @Override
            public void success(HomePageStarService.StarResult stars) {
                if (stars != null && stars.getStar().size() != 0) {
                    if (index == 0) {
                        resStarList.clear();
                        saveResStarCache(stars.getStar());
                    }
                    index = stars.getIndex();
                    resStarList.addAll(stars.getStar());
                } else {
                    // Empty reply: after the first page it only reports that there is nothing more
                    // and keeps the rows; on a fresh load it clears the list and shows the empty
                    // view.
                    if (index != 0) {
                        Utils.showToast(mActivity.getApplicationContext(), R.string.no_more);
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    } else {
                        emptyView.showEmpty();
                        resStarList.clear();
                    }
                }
                recStarAdapter.notifyDataSetChanged();
                mSwipyRefresh.setRefreshing(false);
            }

            @Override
            public void error() {
                mSwipyRefresh.setRefreshing(false);
                emptyView.showEmpty();
            }
        });

    }

    /**
     * Uses the same per-user key as the container, "recent_conversation_" followed by the user id;
     * errors are logged and ignored.
     */
    private void saveGenderCache() {
        int uid = 0;
        try {
            uid = SessionManager.getmInstance(mActivity).getID();
            String key = String.format("recent_conversation_%s", uid);
            saveCache(key, gender);
        } catch (Exception e) {
            Log.e("HomeStarFragment", "saveGenderCache failed!!! uid=" + uid, e);
        }
    }

    /**
     * Returns an empty string when the user id is 0 or any error occurs; otherwise it returns
     * whatever loadCache gives for the key.
     */
    private String loadGenderCache() {
        String gender = "";
        int uid = 0;
        try {
            uid = SessionManager.getmInstance(mActivity).getID();

            if (uid != 0) {
                gender = loadCache(String.format("recent_conversation_%s", uid));
            }
        } catch (Exception e) {
            Log.e("HomeStarFragment", "loadGenderCache failed!!! uid=" + uid, e);
        }

        return gender;
    }

    /**
     * Only non-empty results are cached, so an empty reply never overwrites the stored list.
     */
    private void saveResStarCache(List<List<RecStarBean>> resStarList) {
        if (resStarList == null || resStarList.isEmpty())
            return;
        saveCache("homepage_star", gson.toJson(resStarList));
    }

    /**
     * Generic type arguments are erased at runtime, so the nested list type is rebuilt through a
     * TypeToken; with no cache entry the list stays empty.
     */
    private void loadResStarCache() {
        String json = loadCache("homepage_star");
        List<List<RecStarBean>> cacheList;
        if (json != null) {
            TypeToken<List<List<RecStarBean>>> token = new TypeToken<List<List<RecStarBean>>>() {
            };
            cacheList = gson.fromJson(json, token.getType());
            resStarList.addAll(cacheList);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void clear() {
        count = 0;
        firClick = 0;
        secClick = 0;
    }

    /**
     * Sets the filter and cursor from outside, then requests with the current location; passing 0
     * reloads from the start.
     */
    public void setGenderIndexAndGetStar(String gender, int index) {
        this.gender = gender;
        this.index = index;
        getStar2();
    }

    /**
     * Same placement as the container's popup: top-right, 5dp from the end edge and 14dp below the
     * anchor's visible bottom; its rows call back into onClick, which saves the choice and reloads
     * only if the popup is still showing.
     */
    private void showMenu(View view) {
        popupMenu = new MyPopup(mActivity);
        View popView = View.inflate(mActivity, R.layout.menu_star_find, null);
        popView.findViewById(R.id.ll_female).setOnClickListener(this);
        popView.findViewById(R.id.ll_male).setOnClickListener(this);
        popView.findViewById(R.id.ll_all).setOnClickListener(this);
        popupMenu.setContentView(popView);
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        popupMenu.showAtLocation(view, Gravity.TOP | Gravity.END, Utils.dpToPx(mActivity, 5), rect.bottom + Utils.dpToPx(mActivity, 14));
    }
}
