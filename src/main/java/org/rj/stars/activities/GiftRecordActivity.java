/*
 * Lists the gift records the user sent or received, chosen by the REQUEST_GIFT intent extra, which
 * also picks the history name passed to GiftService.getHistory and the module id. All loaded
 * records sit in mGiftsRecords, which the adapter renders directly. onRefresh requests records
 * relative to the first record's id with flag 1 and inserts them at the front, while onLoadMore
 * uses the last record's id with flag 0 and appends them. init triggers the first onLoadMore while
 * the list is empty, so that request carries since_id 0. Tapping a row opens HomepageNewActivity_
 * for the other party of that gift.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.SentGift;
import org.rj.stars.services.GiftService;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.listview_layout)
public class GiftRecordActivity extends ListActivity implements AdapterView.OnItemClickListener {

    /**
     * These are the values of the REQUEST_GIFT extra; init treats any value other than SENT_GIFT
     * as the received mode.
     */
    public static final int SENT_GIFT = 1;
    public static final int RECEIVED_GIFT = 2;

    public static final String REQUEST_GIFT = "request_gift";

    /**
     * Shared by both loaders and the adapter; its first element is the cursor for onRefresh and
     * its last is the cursor for onLoadMore.
     */
    private List<SentGift> mGiftsRecords;
    private GiftRecordAdapter mAdapter;
    private GiftService mServices;


    private int mode;
    /**
     * History name sent as the first argument of every getHistory call, fixed in init from the
     * mode.
     */
    private String requestHistory;

    @Override
    void init() {
        super.init();
        if (getIntent() == null) {
            finish();
        } else {
            mEmptyView.setEmptyString(getString(R.string.homepage_rank_no_gift));
            // BOTH lets the swipe gesture start from the top and from the bottom of the list.
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

            // A missing extra defaults to the sent mode.
            mode = getIntent().getIntExtra(REQUEST_GIFT, SENT_GIFT);

            if (mode == SENT_GIFT) {
                requestHistory = "sent_history";
                setCurrentModuleId("23");
            } else {
                requestHistory = "receive_history";
                setCurrentModuleId("22");
            }
            // Must come after mode is set, since the title is chosen from it.
            initActionBar();

            mGiftsRecords = new ArrayList<>();
            mServices = StarApplication.mRestAdapter.create(GiftService.class);

            // The list, service and adapter all exist before onLoadMore runs, because its callback
            // adds to the list and notifies the adapter.
            mAdapter = new GiftRecordAdapter();
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            onLoadMore();
        }
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        if (mode == SENT_GIFT) {
            actionBar.setTitle(R.string.send_gift_record);
        } else {
            actionBar.setTitle(R.string.receive_gift_record);
        }

    }

    @Override
    void onRefresh() {
        // If the front record has id 50, the request is since_id 50 with flag 1; an empty list
        // sends since_id 0.
        int since_id = 0;
        if (mGiftsRecords.size() > 0) {
            since_id = mGiftsRecords.get(0).getId();
        }
        mServices.getHistory(requestHistory, since_id, 1, new Callback<List<SentGift>>() {
            @Override
            public void success(List<SentGift> sentGifts, Response response) {
                if (sentGifts != null && sentGifts.size() != 0) {
                    // Inserting at index 0 keeps the returned batch in server order ahead of the
                    // existing rows.
                    mGiftsRecords.addAll(0, sentGifts);
                    mRefreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mRefreshLayout.setRefreshing(false);
                    // This toast appears even when the list is empty, in which case the empty view
                    // is shown as well.
                    Utils.showToast(getApplicationContext(), R.string.no_newer_gift_record);
                    if (mGiftsRecords.size() == 0) {
                        mEmptyView.showEmpty();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mRefreshLayout.setRefreshing(false);
                Utils.showToast(getApplicationContext(), R.string.refresh_data_failed);

            }
        });
    }

    @Override
    void onLoadMore() {
        int since_id = 0;
        if (mGiftsRecords.size() > 0) {
            // If the last loaded record has id 31, the request is since_id 31 with flag 0.
            since_id = mGiftsRecords.get(mGiftsRecords.size() - 1).getId();
        }
        mServices.getHistory(requestHistory, since_id, 0, new Callback<List<SentGift>>() {
            @Override
            public void success(List<SentGift> sentGifts, Response response) {
                if (sentGifts != null && sentGifts.size() != 0) {
                    mGiftsRecords.addAll(sentGifts);
                    mRefreshLayout.setRefreshing(false);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mRefreshLayout.setRefreshing(false);

                    // An empty reply means there is no data at all when nothing is loaded yet, and
                    // the end of the list otherwise.
                    if (mGiftsRecords.size() == 0) {
                        mEmptyView.showEmpty();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Utils.showToast(getApplicationContext(), R.string.no_more_gift_record);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mRefreshLayout.setRefreshing(false);
                Utils.showToast(getApplicationContext(), R.string.load_failed);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of the list are ignored.
        if (mGiftsRecords.size() > position) {
            int uid;
            // In sent mode the row leads to the recipient; in received mode it leads to the
            // sender.
            if (mode == SENT_GIFT) {
                uid = mGiftsRecords.get(position).getTo_user().getId();
            } else {
                uid = mGiftsRecords.get(position).getFrom_user().getId();
            }

            Intent intent = new Intent(GiftRecordActivity.this, HomepageNewActivity_.class);
            intent.putExtra("user_id", uid);
            startActivity(intent);
        }
    }

    private class GiftRecordAdapter extends BaseAdapter {
        /**
         * These are scratch fields overwritten on every getView call; they hold nothing per row.
         */
        private ViewHolder holder;
        private SentGift sentGift;
        /**
         * Uses the default locale and time zone, and is reached only when getGiftTime's day count
         * is neither 1 nor 2.
         */
        private DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

        @Override
        public int getCount() {
            return mGiftsRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return mGiftsRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so they shift when onRefresh inserts rows at the front.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Child views are looked up once per inflated row and cached in the view's tag for
            // recycled rows.
            if (convertView == null) {
                convertView = View.inflate(GiftRecordActivity.this, R.layout.gift_record_item, null);
                holder = new ViewHolder();
                holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.giftThumbView = (ImageView) convertView.findViewById(R.id.iv_gift_image);
                holder.giftValueView = (TextView) convertView.findViewById(R.id.tv_gift_value);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_gift_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            sentGift = mGiftsRecords.get(position);

            // Sent rows show the gift price passed through subZero; received rows show its
            // popularity.
            if (mode == SENT_GIFT) {
                holder.avatarView.setUserBean(sentGift.getTo_user());
                holder.nameView.setText(sentGift.getTo_user().getNickname());
                holder.giftValueView.setText(getString(R.string.gift_value, subZero("" + sentGift.getGift().getPrice())));
            } else {
                holder.avatarView.setUserBean(sentGift.getFrom_user());
                holder.nameView.setText(sentGift.getFrom_user().getNickname());
                holder.giftValueView.setText(getString(R.string.gift_popularity, sentGift.getGift().getPopularity()));
            }
            StarApplication.mImageLoader.displayImage(
                    sentGift.getGift().getImage_url(),
                    holder.giftThumbView,
                    StarApplication.giftDisplayOptions);

            holder.timeView.setText(getGiftTime(sentGift.getCreated()));

            return convertView;
        }

        // Drops trailing zeros of a decimal number, keeping at least one digit after the point
        private String subZero(String s) {
            // For example, "12.50" becomes "12.5", and "12.00" becomes "12." and then "12.0".
            // "100" has no point and is returned unchanged. The indexOf check also leaves a string
            // whose point is its first character untouched.
            return s.indexOf(".") > 0 ? s.replaceAll("0+?$", "").replaceAll("[.]$", ".0") : s;
        }

        /**
         * Turns a creation time in epoch seconds into a relative label; zero or negative times
         * give the none_time string.
         */
        public String getGiftTime(int sec) {
            String string;
            if (sec <= 0) {
                string = getString(R.string.none_time);
            } else {
                int now = (int) (System.currentTimeMillis() / 1000);
                int interval = now - sec;
                if (DateUtils.isToday((long) sec * 1000)) {
                    // For today's times, an interval of 150 seconds gives 2 minutes and 7300 gives
                    // 2 hours. A time slightly in the future has a negative interval and counts as
                    // just now.
                    if (interval < 60) {
                        string = getString(R.string.just_now);
                    } else if (interval >= 60 && interval < 3600) {
                        int minute = interval / 60;
                        string = getString(R.string.serveral_minutes_ago, minute);
                    } else {
                        int hour = interval / 3600;
                        string = getString(R.string.serveral_hours_ago, hour);
                    }
                } else {
                    //获取当前时间和所输入时间的天数
                    int lt = sec / (24 * 60 * 60);
                    // Day numbers are whole 86400-second periods since the epoch, so they roll
                    // over at UTC midnight, while isToday above uses the local calendar.
                    int ct = now / (24 * 60 * 60);
                    int days = ct - lt;
                    if (days == 1) {
                        string = getString(R.string.yesterday);
                    } else if (days == 2) {
                        string = getString(R.string.day_before_yesterday);
                    } else {
                        // Widened to long before multiplying, because seconds times 1000 exceeds
                        // the int range for present-day timestamps.
                        long mill = (long) sec * 1000;
                        string = dateFormat.format(new Date(mill));
                    }
                }
            }
            return string;
        }

        /**
         * Holds a row's child views so recycled rows skip repeated findViewById calls.
         */
        private class ViewHolder {
            public UserAvatarView avatarView;
            public TextView nameView;
            public ImageView giftThumbView;
            public TextView giftValueView;
            public TextView timeView;
        }

    }
}
