/*
 * Lists bar entries in a ListView under a header image. It shows the cached list first and then
 * requests the first page from BarService. loadCachedBars fills bars and picUrl from JSON stored
 * under "list_bar", the key cacheBars writes. The SwipyRefreshLayout works in both directions:
 * pulling from the top reloads from 0, and pulling from the bottom asks for entries after the last
 * item's endTimeLong. Tapping a row opens BarDetailInfoActivity_ with that bar's id.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.BarListBean;
import com.ralsania.lib.beans.BarsBean;
import com.ralsania.lib.services.BarService;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_bar")
public class BarActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    private BarService barService;

    @ViewById(resName = "list_view")
    ListView listView;

    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    @ViewById(resName = "lly_bars")
    LinearLayout barsLayout;

    @ViewById(resName = "iv_header_empty")
    ImageView emptyHeaderImage;

    @ViewById(resName = "lly_empty_bars")
    LinearLayout emptyBarsLayout;

    List<BarListBean> bars;
    BarListAdapter adapter;
    ImageView headerImage;
    int itemWidth;
    int itemHeight;
    String picUrl;
    SimpleDateFormat dateFormat;

    @AfterViews
    void init() {
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        setPageTag("48");
        itemWidth = ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 10);
        // Rounds a 16:9 height. For itemWidth 1050, 1050 / 16 * 9 = 590.625, and adding 0.5
        // truncates to 591.
        itemHeight = (int)(itemWidth / 16f * 9 + 0.5f);
        setupActionBar();
        bars = new ArrayList<BarListBean>();
        // bars must exist before this call, which appends the cached entries to it. picUrl must
        // also be set here before the header image below is loaded.
        loadCachedBars();
        adapter = new BarListAdapter(this);

        RelativeLayout headerLayout = (RelativeLayout) View.inflate(this, R.layout.activity_bar_header, null);
        headerImage = (ImageView)headerLayout.findViewById(R.id.iv_header);
        headerImage.getLayoutParams().width = ScreenUtils.getScreenWidth(this);
        // The header is two fifths of the screen width, so a 1080px screen gives 432px.
        headerImage.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(this) * 1.0f / 5 * 2 + 0.5f);
        // The header is added before setAdapter, which older Android versions require. The false
        // argument makes it unselectable, and its row shifts item positions by one.
        listView.addHeaderView(headerLayout, null, false);
        StarApplication.imageLoader.displayImage(picUrl, headerImage, StarApplication.defaultImageOptions);

        loadEmptyHeaderImage();
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.actionbar_bg_color));
        refreshLayout.setOnRefreshListener(this);
        listView.setAdapter(adapter);
        emptyView.setEmptyText(getString(R.string.announce_empty));
        listView.setEmptyView(emptyView);
        // Pauses image loading during flings but not during ordinary scrolling.
        listView.setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));
        listView.setOnItemClickListener(this);
        barService = StarApplication.newApiAdapter.create(BarService.class);
        loadBars(0);
    }

    private void loadEmptyHeaderImage(){
        emptyHeaderImage.getLayoutParams().width = ScreenUtils.getScreenWidth(this);
        emptyHeaderImage.getLayoutParams().height = (int) (ScreenUtils.getScreenWidth(this) * 1.0f / 5 * 2 + 0.5f);
        StarApplication.imageLoader.displayImage(picUrl, emptyHeaderImage, StarApplication.defaultImageOptions);
    }

    protected void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);
        View custom = actionBar.getCustomView();
        ((TextView)custom.findViewById(R.id.tv_title)).setText("活动");
        // INVISIBLE hides the more icon but keeps its space, so the title does not shift.
        custom.findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        custom.findViewById(R.id.layout_back).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });
    }

    /**
     * The callback receives endTime as well as the activity.
     */
    private void loadBars(long endTime) {
        emptyView.showLoading();
        barService.getBarList(endTime, 0, new BarListCallback(this, this, endTime));
    }

    /**
     * Serialises the whole response, including its list and picture URL, under the key
     * loadCachedBars reads. A null response leaves the old cache in place.
     */
    private void cacheBars(BarsBean bars) {
        if (bars != null) {
            Gson gson = new Gson();
            String barJson = gson.toJson(bars);
            saveCache("list_bar", barJson);
        }
    }

    private void loadCachedBars(){
        String barJson = loadCache("list_bar");
        BarsBean barsBean;
        // Without a cache the list starts empty and picUrl stays null.
        if (barJson != null) {
            Gson gson = new Gson();
            Type bType = new TypeToken<BarsBean>() {}.getType();
            barsBean = (BarsBean) gson.fromJson(barJson, bType);
            picUrl = barsBean.pic;
            ArrayList<BarListBean> barcacheBeans = barsBean.list;
            bars.addAll(barcacheBeans);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // List positions count the header row, so with one header a tap at position 1 maps to bars
        // index 0.
        position = position - listView.getHeaderViewsCount();
        if (bars.size() >= position) {
            BarListBean bar = bars.get(position);
            LogUtils.d("BarActivity", "BarBean:" + bar);
            Analytics.eventTracker.onEvent("48.1");
            Intent intent = new Intent(BarActivity.this, BarDetailInfoActivity_.class);
            intent.putExtra("BarBeanId", bar.id);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull restarts from 0. A bottom pull uses the last entry's endTimeLong as the
        // paging cursor, or 0 when the list is empty, which repeats the first-page request.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadBars(0);
        } else {
            long lastTime = 0;
            if (bars.size() > 0) {
                BarListBean lastBar = bars.get(bars.size() - 1);
                lastTime = lastBar.endTimeLong;
            }
            loadBars(lastTime);
        }
    }

    /**
     * showBars removes the refresh layout with GONE, while showEmpty makes barsLayout INVISIBLE so
     * it keeps its space.
     */
    final void showBars() {
        barsLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    final void showEmpty() {
        barsLayout.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

}
