package com.ralsania.lib.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.HomepageNewActivity_;
import com.ralsania.lib.beans.RankingBean;
import com.ralsania.lib.services.FamousService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.analytics.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * One ranking page. Type 1 ranks by "give" and any other type by "receive". A top pull reloads
 * from the start, and any other direction loads more.
 */
@EFragment(resName = "fragment_famous_ranking")
public class FamousRankFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * Static, so it is shared by every page: setting the city on one page changes it for all of
     * them.
     */
    static String currentCity;//缓存全局当前的城市名
    /**
     * Static and set in onAttach. loadRankings and loadMore call equals on it, so onAttach must
     * have run first.
     */
    private static String allCountryName;
    //页面组件
    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;
    @ViewById(resName = "list_view")
    ListView listView;
    @ViewById(resName = "empty_view")
    EmptyView emptyView;
    @ViewById(resName = "sp_famous_rank_time")
    Spinner timeSpinner;
    @ViewById(resName = "tv_rank_mine_summary")
    TextView mineSummaryView;
    @ViewById(resName = "tv_rank_mine")
    TextView mineRankView;
    @ViewById(resName = "tv_rank_summary")
    TextView rankSummaryView;

    //逻辑配置属性
    String rankType;
    int pageSize;
    private FamousService service;

    //数据属性
    List<RankingBean> rankings;
    RankingAdapter adapter;
    private View footerView;
    boolean userVisible; //当前是否可见
    int type;//页面类型（1：大王 2：明星）
    boolean initialLoad = true;

    //获取指定类型的FamousRankFragment
    public static FamousRankFragment newInstance(int type) {
        // Returns the view-binding subclass so the @ViewById fields get filled. The type travels
        // in the arguments so it survives re-creation.
        FamousRankFragment newFragmentFragment = new FamousRankFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        newFragmentFragment.setArguments(bundle);
        return newFragmentFragment;
    }

    //设置可见性
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //所有国家的名字
        allCountryName = this.activity.getString(R.string.all_country);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void initViews() {
        //1：本地大王 2：全国明星
        type = getArguments().getInt("type", 1);
        if(type==1){
            rankType = "give";
        }else{
            rankType = "receive";
        }

        pageSize = 1;

        // 时间
        String[] times = activity.getResources().getStringArray(R.array.famous_rank_options);
        ArrayAdapter adapter1 = new ArrayAdapter<>(activity, R.layout.rank_spinner_item, times);
        timeSpinner.setAdapter(adapter1);
        adapter1.setDropDownViewResource(R.layout.rank_spinner_item);
        timeSpinner.setOnItemSelectedListener(new TimeSpinnerListener(this));
        timeSpinner.setSelection(0);

        // 大王 or 明星
        if (type == 1) {
            mineSummaryView.setText(R.string.famous_mine_local_tyrant);
            rankSummaryView.setText(R.string.famous_local_tyrant);
        } else {
            mineSummaryView.setText(R.string.famous_mine_super_star);
            rankSummaryView.setText(R.string.famous_super_star);
        }

        //swipyrefreshlayout
        refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.actionbar_bg_color));
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setOnRefreshListener(this);


        emptyView.setMessage(activity.getString(R.string.famous_empty));

        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        footerView = View.inflate(activity, R.layout.no_more_view, null);
        // The footer is added as not selectable. Its position also lies past rankings.size(),
        // which onItemClick ignores.
        listView.addFooterView(footerView, null, false);

        // The list and adapter are recreated on every view binding.
        rankings = new ArrayList<>();
        this.adapter = new RankingAdapter(this);
        listView.setAdapter(this.adapter);

        service = StarApplication.apiAdapter.create(FamousService.class);


        // initial load
        loadRankings(currentCity, null);
    }

    public void setCity(String city) {
        currentCity = city;
    }

    public void setCityAndLoad(String city, RankLoadListener callback) {
        currentCity = city;
        loadRankings(city, callback);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) { //刷新
            loadRankings(currentCity,null);
        } else { //加载跟多
            loadMore();
        }
    }

    public void loadRankings(final String city, final RankLoadListener callback) {
        String cityName;

        // The all-country label maps to no city filter. A null city also ends up null, because
        // equals(null) is false.
        if (allCountryName.equals(city)) {
            cityName = null;
        } else {
            cityName = city;
        }
        emptyView.reset();
        refreshLayout.setRefreshing(true);
        // Offset 0 restarts from the top of the ranking.
        service.getFamous(rankType, 0, pageSize, cityName, new RankLoadCallback2(this, city, callback));
    }

    public void loadMore() {
        String cityName;
        String localCity = currentCity;
        if (allCountryName.equals(currentCity)) {
            cityName = null;
        } else {
            cityName = localCity;
        }
        //定义最后一条的id
        int lastId = 0;
        int size = rankings.size();
        if (size > 0) {
            RankingBean bean = rankings.get(size - 1);
            lastId = bean.getUser().getId();
        }
        refreshLayout.setRefreshing(true);
        service.getFamous(rankType, lastId, pageSize, cityName, new LoadMoreCallback(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores footer taps and any position without a ranking.
        if (position >= rankings.size()) { return; }
        if (type == 1) {
            EventTracker.trackClick("2.1.2");
        } else if (type == 2) {
            EventTracker.trackClick("2.2.2");
        }

        Intent intent = new Intent(activity, HomepageNewActivity_.class);
        intent.putExtra("user_id", rankings.get(position).getUser().getId());
        startActivity(intent);

    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();

        // Tracking ids differ by type. Types other than 1 and 2 are not tracked.
        if (type == 1) {
            EventTracker.trackPageView("2.1");
        } else if (type == 2) {
            EventTracker.trackPageView("2.2");
        }
    }

}
