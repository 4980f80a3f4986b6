/*
 * Shows the detail entries of one recommendation, identified by the id extra. The list is seeded
 * from a per-id cache and then loaded page by page from RecStarInfoService. Tapping an entry
 * dispatches on its resType to a user homepage, a video, an announcement lookup, an in-app web
 * page or an external viewer. The title extra read in initViews becomes the action bar title when
 * onResume rebuilds the bar, which happens after onCreate has set the layout and run initViews.
 */
package com.ralsania.lib.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.services.RecStarInfoService;
import com.ralsania.lib.services.RecStarInfoService.RecStarInfoBean;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_my_rec_star_info")
public class RecStarInfoActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, v {

    @ViewById(resName = "list_view")
    ListView listView;

    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    List<RecStarInfoBean> records;
    private RecStarInfoService service;
    RecStarInfoAdapter adapter;
    private String title;
    private int contentId;
    AnnounceBean announce;

    @AfterViews
    public void initViews() {
        this.setPageTag("41");
        records = new ArrayList<RecStarInfoBean>();
        // contentId must be read before restoreCache because it forms the cache key. A missing
        // extra gives -1, so the key becomes rec_star_info-1.
        contentId = this.getIntent().getIntExtra("id", -1);
        restoreCache();
        adapter = new RecStarInfoAdapter(this);

        refreshLayout.a(w.TOP);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        refreshLayout.a(this);
        listView.setAdapter(adapter);
        emptyView.setEmptyText("无聚星推荐详情");
        listView.setEmptyView(emptyView);
        listView.setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));
        listView.setOnItemClickListener(this);
        service = StarApplication.newApiAdapter.create(RecStarInfoService.class);

        title = this.getIntent().getStringExtra("title");
        loadPage(contentId, 0);
    }

    private void loadPage(int contentId, int page) {
        service = StarApplication.newApiAdapter.create(RecStarInfoService.class);
        service.more(contentId, page, new RecStarInfoLoadCallback(this, this, page));
    }

    private void saveRecords(List<RecStarInfoBean> records) {
        // Nothing is written for null or empty lists, which keeps the older cache for this id.
        // Keys differ per id; for example, id 12 uses rec_star_info12.
        if (records == null || records.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        saveCache("rec_star_info" + contentId, gson.toJson(records));
    }

    private void restoreCache() {
        String value = loadCache("rec_star_info" + contentId);
        if (value != null) {
            Gson gson = new Gson();
            List<RecStarInfoBean> list = gson.fromJson(value, new RecStarInfoListTypeToken(this).getType());
            records.addAll(list);
        }
    }

    @Override
    public void a(w direction) {
        // w.TOP fetches page 0 for the same contentId. Any other value uses the current record
        // count as the page; for example, 15 records held request page 15.
        if (direction == w.TOP) {
            loadPage(contentId, 0);
        } else {
            int page = records.size() > 0 ? records.size() : 0;
            loadPage(contentId, page);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void loadAnnounce(String aid) {
        AnnounceService service = StarApplication.newApiAdapter.create(AnnounceService.class);
        // The aid string is passed unchanged to getAnnounceByAid, and AnnounceCallback receives
        // this activity twice.
        service.getAnnounceByAid(aid, new AnnounceCallback(this, this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The event is tracked for every tap, including types that the switch ignores.
        Analytics.eventTracker.trackEvent("41.1");
        // position indexes records directly, so the adapter must list records in the same order
        // with no header rows before them.
        RecStarInfoBean bean = records.get(position);
        switch (bean.resType) {
            case 0:
                // Type 0 opens a homepage only when the entry carries a user, passing that user's
                // id as user_id.
                if (bean.objects.user != null) {
                    Intent intent = new Intent(getApplicationContext(), HomepageNewActivity_.class);
                    intent.putExtra("user_id", bean.objects.user.id);
                    startActivity(intent);
                }
                break;
            case 1:
                Intent intentVideo = new Intent(getApplicationContext(), VideoDetailActivity.class);
                intentVideo.putExtra("vid", bean.resTypeId);
                startActivity(intentVideo);
                break;
            case 2:
                // Type 2 sends the announcement id wrapped in a one-key JSON object under aId,
                // rather than the bare id.
                Map<String, Object> aIdMap = new HashMap<String, Object>();
                aIdMap.put("aId", bean.resTypeId);
                Gson gson = new Gson();
                loadAnnounce(gson.toJson(aIdMap));
                break;
            case 5:
                // Type 5 hands multipleUrl to whichever app handles ACTION_VIEW for that URI,
                // while type 4 keeps the URL inside HomeWebViewActivity_.
                Uri uri = Uri.parse(bean.multipleUrl);
                Intent intentOut = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intentOut);
                break;
            case 4:
                Intent intentBrowser = new Intent(getApplicationContext(), HomeWebViewActivity_.class);
                intentBrowser.putExtra("url", bean.multipleUrl);
                startActivity(intentBrowser);
                break;
            // Type 3 and any other value end here and do nothing beyond the tracked event.
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        updateActionBar();
        super.onResume();
    }

    public void updateActionBar() {
        android.app.ActionBar actionBar = this.getActionBar();
        // Only the custom view stays visible, because setDisplayOptions replaces every display
        // flag.
        actionBar.setDisplayOptions(
                android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_rec_star_divide);

        View customView = actionBar.getCustomView();

        //title
        TextView textView = (TextView) customView.findViewById(R.id.sendId);
        textView.setText(title);

        View menu = customView.findViewById(R.id.menu_people);
        menu.setVisibility(View.INVISIBLE);
        View backBtn = customView.findViewById(R.id.layout_back);

        backBtn.setOnClickListener(new RecStarInfoBackClickListener(this));
    }
}
