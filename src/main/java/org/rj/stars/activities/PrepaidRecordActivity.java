/*
 * Shows the user's recharge history as a list that is filled page by page, each new page being
 * requested with the id of the last record already held. Records build up in one list shared by
 * the load callback and RecordAdapter, which shows each record's coin amount and a relative or
 * dated time label. An empty page ends paging by turning off the pull gesture.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.PrepaidHistoryBean;
import org.rj.stars.services.PrepaidService;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 充值记录
 */
@EActivity(R.layout.listview_layout)
public class PrepaidRecordActivity extends ListActivity {

    /**
     * Grows only by appending pages; its last element supplies the paging cursor and it backs the
     * adapter.
     */
    private List<PrepaidHistoryBean> mPrepaidRecords;
    private RecordAdapter mAdapter;
    private PrepaidService mServices;

    /**
     * Calls the base setup first, then wires the empty view, refresh direction, service and
     * adapter before the first load.
     */
    @Override
    void init() {
        super.init();
        setCurrentModuleId("24");

        mEmptyView.setEmptyString(getString(R.string.no_prepaid_history));
        // Pulling from the bottom edge triggers onLoadMore, so the list only ever extends
        // downwards.
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        initActionBar();

        mPrepaidRecords = new ArrayList<>();
        mServices = StarApplication.mRestAdapter.create(PrepaidService.class);
        mAdapter = new RecordAdapter();
        mListView.setAdapter(mAdapter);

        mEmptyView.showLoading();
        onLoadMore();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.prepaid_record);
    }

    @Override
    void onRefresh() {

    }

    @Override
    void onLoadMore() {
        // A cursor of 0 asks for the first page; later calls pass the id of the last record held,
        // e.g. 57 if the list ends with record 57.
        int since_id = 0;
        if (mPrepaidRecords.size() > 0) {
            since_id = mPrepaidRecords.get(mPrepaidRecords.size() - 1).getId();
        }
        mServices.prepaidHistory(since_id, new Callback<List<PrepaidHistoryBean>>() {
            @Override
            public void success(List<PrepaidHistoryBean> beans, Response response) {
                // An empty page means the end of the history: refreshing stops and the pull
                // gesture is disabled, so no further pages are requested.
                if (beans == null || beans.size() == 0) {
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.setEnabled(false);
                    mEmptyView.showEmpty();
                    // The no-more toast appears only when records already exist, so a user with no
                    // history sees just the empty view.
                    if (mPrepaidRecords.size() > 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                    }
                } else {
                    mPrepaidRecords.addAll(beans);
                    mRefreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mEmptyView.showError();
                mRefreshLayout.setRefreshing(false);
                Utils.showToast(getApplicationContext(), R.string.load_failed);
                LogUtil.d("prepaid", "get history failed:" + error.getMessage());
            }
        });
    }

    /**
     * Adapts the shared record list to rows; the holder and record fields are scratch values
     * overwritten on each getView call.
     */
    private class RecordAdapter extends BaseAdapter {
        private ViewHolder holder;
        private PrepaidHistoryBean historyBean;

        /**
         * Labels for records older than two days use a year.month.day pattern.
         */
        private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
        private NumberFormat numberFormat = NumberFormat.getInstance();

        @Override
        public int getCount() {
            return mPrepaidRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mPrepaidRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and their holder is stored as the tag; recycled rows
            // reuse the holder and skip the view lookups.
            if (convertView == null) {
                convertView = View.inflate(PrepaidRecordActivity.this, R.layout.prepaid_history_item, null);
                holder = new ViewHolder();
                holder.prepaidCoinView = (TextView) convertView.findViewById(R.id.tv_prepaid_coin);
                holder.prepaidTimeView = (TextView) convertView.findViewById(R.id.tv_prepaid_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The coin amount is formatted with the default grouping, unlike the prices on the
            // recharge screen.
            historyBean = mPrepaidRecords.get(position);
            holder.prepaidCoinView.setText(getString(R.string.gift_value, numberFormat.format(historyBean.getStar_coin())));
            holder.prepaidTimeView.setText(getGiftTime(historyBean.getCreated()));
            return convertView;
        }

        private class ViewHolder {
            public TextView prepaidCoinView;
            public TextView prepaidTimeView;
        }

        /**
         * 获取时间的显示文字
         */
        public String getGiftTime(int giftTime) {
            // Takes a time in epoch seconds; zero or negative values get the no-time label.
            String timeText = "";
            if (giftTime <= 0) {
                timeText = getString(R.string.none_time);
            } else {//处理送礼时间
                // Both times are in seconds, so the difference is elapsed seconds.
                long now = System.currentTimeMillis() / 1000;//当前时间秒数
                long till = now - giftTime;//时间之差，秒
                // The calendar check uses milliseconds, hence the multiplication by 1000.
                if (DateUtils.isToday(Long.valueOf(giftTime) * 1000)) {//送礼时间是否是今日时间
                    // Today's times: under 60 s gives just-now, 150 s gives 2 minutes ago, 7300 s
                    // gives 2 hours ago, using integer division.
                    if (till < 60) {//小于1分钟，显示刚刚
                        timeText = getString(R.string.just_now);
                    } else if (till >= 60 && till < 60 * 60) {//大于1分钟，小于1小时，使用分钟
                        long minutes = till / 60;
                        timeText = getString(R.string.serveral_minutes_ago, minutes);
                    } else {//大于1小时，使用小时
                        long hours = till / (60 * 60);
                        timeText = getString(R.string.serveral_hours_ago, hours);
                    }
                } else {//非今日送礼,判断是否是昨天或者前天送礼
                    // Day numbers are whole days since the epoch, so a gap of 1 gives yesterday, 2
                    // gives the day before, and anything else falls back to the formatted date.
                    long lastGift = giftTime / (60 * 60 * 24);//最近送礼的天数
                    now = now / (60 * 60 * 24);//现在的天数
                    int tillGift = (int) (now - lastGift);//相差天数
                    if (tillGift == 1) {//昨天
                        timeText = getString(R.string.yesterday);
                    } else if (tillGift == 2) {
                        timeText = getString(R.string.day_before_yesterday);
                    } else {//超过两天，使用指定日期
                        Date date1 = new Date(Long.valueOf(giftTime) * 1000);
                        timeText = dateFormat.format(date1);
                    }
                }
            }
            return timeText;
        }
    }
}
