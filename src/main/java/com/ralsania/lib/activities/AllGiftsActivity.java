/*
 * Shows the user's gift records in a list. A cached copy is shown first, then pages are fetched
 * from GiftService. Paging uses gift ids: the first load sends 0 with direction 0, loadMore sends
 * the last item's id with direction 0, and refresh sends the first item's id with direction 1. The
 * gifts list backs the adapter and is stored as JSON under the "all_my_gifts" key. Tapping a gift
 * that has a post opens that post's detail screen.
 */
package com.ralsania.lib.activities;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.BlogBean;
import com.ralsania.lib.services.GiftService;
import com.ralsania.lib.services.GiftService.AllGiftHolder;
import com.ralsania.lib.ui.EmptyView;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils2;
import com.ralsania.lib.utils.UserSession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "listview_layout")
public class AllGiftsActivity extends BaseActivity implements AdapterView.OnItemClickListener, v {

    @ViewById(resName = "refresh_layout")
    SwipyRefreshLayout refreshLayout;
    @ViewById(resName = "list_view")
    ListView listView;
    @ViewById(resName = "empty_view")
    EmptyView emptyView;

    View footerView;
    GiftAdapter adapter;
    private GiftService giftService;
    /**
     * Index 0 is the refresh anchor, and the last index is the load-more anchor.
     */
    List<AllGiftHolder> gifts;

    /**
     * The anchor id of the most recent refresh or loadMore request, or 0 when the list was empty.
     */
    private int lastGiftId;
    int userId;

    @AfterViews
    void init() {
        setPageTag("14");
        userId = UserSession.from(this).getUserId();

        refreshLayout.a(w.BOTH);
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        refreshLayout.a(this);

        // A 10dp divider converted to pixels and truncated, for example 30 pixels at a density of
        // 3.0.
        listView.setDividerHeight((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics())));
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);

        footerView = View.inflate(this, R.layout.no_more_view, null);
        // The footer is added with isSelectable false and then hidden.
        listView.addFooterView(footerView, null, false);
        ScreenUtils2.hide(footerView);

        gifts = new ArrayList<AllGiftHolder>();
        // Cached gifts fill the list before the adapter is created.
        loadCachedGifts();
        adapter = new GiftAdapter(this);
        listView.setAdapter(adapter);
        giftService = StarApplication.apiAdapter.create(GiftService.class);

        emptyView.init();
        emptyView.setMessage(getString(R.string.no_gift_record));
        // The spinner is turned on by hand for the first request, which uses anchor 0 and
        // direction 0.
        refreshLayout.setRefreshing(true);
        loadGifts(0, 0);
        // reset the new gift counter
        getSharedPreferences("com.ralsania.lib.msg_" + userId, 0).edit().putInt("new_gift", 0).apply();
    }

    private void loadMore() {
        lastGiftId = 0;
        if (gifts.size() > 0) {
            // With an empty list the anchor stays 0, which is the same request as the initial
            // load.
            lastGiftId = gifts.get(gifts.size() - 1).id;
        }
        loadGifts(lastGiftId, 0);
    }

    private void refresh() {
        lastGiftId = 0;
        if (gifts.size() > 0) {
            lastGiftId = gifts.get(0).id;
        }
        loadGifts(lastGiftId, 1);
    }

    private void loadGifts(int lastGiftId, int direction) {
        LogUtils.debug("gift", "get gifts start id:" + lastGiftId);
        // The page size is 10. The direction and anchor are also given to GiftPageCallback, along
        // with this activity.
        giftService.getAllGifts(lastGiftId, 10, direction, new GiftPageCallback(this, direction, lastGiftId));
    }

    private void loadCachedGifts() {
        String data = loadCache("all_my_gifts");
        if (data != null) {
            // Gson needs the generic list type from the type token. A plain class literal would
            // lose the element type.
            Type t = new GiftListTypeToken(this).getType();
            List<AllGiftHolder> cachedGifts = new Gson().fromJson(data, t);
            // The cached list replaces the current contents; it is not merged with them.
            gifts.clear();
            gifts.addAll(cachedGifts);
        }
    }

    final void cacheGifts() {
        // Serialises the whole current list under the same key that loadCachedGifts reads.
        saveCache("all_my_gifts", new Gson().toJson(gifts));
    }

    @Override
    public void a(w direction) {
        if (direction == w.TOP) {
            refresh();
        } else {
            loadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header rows, so the header count is subtracted before
        // indexing into gifts.
        position = position - listView.getHeaderViewsCount();
        BlogBean post = gifts.get(position).post;
        if (post != null) {
            Intent intent = new Intent(this, MomentDetailActivity_.class);
            intent.putExtra("moment", post);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 with RESULT_OK shows the spinner and refreshes. Every other result goes
        // to the superclass.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            refreshLayout.setRefreshing(true);
            refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // The custom action bar is rebuilt on every resume, before the superclass call.
        setupActionBar();
        super.onResume();
    }

    public void setupActionBar(){
        ActionBar ab = getActionBar();
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so only the custom view
        // is shown.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setCustomView(R.layout.actionbar_customview_message);

        View titleView = ab.getCustomView();
        ((TextView) titleView.findViewById(R.id.sendId)).setText(R.string.gifts_notice);
        View menuView = titleView.findViewById(R.id.menu_people);
        menuView.setOnClickListener(new PeopleMenuClickListener(this));
        titleView.findViewById(R.id.layout_back).setOnClickListener(new AllGiftsBackClickListener(this));
    }
}
