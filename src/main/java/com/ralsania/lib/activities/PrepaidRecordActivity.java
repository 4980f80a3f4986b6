/*
 * Shows the user's prepaid history in the list inherited from ListActivity. The history is fetched
 * through PrepaidService, using the id of the last loaded entry as the cursor.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;

import com.orangegangsters.github.swipyrefreshlayout.library.w;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.PrepaidHistoryBean;
import com.ralsania.lib.services.PrepaidService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "listview_layout")
public class PrepaidRecordActivity extends ListActivity {
    private PrepaidService prepaidService;
    List<PrepaidHistoryBean> histories;
    PrepaidHistoryAdapter adapter;

    @Override
    void initViews() {
        super.initViews();
        setPageTag("24");
        emptyView.setEmptyText(getString(R.string.no_prepaid_history));
        refreshLayout.a(w.BOTTOM);
        setupActionBar();

        // histories must exist before loadMore runs, because loadMore reads its size to pick the
        // cursor.
        histories = new ArrayList<PrepaidHistoryBean>();
        prepaidService = StarApplication.apiAdapter.create(PrepaidService.class);
        adapter = new PrepaidHistoryAdapter(this);
        listView.setAdapter(adapter);
        emptyView.showLoading();
        loadMore();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.prepaid_record);
    }

    @Override
    void refresh() {
    }

    @Override
    void loadMore() {
        // The cursor is 0 when nothing is loaded and otherwise the last entry's id; for example,
        // entries with ids 90, 75 and 61 send 61. PrepaidHistoryCallback receives this activity
        // for the result.
        int latestHistoryId = 0;
        if (histories.size() > 0) {
            latestHistoryId = histories.get(histories.size() - 1).getId();
        }
        prepaidService.prepaidHistory(latestHistoryId, new PrepaidHistoryCallback(this));
    }
}
