/*
 * Shows all current live broadcasts in a list that pages through pull-down and pull-up and reloads
 * itself once a minute while the user leaves it alone. A Handler drives the timer:
 * refreshLiveStarData and the scroll-idle callback each clear the queue and post one IDEL message
 * 60000 ms ahead, and handling that message fetches the first page and reposts itself, so at most
 * one poll is pending. Scrolling, onPause, a manual refresh and becoming invisible cancel the
 * timer. getLiveStar's success handler decides between replacing and appending rows from the
 * request's time cursor and from isHandAction, which manual refreshes set and timed polls clear.
 */
package org.rj.stars.fragments;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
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
import org.rj.stars.adapters.HomeLiveStarAdapter;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.live.qcloud.activities.LiveAudienceActivity;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyViewForHomeLive;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_homepage_live_star)
public class HomeLiveStarFragment extends BaseFragment
        implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private static final String TAG = HomeLiveStarFragment.class.getSimpleName();

    /**
     * Static and shared by all instances; getLiveStar uses it to make the container select item 2
     * when the first load is empty or fails.
     */
    private static HomeContainerFragment homeFragment;
    private Integer sinceId = 0;                       //瀑布流更多的标识
    /**
     * Paging cursor holding the order time of the last row received; it is sent on a pull-up, and
     * 0 requests the list from the start.
     */
    private long orderTime = 0;
    private long preClickTime;        //项点击时间间隔
    private Gson gson = new Gson();
    private final int IDEL = 505;
    private final int SCROLL = 506;
    private final int CLICK = 507;
    /**
     * Delay between timed polls in milliseconds, which is one minute.
     */
    private final int TIME = 60000;
    /**
     * Stays true until the first empty or failed load, so the container switch happens at most
     * once.
     */
    private boolean isFirst = true;
    /**
     * Set to true by a manual refresh and to false when a timed poll fires; success appends rows
     * when it is true and replaces them when it is false.
     */
    private boolean isHandAction = false;
    /**
     * Static flag set from setUserVisibleHint; onResume restarts polling only while it is true.
     */
    public static boolean isRunning = true;
    private long preSaveTime=0;

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    @ViewById(R.id.list_view)
    ListView mListView;
    @ViewById(R.id.empty_view)
    EmptyViewForHomeLive emptyView;

    private ViewPager vpFocus;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IDEL:
                    // Clearing the queue first keeps a single pending poll, even if another path
                    // had already posted one.
                    handler.removeCallbacksAndMessages(null);
                    i++;
                    message=handler.obtainMessage();
                    message.what=IDEL;
                    isHandAction=false;
                    // Timed polls clear isHandAction so the reply replaces the rows. preSaveTime
                    // holds 0 here, which success treats as a reload from the start.
                    getLiveStar(preSaveTime);
                    // Reposting from inside the handler repeats the poll every 60000 ms until
                    // something removes the queued messages.
                    sendMessageDelayed(message,TIME);
                    break;
            }
        }
    };
    private int i=0;
    private Message message = null;
    private ImageView ivVideo;
    private ImageView ivNotice;
    private TextView tvTitle;
    private ViewGroup layoutDot;
    private boolean isClick=true;
    private long firClick;
    private long secClick;
    private int count;

    public static HomeLiveStarFragment getInstance(HomeContainerFragment ui) {
        HomeLiveStarFragment mFragment = new HomeLiveStarFragment_();
        homeFragment = ui;
        return mFragment;
    }

    @AfterViews
    void init() {
        liveStarService = StarApplication.mRestAdapterNew.create(LiveService.class);
        initListView();
        getLiveStar(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private List<LiveInfo> liveStarList;
    private List<LiveInfo> liveStarSaveList;
    private HomeLiveStarAdapter liveStarAdapter;
    private LiveService liveStarService;

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Cancels the pending poll so it cannot overwrite the list while this manual request is in
        // flight.
        handler.removeCallbacksAndMessages(null);
        //上拉下拉开始获取数据
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            // A pull-down resets the cursor and reloads from the start. A pull-up keeps the last
            // row's orderTime, so the next page is fetched and appended.
            orderTime = 0;
        }
        isHandAction = true;
        getLiveStar(orderTime);
        // Restarts the timer, so the next automatic poll comes a full minute after this manual
        // refresh.
        refreshLiveStarData();
    }

    private void initListView() {
        liveStarList = new ArrayList<>();
        liveStarSaveList = new ArrayList<>();
        liveStarAdapter = new HomeLiveStarAdapter(mActivity, liveStarList, "1.4.2");

        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        /*************************加载数据*********************************/
        emptyView.showLoading();
        emptyView.setEmptyString("此时还没有直播，先逛逛其他地方吧");
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
        // Scrolling cancels the timed poll and coming to rest schedules a new one, so an automatic
        // reload happens only after a full minute with the list still.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        i=0;
                        handler.removeCallbacksAndMessages(null);
                        message=handler.obtainMessage();
                        message.what=IDEL;
                        handler.sendMessageDelayed(message,TIME);
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING:
                        i=0;
                        handler.removeCallbacksAndMessages(null);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AnalyticsAgent.singleClick("1.4.1");
                long currentTime = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted tap are ignored; preClickTime only moves
                // on accepted taps.
                if (currentTime - preClickTime > 500) {
                    preClickTime = currentTime;
                    //防止点击项为header或footer时崩溃
                    if (i < liveStarList.size() && liveStarList.get(i).getUid() != SessionManager.getmInstance(mActivity).getID()) {
                        LiveAudienceActivity.gotoSee(mActivity, liveStarList.get(i));
                    }
                }
            }
        });

        mListView.setAdapter(liveStarAdapter);
    }

    //获取直播列表
    private void getLiveStar(final long time) {
        emptyView.showLoading();
        liveStarService.getLiveStarList(time, new ServiceResult<List<LiveInfo>>(mActivity) {
            @Override
            public void success(List<LiveInfo> liveStarBeans) {
                super.success(liveStarBeans);
                if (liveStarBeans == null || liveStarBeans.size() == 0) {
                    // An empty page for a nonzero cursor means the end of the list was reached:
                    // only a toast is shown, and the current rows stay.
                    if (time != 0) {
                        Utils.showToast(mActivity.getApplicationContext(), R.string.no_more);
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    }
                    // An empty first page makes the container select item 2, once.
                    if (isFirst) {
                        homeFragment.selectItem(2);
                        isFirst = false;
                    }
                    emptyView.showEmpty();
                    liveStarSaveList.clear();
                    liveStarList.clear();
                } else {
                    //进行局部刷新
                    if (isHandAction) {
                        // A manual load with time 0 clears the rows before adding, so a pull-down
                        // replaces them and a pull-up appends after them.
                        if (time == 0) {
                            liveStarSaveList.clear();
                            liveStarList.clear();
                        }
                        liveStarList.addAll(liveStarBeans);
                        // This becomes the next cursor. For example, if the last row's order time
                        // is T, the next pull-up calls getLiveStarList(T).
                        orderTime = liveStarBeans.get(liveStarBeans.size() - 1).getOrderTime();
                        sinceId = liveStarBeans.get(liveStarBeans.size() - 1).getId();
                    } else {
                        // Timed polls always replace the rows with the returned page.
                        liveStarList.clear();
                        liveStarList.addAll(liveStarBeans);
                        orderTime = liveStarBeans.get(liveStarBeans.size() - 1).getOrderTime();
                    }
                }
                liveStarAdapter.notifyDataSetChanged();
                mSwipyRefresh.setRefreshing(false);
            }

            @Override
            public void error() {
                // A failed first load falls back to container item 2, just as an empty one does.
                if (isFirst) {
                    homeFragment.selectItem(2);
                    isFirst = false;
                }
                mSwipyRefresh.setRefreshing(false);
                emptyView.showEmpty();
            }
        });

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while paused; onResume restarts it if isRunning is still true.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isRunning) {
            refreshLiveStarData();
        }
    }

    /**
     * Only schedules and does not fetch: it drops pending messages and queues one IDEL message
     * 60000 ms ahead.
     */
    private void refreshLiveStarData() {
        i=0;
        handler.removeCallbacksAndMessages(null);
        message = handler.obtainMessage();
        message.what = IDEL;
        handler.sendMessageDelayed(message, TIME);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible starts the timer and sets isRunning; becoming invisible stops the timer
        // and clears isRunning.
        if (isVisibleToUser) {
            refreshLiveStarData();
            isRunning = true;
        } else {
            handler.removeCallbacksAndMessages(null);
            isRunning = false;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Both branches restart the timer, so either hiding or showing schedules a poll one minute
        // later.
        if (hidden) {
            refreshLiveStarData();
        } else {
            refreshLiveStarData();
        }
    }



}
