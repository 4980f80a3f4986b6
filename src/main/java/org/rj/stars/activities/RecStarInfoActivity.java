/*
 * Shows the detail entries of one star recommendation, chosen by the "id" and "title" intent
 * extras that RecStarActivity sends. It first fills recStarInfoList from a per-id Gson cache, then
 * fetches the first page from RecStarInfoService, which replaces the list and the cache. Tapping
 * an entry sends the user to a target chosen by its resType: a user homepage, a video, an
 * announcement looked up through AnnounceService, an in-app web page or an outside link. The title
 * extra becomes the action bar text.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.AnnounceReviewBean;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.RecStarInfoService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.AnnounceEntryByAnnounceBeanUtils;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@EActivity(R.layout.activity_my_rec_star_info)
public class RecStarInfoActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String ANNOUNCEBEAN = "AnnounceBean";

    public static final String ANNOUNCEREVIEWBEAN = "AnnounceReviewBean";

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;

    @ViewById(R.id.list_view)
    ListView mListView;


    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    private RecStarInfoAdapter mAdapter;

    private RecStarInfoService recStarInfoService;

    private List<RecStarInfoService.RecStarInfoBean> recStarInfoList;

    /**
     * Holds -1 when the intent has no "id" extra; it is both the request parameter and part of the
     * cache key.
     */
    private int id;

    private String title;

    private AnnounceBean announceBean;

    @AfterViews
    public void init() {

        setCurrentModuleId("41");

        title = getIntent().getStringExtra("title");
        id = getIntent().getIntExtra("id", -1);

        recStarInfoList = new ArrayList<RecStarInfoService.RecStarInfoBean>();
        loadRecStarInfoCache();
        mAdapter = new RecStarInfoAdapter();
        // Only the top pull is turned on here, so the refresh gesture reloads the first page.
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.TOP);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);

        mListView.setAdapter(mAdapter);
        emptyView.setEmptyString("无聚星推荐详情");
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));

        mListView.setOnItemClickListener(this);

        recStarInfoService = StarApplication.mRestAdapterNew.create(RecStarInfoService.class);

        getRecStarInfo(id, 0);

    }

    /**
     * Works the same way as the list screen's loader, with start as an item offset. A non-empty
     * page at 0 replaces the list and is cached, a later non-empty page is appended, an empty page
     * at 0 clears the list and shows the empty view, and an empty later page only shows a "no
     * more" toast.
     */
    private void getRecStarInfo(int id, final int start) {
        recStarInfoService = StarApplication.mRestAdapterNew.create(RecStarInfoService.class);
        recStarInfoService.more(id, start, new ServiceResult<List<RecStarInfoService.RecStarInfoBean>>(this) {
            @Override
            public void success(List<RecStarInfoService.RecStarInfoBean> recStarInfos) {
                if (recStarInfos != null && recStarInfos.size() != 0) {
                    if (start == 0) {
                        recStarInfoList.clear();
                        saveRecStarCache(recStarInfos);
                    }
                    recStarInfoList.addAll(recStarInfos);
                } else {
                    if (start != 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    }
                    emptyView.showEmpty();
                    recStarInfoList.clear();
                }
                mAdapter.notifyDataSetChanged();
                mSwipyRefresh.setRefreshing(false);
                LogUtil.d("RecStarInfoActivity", "get recStarInfos:" + (recStarInfos == null ? 0 : recStarInfos.size()) + "  start id:" + start);
            }

            @Override
            public void error() {
                mSwipyRefresh.setRefreshing(false);
                emptyView.showEmpty();
            }
        });
    }

    /**
     * Keyed per recommendation, so the id 5 list is stored as "rec_star_info5" and never
     * overwrites another recommendation's entries.
     */
    private void saveRecStarCache(List<RecStarInfoService.RecStarInfoBean> recStars) {
        if (recStars == null || recStars.isEmpty()) {
            return;
        }

        Gson gson = new Gson();
        String cache = gson.toJson(recStars);
        saveCache("rec_star_info" + id, cache);
    }

    /**
     * Reads the cache for the current id and appends its entries; if nothing was saved under that
     * key, the list stays empty until the network reply arrives.
     */
    private void loadRecStarInfoCache() {
        String cache = loadCache("rec_star_info" + id);
        if (cache != null) {
            Gson gson = new Gson();
            List<RecStarInfoService.RecStarInfoBean> cacheList = gson.fromJson(cache, new TypeToken<List<RecStarInfoService.RecStarInfoBean>>() {
            }.getType());
            recStarInfoList.addAll(cacheList);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getRecStarInfo(id, 0);
        } else {

            int start = 0;

            if (recStarInfoList.size() > 0) {
                start = recStarInfoList.size();
            }

            getRecStarInfo(id, start);

        }
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * aid is a JSON string, not a bare number; onItemClick builds it as a one-key object. On
     * success, AnnounceEntryByAnnounceBeanUtils receives the loaded bean and opens the screen. On
     * error nothing happens, and the user stays on this screen.
     */
    private void getAnnounceByAid(String aid) {

        AnnounceService announcService = StarApplication.mRestAdapterNew.create(AnnounceService.class);

        announcService.getAnnounceByAid(aid, new ServiceResult<AnnounceBean>(RecStarInfoActivity.this) {
            @Override
            public void success(AnnounceBean announceBeans) {
                announceBean = announceBeans;
                AnnounceEntryByAnnounceBeanUtils announceEntryByAnnounceBeanUtils = new AnnounceEntryByAnnounceBeanUtils(RecStarInfoActivity.this,announceBean,"");
                announceEntryByAnnounceBeanUtils.enterAnnounceByAnnounceBean();
            }

            @Override
            public void error() {

            }
        });

    }

    private void enterAnnounceByAnnounceBean(AnnounceBean announceBean) {
        if (announceBean != null) {
            if (announceBean.getaStatus() != 2) {
                Intent intent = new Intent(getApplicationContext(), Announce2Activity_.class);
                intent.putExtra(ANNOUNCEBEAN, announceBean);
                intent.putExtra("tab", 0);
                startActivity(intent);
            } else {
                AnnounceReviewBean announceReviewBean = new AnnounceReviewBean();
                announceReviewBean.setaId(announceBean.getaId());
                announceReviewBean.setRepid(announceBean.getRepid());
                Intent intent = new Intent(getApplicationContext(), AnnounceReviewDetail2Activity_.class);
                intent.putExtra(ANNOUNCEREVIEWBEAN, announceReviewBean);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the tap under the event id "41.1" before any navigation.
        AnalyticsAgent.singleClick("41.1");
        RecStarInfoService.RecStarInfoBean recStarInfoBean = recStarInfoList.get(position);
        int resType = recStarInfoBean.resType;
        switch (resType) {
            case 0:
                if (recStarInfoBean.objects.user != null) {
                    Intent intent = new Intent(getApplicationContext(), HomepageNewActivity_.class);
                    intent.putExtra("user_id", recStarInfoBean.objects.user.id);
                    startActivity(intent);
                }
                break;
            case 1:
                Intent intent_video = new Intent(getApplicationContext(), VideoDetailActivity.class);
                intent_video.putExtra("vid", recStarInfoBean.resTypeId);
                startActivity(intent_video);
                break;
            case 2:
                // Wraps resTypeId under the key "aId" and turns the map into JSON, the form
                // getAnnounceByAid sends to AnnounceService.
                Map<String, Object> announce = new HashMap<String, Object>();
                announce.put("aId", recStarInfoBean.resTypeId);
                getAnnounceByAid((new Gson()).toJson(announce));
                break;
            case 4:
                Intent intent_multi = new Intent(getApplicationContext(), HomeWebViewActivity_.class);
                intent_multi.putExtra("url", recStarInfoBean.multipleUrl);
                startActivity(intent_multi);
                break;
            case 5:
                // Hands the URL to any app that can view it, so the link opens outside this app.
                Uri uri = Uri.parse(recStarInfoBean.multipleUrl);
                Intent intent_link = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent_link);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        initActionBar();
        super.onResume();
    }


    /**
     * Same custom bar setup as the list screen, but with its own layout and the recommendation
     * title from the intent as the heading.
     */
    public void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.actionbar_customview_rec_star_divide);
        View v = actionBar.getCustomView();
        TextView sendId = (TextView) v.findViewById(R.id.sendId);
        sendId.setText(title);
        v.findViewById(R.id.menu_people).setVisibility(View.INVISIBLE);

        View layout_back = v.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecStarInfoActivity.this.finish();
            }
        });
    }


    private class RecStarInfoAdapter extends BaseAdapter implements View.OnClickListener {
        private RecStarInfoHolder mHolder;

        @Override
        public int getCount() {
            return recStarInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return recStarInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_rec_star_info, null);
                mHolder = new RecStarInfoHolder();

                mHolder.lly = (LinearLayout) convertView.findViewById(R.id.lly);
                mHolder.tv_resTitle = (TextView) convertView.findViewById(R.id.tv_resTitle);
                mHolder.iv_resThumb = (ImageView) convertView.findViewById(R.id.iv_resThumb);
                mHolder.fly = (FrameLayout) convertView.findViewById(R.id.fly);
                mHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);

                convertView.setTag(mHolder);
            } else {
                mHolder = (RecStarInfoHolder) convertView.getTag();
            }

            RecStarInfoService.RecStarInfoBean recStarInfoBean = recStarInfoList.get(position);

            // A null entry leaves a recycled row showing its earlier content.
            if (recStarInfoBean != null) {
                mHolder.tv_resTitle.setText(recStarInfoBean.resTitle);
                StarApplication.mImageLoader.displayImage(recStarInfoBean.resThumb, mHolder.iv_resThumb, StarApplication.defaultDisplayOptions);
                mHolder.tv_content.setText(recStarInfoBean.resContent);
            }

            return convertView;
        }

        @Override
        public void onClick(View view) {

        }

        class RecStarInfoHolder {
            LinearLayout lly;
            TextView tv_resTitle;
            ImageView iv_resThumb;
            FrameLayout fly;
            TextView tv_content;
        }

    }
}
