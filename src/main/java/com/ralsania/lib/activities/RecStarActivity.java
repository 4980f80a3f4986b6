/*
 * Lists recommended entries of type RecStarBean, first seeded from a Gson-serialized cache under
 * the key rec_star and then fetched page by page from RecStarService. initViews fills records from
 * the cache before it creates the adapter and requests page 0. Method a reloads page 0 for w.TOP
 * and otherwise requests the page offset equal to the number of records held. The load callback
 * gets the activity twice plus the requested page. onResume rebuilds a custom action bar with a
 * fixed title and a back button.
 */
package com.ralsania.lib.activities;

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
import com.ralsania.lib.services.RecStarService;
import com.ralsania.lib.services.RecStarService.RecStarBean;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.BadgeUtils;
import com.ralsania.lib.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "activity_my_rec_star")
public class RecStarActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, v {

    @ViewById(resName = "list_view")
    ListView listView;

    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;

    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    List<RecStarBean> records;
    RecStarAdapter adapter;
    private RecStarService service;
    int deviceType;

    @AfterViews
    public void initViews() {
        this.setPageTag("40");
        // records must be created before restoreCache, which appends the cached list to it.
        records = new ArrayList<RecStarBean>();
        restoreCache();
        adapter = new RecStarAdapter(this);

        refreshLayout.a(w.BOTH);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        refreshLayout.a(this);
        listView.setAdapter(adapter);

        emptyView.setEmptyText("没聚星推荐");
        listView.setEmptyView(emptyView);
        listView.setOnScrollListener(new PauseOnScrollListener(StarApplication.imageLoader, false, true));
        listView.setOnItemClickListener(this);
        service = StarApplication.newApiAdapter.create(RecStarService.class);
        deviceType = ScreenUtils.getScreenType(getApplicationContext());
        loadPage(0);
        BadgeUtils.clearBadge(this, "new_announce");
    }

    private void loadPage(int page) {
        service.more(page, new RecStarLoadCallback(this, this, page));
    }

    private void saveRecords(List<RecStarBean> records) {
        // Null or empty lists are not written, so an empty result leaves the previous cache in
        // place.
        if (records == null || records.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        saveCache("rec_star", gson.toJson(records));
    }

    private void restoreCache() {
        String value = loadCache("rec_star");
        // A missing cache entry, returned as null, leaves records empty. Otherwise the JSON is
        // parsed using the element type supplied by RecStarListTypeToken.
        if (value != null) {
            Gson gson = new Gson();
            List<RecStarBean> list = gson.fromJson(value, new RecStarListTypeToken(this).getType());
            records.addAll(list);
        }
    }

    @Override
    public void a(w direction) {
        // w.TOP restarts from page 0. Any other value uses the record count as the page; with 20
        // records held it requests page 20, and with none it requests 0.
        if (direction == w.TOP) {
            loadPage(0);
        } else {
            // loading more continues from the number of records already shown
            int page = records.size() > 0 ? records.size() : 0;
            loadPage(page);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResume() {
        // This runs on every resume, so the custom view is inflated anew each time the activity
        // returns to the foreground.
        updateActionBar();
        super.onResume();
    }

    public void updateActionBar() {
        android.app.ActionBar actionBar = this.getActionBar();
        // setDisplayOptions replaces all display flags, leaving only the custom view shown, so the
        // default title and home icon are hidden.
        actionBar.setDisplayOptions(
                android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_message);

        View customView = actionBar.getCustomView();

        //title
        TextView textView = (TextView) customView.findViewById(R.id.sendId);
        textView.setText("聚星推荐");

        View menu = customView.findViewById(R.id.menu_people);
        // INVISIBLE keeps the menu's space in the layout, unlike GONE.
        menu.setVisibility(View.INVISIBLE);
        View backBtn = customView.findViewById(R.id.layout_back);

        backBtn.setOnClickListener(new RecStarBackClickListener(this));
    }
}
