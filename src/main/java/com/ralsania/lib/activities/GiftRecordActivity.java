/*
 * Lists the gift history of sent or received gifts, chosen by the request_gift extra, inside a
 * swipe layout that refreshes from both ends. initViews picks the history type, title and page
 * tag, creates the service and adapter, and starts the first load through onRefreshBottom. Each
 * refresh passes the id of the first or last loaded record as the start value. Tapping a row opens
 * the homepage of the other user in that gift.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.SentGift;
import com.ralsania.lib.services.GiftService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;

@EActivity(resName = "listview_layout")
public class GiftRecordActivity extends ListActivity implements AdapterView.OnItemClickListener {
    List<SentGift> records;
    GiftRecordAdapter adapter;
    private GiftService giftService;
    int requestType;
    private String historyType;

    @Override
    void initViews() {
        super.initViews();
        // Without an intent the activity finishes before any view setup or request.
        if (getIntent() == null) {
            finish();
            return;
        }

        emptyView.setEmptyText(getString(R.string.homepage_rank_no_gift));
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        // 1 = sent gifts, anything else = received gifts
        requestType = getIntent().getIntExtra("request_gift", 1);
        if (requestType == 1) {
            historyType = "sent_history";
            setPageTag("23");
        } else {
            historyType = "receive_history";
            setPageTag("22");
        }
        updateTitle();

        records = new ArrayList<SentGift>();
        giftService = StarApplication.apiAdapter.create(GiftService.class);
        adapter = new GiftRecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // records is still empty at this point, so this first request goes out with start 0.
        onRefreshBottom();
    }

    private void updateTitle() {
        final ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        if (requestType == 1) {
            actionBar.setTitle(R.string.send_gift_record);
        } else {
            actionBar.setTitle(R.string.receive_gift_record);
        }
    }

    @Override
    void onRefreshTop() {
        // With an empty list the start is 0, otherwise the first record's id. For example, ids
        // [50, …, 31] give 50 here and 31 in onRefreshBottom, with 1 and 0 passed as the third
        // argument respectively.
        int start = records.size() > 0 ? records.get(0).getId() : 0;
        giftService.getHistory(historyType, start, 1, new OlderRecordsCallback(this));
    }

    @Override
    void onRefreshBottom() {
        int start = records.size() > 0 ? records.get(records.size() - 1).getId() : 0;
        giftService.getHistory(historyType, start, 0, new NewerRecordsCallback(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Skips positions beyond the loaded records; this list has no header view, so position
        // indexes records directly.
        if (records.size() > position) {
            int userId;
            // For sent history the target is the recipient, otherwise the sender.
            if (requestType == 1) {
                userId = records.get(position).getTo_user().getId();
            } else {
                userId = records.get(position).getFrom_user().getId();
            }
            Intent intent = new Intent(this, HomepageNewActivity_.class);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        }
    }
}
