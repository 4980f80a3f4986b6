/*
 * Builds a home screen of recommended stars: a list whose header holds an auto-rotating focus
 * banner and two shortcut images, and whose rows come from paged server results. On setup, cached
 * banner entries and list rows are shown first, a gender filter is chosen, and then the banner and
 * the first page are requested. A pull from the top resets paging and reloads both. A pull from
 * the bottom fetches the next page using the cursor the server returned. The gender filter, page
 * cursor and banner position are shared fields changed by clicks, refreshes, location callbacks
 * and a background timer whose ticks are posted to the UI thread through a Handler.
 */
package org.rj.stars.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BarActivity_;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.activities.HomeAnnounce2Activity_;
import org.rj.stars.activities.HomeVideoActivity_;
import org.rj.stars.activities.HomeWebViewActivity_;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.VideoDetailActivity;
import org.rj.stars.adapters.RecStarAdapter;
import org.rj.stars.adapters.ViewPagerAdapter;
import org.rj.stars.beans.Focus;
import org.rj.stars.beans.RecStarBean;
import org.rj.stars.compents.AnnounceItemClickListener;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.services.HomePageStarService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.MyPopup;
import org.rj.stars.ui.SelectableRoundedImageView;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.Gender;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_homepage_star)
public class HomeStarFragment extends BaseFragment implements View.OnClickListener,
        SwipyRefreshLayout.OnRefreshListener {

    private static final String TAG = "HomeStarFragment";

    /**
     * A new popup is created on each tap of the more button; its gender rows only trigger a
     * refetch while it is showing.
     */
    private MyPopup popupMenu;
    /**
     * Gender filter sent with every star request; the empty string means no filter, otherwise it
     * holds a Gender constant's toString.
     */
    private String gender = "";
    /**
     * Paging cursor sent to the server; 0 asks for the first page and also tells the success
     * handler to replace the rows rather than append them.
     */
    private int index = 0;

    //headerView
    private ImageView ivVideo;
    private ImageView ivNotice;
    private TextView tvTitle;

    private ViewPager vpFocus;
    private List<View> advPics;
    private ViewGroup layoutDot;

    private ViewPagerAdapter viewPagerAdapter;
    private List<Focus> focusOldList;
    /**
     * Banner entries actually displayed, taken either from the cache or from the type-filtered
     * server result.
     */
    private List<Focus> focusList;
    /**
     * Row data shared with the adapter; each element is itself a list of RecStarBean, and the
     * adapter sees changes only after notifyDataSetChanged.
     */
    private List<List<RecStarBean>> resStarList;

    private RecStarAdapter RecStarAdapter;
    private HomePageStarService homePageStarService;

    @ViewById(R.id.list_view)
    ListView mListView;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    /**
     * Recreated on every resume and shut down on pause, so the banner is driven by one timer at a
     * time.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private Gson gson = new Gson();

    /**
     * One indicator dot per banner page; stays null until showData builds dots for more than one
     * entry, and its length sets where the slide show wraps.
     */
    private ImageView[] imageViews = null;
    /**
     * Next page the slide show will move to; written by the timer thread and by onPageSelected on
     * the UI thread, which is why it is atomic.
     */
    private AtomicInteger focusCurIndex = new AtomicInteger(0);

    /**
     * False while a finger is down or moving on the banner, so timer ticks are skipped and the
     * auto-advance does not fight the user's swipe.
     */
    private boolean isContinue = true;

    private FilterByType filterByType;

    private int count;
    private long firClick;
    private long secClick;

    /**
     * Returns the generated subclass, because only that subclass carries the layout and view
     * injection.
     */
    public static HomeStarFragment getInstance() {
        return new HomeStarFragment_();
    }

    /**
     * Order matters: the header must be added before initListView sets the adapter,
     * initFocusViewPager needs the pager found by initHeader, and initGender must run before
     * getStar2 so the first request uses the remembered filter.
     */
    @AfterViews
    void init() {
        homePageStarService = StarApplication.mRestAdapterNew.create(HomePageStarService.class);
        initHeader();
        initListView();
        initFocusViewPager();
        initGender();
        getStarRes();
        getStar2();
    }

    @Override
    public void onClick(View v) {
        // The notice and video images open their screens; each gender row stores the choice and
        // resets the cursor, then refetches and logs only if the popup was showing.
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
            default:
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a top pull resets the cursor and banner position and reloads the banner; both
        // directions then call getStar2, which replaces rows when the cursor is 0 and appends
        // otherwise.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            index = 0;
            // SlideShowTask reads this field on every tick, so replacing it makes the next tick
            // show the first page.
            focusCurIndex = new AtomicInteger(0);
            getStarRes();
        }
        getStar2();
    }

    private void initHeader() {
        LinearLayout homePageStarView = (LinearLayout) View.inflate(mActivity, R.layout.homepage_star_header, null);
        vpFocus = (ViewPager) homePageStarView.findViewById(R.id.vp_focus);
        layoutDot = (ViewGroup) homePageStarView.findViewById(R.id.layout_dot);

        // Banner width is the screen width minus 10dp, and its height is two fifths of that,
        // rounded by adding 0.5; with a 1080 px screen and 10dp = 30 px, width is 1050 and height
        // 1050 / 5 * 2 = 420.
        vpFocus.getLayoutParams().width = Utils.getDefaultWidth(mActivity) - Utils.dpToPx(mActivity, 10);
        vpFocus.getLayoutParams().height = (int) (((Utils.getDefaultWidth(mActivity) * 1f - Utils.dpToPx(mActivity, 10))
                / 5 * 2) + 0.5f);

        // Shortcut image height is (width minus 15dp) * 5 / 36, rounded; with 1080 px and 15dp =
        // 45 px, 1035 * 5 / 36 = 143.75, plus 0.5 gives 144.
        int height = (int) ((Utils.getDefaultWidth(mActivity) - Utils.dpToPx(mActivity, 15)) * 1f / 36 * 5 + 0.5f);

        ivVideo = (ImageView) homePageStarView.findViewById(R.id.iv_video);
        ivVideo.getLayoutParams().height = height;
        ivVideo.setOnClickListener(this);

        ivNotice = (ImageView) homePageStarView.findViewById(R.id.iv_notice);
        ivNotice.getLayoutParams().height = height;
        ivNotice.setOnClickListener(this);
        // Passing false makes the header not selectable; it has to be added before setAdapter,
        // because older ListView versions reject headers added afterwards.
        mListView.addHeaderView(homePageStarView, null, false);
    }

    private void initListView() {
        resStarList = new ArrayList<>();
        // Cached rows go in before the adapter is built, so the previous results appear while the
        // network request is pending.
        loadResStarCache();
        RecStarAdapter = new RecStarAdapter(mActivity, resStarList);

        // BOTH allows the bottom pull that loads more pages, not just the top pull that refreshes.
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        mListView.setAdapter(RecStarAdapter);

        emptyView.showLoading();
        mListView.setEmptyView(emptyView);
        // With these flags, image loading pauses only during a fling and keeps running during a
        // touch scroll.
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
    }

    private void showMenu(View view) {
        popupMenu = new MyPopup(mActivity);

        View popView = View.inflate(mActivity, R.layout.menu_star_find, null);
        popView.findViewById(R.id.ll_female).setOnClickListener(this);
        popView.findViewById(R.id.ll_male).setOnClickListener(this);
        popView.findViewById(R.id.ll_all).setOnClickListener(this);
        popupMenu.setContentView(popView);

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Anchored to the top end of the window, 5dp in from the edge and 14dp below the bottom of
        // the tapped view's visible rectangle.
        popupMenu.showAtLocation(view, Gravity.TOP | Gravity.END,
                Utils.dpToPx(mActivity, 5), rect.bottom + Utils.dpToPx(mActivity, 14));
    }
    @Override
    protected void showActionMenu() {
        super.showActionMenu();
    }

    @Override
    public void onPause() {
        // Stopping here and starting in onResume ties the slide show to the fragment being
        // visible.
        super.onPause();
        stopFocus();
    }
    @Override
    public void onResume() {
        super.onResume();
        playFocus();
    }
    private void initFocusViewPager() {
        advPics = new ArrayList<>();
        viewPagerAdapter = new ViewPagerAdapter(advPics);
        vpFocus.setAdapter(viewPagerAdapter);

        loadStarFocusCache();

        vpFocus.setOnPageChangeListener(new GuidePageChangeListener());
        // Returns false so the ViewPager still handles the swipe itself; ACTION_UP and every other
        // action, cancel included, let the timer resume.
        vpFocus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        isContinue = true;
                        break;
                }
                return false;
            }
        });
    }

    private void initGender() {
        // A stored choice takes priority; otherwise the filter comes from the logged-in user's
        // profile.
        if (loadGenderCache() != null) {
            gender = loadGenderCache();
        } else {
            gender = getRecSex();
        }
    }

    private String getRecSex() {
        String s;
        try {
            // When the user's gender equals Gender.M the filter becomes female, otherwise no
            // filter; any exception while reading the user also falls back to no filter.
            s = SessionManager.getmInstance(mActivity).getUser().getGender()
                    .equals(Gender.M) ? Gender.F.toString() : "";
        } catch (Exception e) {
            Log.e(TAG, "getRecSex failed!!!", e);
            s = "";
        }
        return s;
    }

    private void getStar2() {
        LocationManager manager = LocationManager.getInstance(mActivity);
        double[] location = manager.getLastLocation();
        // Without a two-value fix, one request goes out at 0,0 so the list is not blocked; a later
        // successful fix resets the cursor and requests again with real coordinates, and a failed
        // fix keeps the 0,0 results.
        if (location.length != 2) {
            getStar2(new double[]{0, 0});

            manager.reLocation(new LocationManager.onLocationListener() {
                @Override
                public void onLocation(double[] loc) {
                    if (loc.length == 2) {
                        index = 0;
                        getStar2(loc);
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

    /**
     * location must hold at least two values, latitude first and longitude second as passed to the
     * service.
     */
    private void getStar2(double[] location) {
        homePageStarService = StarApplication.mRestAdapterNew.create(HomePageStarService.class);
        homePageStarService.getStar2(location[0], location[1], index, gender,
                new ServiceResult<HomePageStarService.StarResult>(mActivity) {

                    @Override
                    public void success(HomePageStarService.StarResult stars) {
                        // An empty later page only shows a "no more" toast and keeps the rows; an
                        // empty first page clears the rows and shows the empty state.
                        if (stars == null || stars.getStar().size() == 0) {
                            if (index != 0) {
                                Utils.showToast(mActivity.getApplicationContext(), R.string.no_more);
                                mSwipyRefresh.setRefreshing(false);
                                return;
                            } else {
                                emptyView.showEmpty();
                                resStarList.clear();
                            }
                        } else {
                            // A non-empty first page replaces the rows and is cached; any
                            // non-empty page stores the server's cursor and appends, so if the
                            // server returns index 20 the next bottom pull sends 20.
                            if (index == 0) {
                                resStarList.clear();
                                saveResStarCache(stars.getStar());
                            }
                            index = stars.getIndex();
                            resStarList.addAll(stars.getStar());
                        }
                        RecStarAdapter.notifyDataSetChanged();
                        mSwipyRefresh.setRefreshing(false);
                    }

                    @Override
                    public void error() {
                        // On failure the spinner stops and the empty view switches to its empty
                        // state, but existing rows are not removed.
                        mSwipyRefresh.setRefreshing(false);
                        emptyView.showEmpty();
                    }
                });
    }

    private void saveGenderCache() {
        int uid = 0;
        try {
            uid = SessionManager.getmInstance(mActivity).getID();
            // Stored per user, keyed by the session user id; failures are only logged, so the
            // choice simply will not survive a restart.
            saveCache(String.format("recent_conversation_%s", uid), gender);
        } catch (Exception e) {
            Log.e(TAG, "saveGenderCache failed!!! uid=" + uid, e);
        }
    }

    private String loadGenderCache() {
        int uid = 0;
        String s;
        try {
            uid = SessionManager.getmInstance(mActivity).getID();
            // A user id of 0 gives an empty string without reading the cache, and errors also give
            // an empty string; only loadCache itself can return null here.
            s = (uid == 0 ? "" : loadCache(String.format("recent_conversation_%s", uid)));
        } catch (Exception e) {
            Log.e(TAG, "loadGenderCache failed!!! uid=" + uid, e);
            s = "";
        }
        return s;
    }

    private void saveResStarCache(List<List<RecStarBean>> resStarList) {
        // Nothing is written for a missing or empty page, so the last good list stays cached.
        if (resStarList == null || resStarList.isEmpty()) {
            return;
        }
        saveCache("homepage_star", gson.toJson(resStarList));
    }

    private void loadResStarCache() {
        String cache = loadCache("homepage_star");
        if (cache != null) {
            // The TypeToken keeps the nested generic type, so Gson builds RecStarBean objects
            // instead of plain maps.
            List<List<RecStarBean>> cacheList = gson.fromJson(cache, new TypeToken<List<List<RecStarBean>>>() {}.getType());
            resStarList.addAll(cacheList);
            emptyView.setVisibility(View.GONE);
        }
    }


    private void getStarRes() {
        // Only success is handled; a null or empty focus list leaves the cached banner in place.
        homePageStarService.getStarRes2(new ServiceResult<HomePageStarService.StarResResult>(mActivity) {

            @Override
            public void success(HomePageStarService.StarResResult result) {
                if (result == null || result.getFocus() == null || result.getFocus().isEmpty()) {
                    return;
                }
                focusOldList = result.getFocus();
                // The filtered list is both displayed and cached, so the cache holds only entries
                // that passed the type filter.
                filterByType = new FilterByType(focusOldList);
                focusList = filterByType.getNewList();
                showData();
                saveStarFocusCache(focusList);
            }

        });
    }

    private void saveStarFocusCache(List<Focus> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        saveCache("homepage_starres", gson.toJson(list));
    }

    private void loadStarFocusCache() {
        String cache = loadCache("homepage_starres");
        // showData runs whenever a cached string exists; if it parses to nothing, focusList stays
        // as it was and a null list switches to the empty state.
        if (cache != null) {
            List<Focus> cacheList = gson.fromJson(cache, new TypeToken<List<Focus>>() {}.getType());
            if (cacheList != null && !cacheList.isEmpty()) {
                focusList = cacheList;
            }
            showData();
        }
    }

    /**
     * Builds one page view per entry, refreshes the pager, and rebuilds the dots only when there
     * is more than one entry, with the first dot selected; with no entries it shows the empty view
     * and keeps the old pages.
     */
    public void showData() {
        if (focusList == null || focusList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmpty();
            return;
        }
        advPics.clear();
        LayoutInflater mInfalter = LayoutInflater.from(mActivity);
        for (int i = 0; i < focusList.size(); i++) {
            Focus focus = focusList.get(i);
            View view = mInfalter.inflate(R.layout.item_focus_home_star, null);
            SelectableRoundedImageView img = (SelectableRoundedImageView) view.findViewById(R.id.iv);
            //缓存
            if (vpFocus.findViewWithTag("iv" + i) instanceof SelectableRoundedImageView) {
                img = (SelectableRoundedImageView)vpFocus.findViewWithTag("iv" + i).findViewById(R.id.iv);
            }
            StarApplication.mImageLoader.displayImage(focus.getPicUrl(), img, StarApplication.defaultDisplayOptions);
            view.setOnClickListener(new FocusClickListener(focus));
            advPics.add(view);
        }

        viewPagerAdapter.notifyDataSetChanged();
        //指示器
        layoutDot.removeAllViews();
        if (focusList.size() > 1) {
            imageViews = new ImageView[advPics.size()];
            for (int i = 0; i < advPics.size(); i++) {
                ImageView imageView = new ImageView(mActivity);
                // Dots are 15 by 15 raw pixels with 10 pixel side margins, not converted from dp.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
                lp.setMargins(10, 0, 10, 0);
                imageView.setLayoutParams(lp);
                imageViews[i] = imageView;

                if (i == 0) {
                    imageViews[i].setBackgroundResource(R.drawable.icon_point_select);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.icon_point_unselect);
                }
                layoutDot.addView(imageViews[i]);
            }
        }
    }

    private void playFocus() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // The first tick runs at once, then each next tick starts three seconds after the previous
        // one ends.
        scheduledExecutorService.scheduleWithFixedDelay(new SlideShowTask(), 0L, 3L, TimeUnit.SECONDS);
    }

    private void stopFocus() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            // shutdown lets a running tick finish but stops any further ones; onResume then builds
            // a fresh executor.
            scheduledExecutorService.shutdown();
        }
    }

    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            synchronized (vpFocus) {
                if (isContinue) {
                    Message message = handler.obtainMessage();
                    message.what = Constant.HANDLER_STAR_FOCUS;
                    message.arg1 = focusCurIndex.get();
                    handler.sendMessage(message);
                    focusCurIndex.incrementAndGet();
                    if (focusCurIndex.get() > imageViews.length - 1) {
                        focusCurIndex.getAndAdd(-imageViews.length);
                    }
                }
            }
        }
    }

    /**
     * Created when the fragment is constructed on the main thread, so handleMessage and
     * setCurrentItem run on the UI thread.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case Constant.HANDLER_STAR_FOCUS:
                    vpFocus.setCurrentItem(msg.arg1, true);
                    break;
            }
        }

    };


    /**
     * Routes by focus type: 0 user homepage, 1 video detail, 2 announcement, 4 in-app web page, 5
     * external browser, 6 bar screen; any other type shows a toast. Each non-null click is then
     * logged, whatever its type.
     */
    private class FocusClickListener implements View.OnClickListener {

        private Focus focus;

        public FocusClickListener(Focus focus) {
            this.focus = focus;
        }

        @Override
        public void onClick(View v) {
            if (focus == null) {
                return;
            }

            switch (focus.getFocusType()) {
                case 0:
                    Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
                    intent.putExtra("user_id", focus.getBizId());
                    startActivity(intent);
                    break;
                case 1:
                    Intent intent1 = new Intent(mActivity, VideoDetailActivity.class);
                    intent1.putExtra("vid", focus.getBizId());
                    startActivity(intent1);
                    break;
                case 2:
                    new AnnounceItemClickListener((BaseActivity) mActivity, focus.getBizId()).onClick(v);
                    break;
                case 4:
                    Intent intent2 = new Intent(mActivity, HomeWebViewActivity_.class);
                    intent2.putExtra("url", focus.getWebUrl());
                    startActivity(intent2);
                    break;
                case 5:
                    Uri uri = Uri.parse(focus.getWebUrl());
                    //交给浏览器处理
                    Intent intent3 = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent3);
                    break;
                case 6:
                    Intent intent4 = new Intent(mActivity, BarActivity_.class);
                    startActivity(intent4);
                    break;
                default:
                    Utils.showToast(mActivity,getResources().getString(R.string.update_version_info));
                    break;
            }
            AnalyticsAgent.singleClick("1.1.1");
        }
    }
    //viewpage监听
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Previous scroll state; together with curPage it detects a drag that ends back at idle on
         * an edge page.
         */
        int preState = 0;
        int curPage = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
            // States 1, 2 and 0 are dragging, settling and idle; pull-to-refresh is off while
            // dragging so a horizontal swipe is not taken as a refresh, and back on once settling.
            if (state == 1) {
                mSwipyRefresh.setEnabled(false);
            }
            if (state == 2) {
                mSwipyRefresh.setEnabled(true);
            }

            // A drag that ends idle on the first page jumps to the last, and one ending on the
            // last page jumps to the first; with 4 pages, dragging past page 3 goes to 0.
            if (preState == 1 && state == 0 && curPage == 0
                    && imageViews != null && imageViews.length > 1) {
                vpFocus.setCurrentItem(imageViews.length - 1, true);
            }
            if (preState == 1 && state == 0 && imageViews != null
                    && curPage == imageViews.length - 1) {
                vpFocus.setCurrentItem(0, true);
            }
            preState = state;

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Holds the page at the left edge of the current scroll, which is what the edge checks
            // compare against.
            curPage = position;
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the slide show in step with the page the user landed on, then marks only that
            // page's dot as selected.
            focusCurIndex.getAndSet(position);
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.icon_point_select);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.icon_point_unselect);
                }
            }
        }
    }

    /**
     * Keeps every focus entry whose type is 6 or less, in its original order.
     */
    public class FilterByType {

        private List<Focus> list;
        private List<Focus> oldList;

        public FilterByType(List<Focus> oldList) {
            this.list = new ArrayList<>();
            this.oldList = oldList;
        }

        public List<Focus> getNewList() {
            // Appends into the list made by the constructor, so the result is that same list
            // object.
            for (int i = 0; i < oldList.size(); i++) {
                if (oldList.get(i).getFocusType() <= 6) {
                    list.add(oldList.get(i));
                }
            }
            return list;
        }

    }

    private void clear(){
        // Resets the click counter and both click timestamps to zero together.
        count = 0;
        firClick = 0;
        secClick = 0;
    }

    /**
     * Lets other code set the filter and cursor and then request; unlike the menu path, the gender
     * is not saved to the cache.
     */
    public void setGenderIndexAndGetStar(String gender_, int index_) {
        gender = gender_;
        index = index_;
        getStar2();
    }

}
