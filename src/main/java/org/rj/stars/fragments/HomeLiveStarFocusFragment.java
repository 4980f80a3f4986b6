/*
 * Shows the live broadcasts of accounts the user follows in a list that refreshes on a pull-down.
 * After the views are injected, init builds the REST service, wires the list, adapter, empty view
 * and refresh layout, then requests the list once. Each successful reply replaces the whole
 * contents of liveStarList, which the adapter reads, and the spinner is stopped on both success
 * and error. Tapping a row opens the audience screen for that broadcast, and the empty view's
 * retry hands control back to the container fragment.
 */
package org.rj.stars.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import org.rj.stars.ui.EmptyViewForHomeLiveFocus;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EFragment(R.layout.fragment_homepage_live_star_focus)
public class HomeLiveStarFocusFragment extends BaseFragment
        implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener, EmptyViewForHomeLiveFocus.onRetryListener {

    private static final String TAG = HomeLiveStarFragment.class.getSimpleName();

    /**
     * Static, so all instances share the container passed to the most recent getInstance call;
     * onRetry depends on it having been set.
     */
    private static HomeContainerFragment homeFragment;

    private long orderTime = 0;
    private int sinceId = 0;                       //瀑布流更多的标识
    private long preClickTime;        //项点击时间间隔

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    @ViewById(R.id.list_view)
    ListView mListView;
    @ViewById(R.id.empty_view)
    EmptyViewForHomeLiveFocus emptyView;
    private List<LiveInfo> liveStarList;
    private HomeLiveStarAdapter liveStarAdapter;
    private LiveService liveStarService;

    public static HomeLiveStarFocusFragment getInstance(HomeContainerFragment ui) {
        // The AndroidAnnotations-generated subclass is created so that the @ViewById fields and
        // the @AfterViews hook are filled in.
        HomeLiveStarFocusFragment mFragment = new HomeLiveStarFocusFragment_();
        homeFragment = ui;
        return mFragment;
    }

    @AfterViews
    void init() {
        // The service must exist before getLiveStar runs. initListView must also come first,
        // because getLiveStar uses emptyView, the adapter and the refresh layout.
        liveStarService = StarApplication.mRestAdapterNew.create(LiveService.class);
        initListView();
        getLiveStar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        //上拉下拉开始获取数据
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            // The layout only allows TOP pulls, and getLiveStar reloads the full list whatever the
            // direction.
            sinceId = 0;
        }
        getLiveStar();
    }

    private void initListView() {
        liveStarList = new ArrayList<>();
        liveStarAdapter = new HomeLiveStarAdapter(mActivity, liveStarList, "1.5.2");

        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        /*************************加载数据*********************************/
        emptyView.showLoading();
        emptyView.setEmptyString("你关注的好友暂时都没在直播");
        emptyView.setListener(this);
        // While the adapter has no rows, ListView shows emptyView instead of the list, so its
        // loading and empty states become visible.
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AnalyticsAgent.singleClick("1.5.1");
                long currentTime = System.currentTimeMillis();
                // Taps within 500 ms of the last accepted tap are dropped. For example, after a
                // tap accepted at 1000 ms, a tap at 1300 ms is ignored because 300 is not greater
                // than 500, and preClickTime stays at 1000.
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
    private void getLiveStar() {
        emptyView.showLoading();
        liveStarService.getLiveStarFocusList(new ServiceResult<List<LiveInfo>>(mActivity) {
            @Override
            public void success(List<LiveInfo> liveStarBeans) {
                super.success(liveStarBeans);
                // A null or empty reply clears the old rows, so the empty view appears once the
                // adapter is notified below.
                if (liveStarBeans == null || liveStarBeans.size() == 0) {
                    liveStarList.clear();
                    emptyView.showEmpty();
                    mSwipyRefresh.setRefreshing(false);
                } else {
                    liveStarList.clear();
                    liveStarList.addAll(liveStarBeans);
                    // orderTime keeps the order time of the last returned item.
                    orderTime = liveStarBeans.get(liveStarBeans.size() - 1).getOrderTime();
                }

                liveStarAdapter.notifyDataSetChanged();
                mSwipyRefresh.setRefreshing(false);
            }

            @Override
            public void error() {
                mSwipyRefresh.setRefreshing(false);
                emptyView.showEmpty();
            }
        });

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onRetry() {
        // Retry does not reload here; it asks the container to select its item 1.
        homeFragment.selectItem(1);
    }
}
