/*
 * Shows a paged ranking of users by gifts sent or received. The ranking can be switched between a
 * seven-day and an all-time period and filtered by city. init wires the period spinner, the
 * pull-to-refresh layout and the list, then loads the first page. refreshData replaces the list
 * starting from offset 0, while loadMoreData appends using the last user's id as the cursor. Both
 * write into mData, which RankingAdapter reads directly, so each change is followed by
 * notifyDataSetChanged. The city lives in a static field shared by all instances, and the
 * all-country label is mapped to a null city before every request.
 */
package org.rj.stars.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.beans.RankingBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.FamousService;
import org.rj.stars.services.FamousService.FamousHolder;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_famous_ranking)
public class FamousRankFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Period codes sent as the request's time argument; SEVEN_DAYS and LOCAL_TYRANT share the
     * value 1 but are compared against different fields (requestTime versus type).
     */
    public static final int ALL_DAYS = 0;
    public static final int SEVEN_DAYS = 1;
    public static final int LOCAL_TYRANT = 1;
    public static final String TYPE = "type";
    public static final int SUPER_STAR = 2;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    @ViewById(R.id.list_view)
    ListView listview;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.tv_rank_summary)
    TextView tvSummary;
    @ViewById(R.id.tv_rank_mine_summary)
    TextView tvMineSummary;
    @ViewById(R.id.tv_rank_mine)
    TextView tvRank;
    @ViewById(R.id.sp_famous_rank_time)
    Spinner spinner;
    private List<RankingBean> mData;
    private RankingAdapter rankAdapter;
    private View noMoreView;
    /**
     * Ranking kind read from the arguments: LOCAL_TYRANT ranks by gifts given, and any other value
     * ranks by gifts received.
     */
    private int type;
    /**
     * Stays true until the spinner's first selection of position 0, so that first selection
     * records no analytics click.
     */
    private boolean isFirst = true;
    private String rankType;
    /**
     * Current period, SEVEN_DAYS or ALL_DAYS; it is sent with every request and also decides which
     * badges the adapter draws.
     */
    private int requestTime;
    /**
     * Static, so one city value is shared by every instance of this fragment.
     */
    private static String selectedCity;
    private FamousService service;
    /**
     * Localized all-country label, compared against the city before each request; set on attach.
     */
    private static String allCountry;
    /**
     * Last value given to setUserVisibleHint; the error and no-more toasts are shown only while it
     * is true.
     */
    private boolean isVisible;

    /**
     * Builds the generated subclass with the ranking type in the arguments; init reads it back
     * with 1 as the default.
     */
    public static FamousRankFragment newInstance(int type) {
        FamousRankFragment fragment = new FamousRankFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        allCountry = mActivity.getString(R.string.all_country);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void init() {
        // Without a type argument this yields 1, which equals LOCAL_TYRANT.
        type = getArguments().getInt(TYPE, 1);

        // rankType is the string sent to the service, and it also picks the analytics codes in the
        // spinner listener.
        if (type == LOCAL_TYRANT) {
            rankType = "give";
        } else {
            rankType = "receive";
        }

        // Starts at SEVEN_DAYS, matching spinner position 0, so selecting position 0 causes no
        // extra request.
        requestTime = 1;

        String[] times = mActivity.getResources().getStringArray(R.array.famous_rank_options);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.rank_spinner_item, times);
        spinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.rank_spinner_item);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int newType;
                // Spinner positions map to periods: 0 to SEVEN_DAYS, 1 to ALL_DAYS, and any other
                // position falls back to SEVEN_DAYS.
                switch (position) {
                    // 七日榜
                    case 0: {
                        if (!isFirst && rankType.equals("give")) {
                            AnalyticsAgent.singleClick("2.1.1");
                        } else if (!isFirst && rankType.equals("receive")) {
                            AnalyticsAgent.singleClick("2.2.1");
                        }
                        newType = SEVEN_DAYS;
                        isFirst = false;
                        break;
                    }
                    // 总榜
                    case 1:
                        if (rankType.equals("give")) {
                            AnalyticsAgent.singleClick("2.1.1");
                        } else if (rankType.equals("receive")) {
                            AnalyticsAgent.singleClick("2.2.1");
                        }
                        newType = ALL_DAYS;
                        break;
                    default:
                        newType = SEVEN_DAYS;
                        break;
                }
                // Requests only when the period actually changes; e.g. choosing position 1 while
                // requestTime is 1 sets it to 0 and reloads, while reselecting the same entry does
                // nothing.
                if (newType != requestTime) {
                    requestTime = newType;
                    refreshData(selectedCity, null);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinner.setSelection(0);


        if (type == LOCAL_TYRANT) {
            tvMineSummary.setText(R.string.famous_mine_local_tyrant);
            tvSummary.setText(R.string.famous_local_tyrant);
        } else {
            tvMineSummary.setText(R.string.famous_mine_super_star);
            tvSummary.setText(R.string.famous_super_star);
        }
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        // Pull-down calls onRefresh with TOP, which reloads the first page.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setOnRefreshListener(this);

        emptyView.setEmptyString(mActivity.getString(R.string.famous_empty));
        listview.setEmptyView(emptyView);
        listview.setOnItemClickListener(this);
        // The footer is added as non-selectable and sits at index mData.size(), which onItemClick
        // filters out.
        noMoreView = View.inflate(mActivity, R.layout.no_more_view, null);
        listview.addFooterView(noMoreView, null, false);
        mData = new ArrayList<>();

        rankAdapter = new RankingAdapter();
        listview.setAdapter(rankAdapter);
        // service must exist before the refreshData call below, which uses it.
        service = StarApplication.mRestAdapter.create(FamousService.class);
        refreshData(selectedCity, null);
    }

    // 设置当前页面的城市
    public void setCity(String city) {
        // Only stores the city; the list is not reloaded until the next refresh.
        selectedCity = city;
    }

    // 切换城市并刷新
    public void switchCity(String city, onCitySwitchedListener listener) {
        selectedCity = city;
        // The listener is told only after a successful response; on failure it is not called.
        refreshData(city, listener);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // TOP reloads from the first page; any other direction appends the next page.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            refreshData(selectedCity, null);
        } else {
            loadMoreData();
        }
    }


    public void refreshData(final String queryCity, final onCitySwitchedListener listener) {
        String city = queryCity;
        // The all-country label means no city filter, so null is sent; a null city makes equals
        // return false and is passed on unchanged.
        if (allCountry.equals(city)) {
            city = null;
        }
        emptyView.showLoading();
        refreshLayout.setRefreshing(true);
        // Offset 0 asks for the first page.
        service.getFamous(rankType, 0, requestTime, city, new Callback<FamousHolder>() {
            @Override
            public void success(FamousHolder famousHolder, Response response) {
                if (famousHolder != null) {
                    // Replaces rather than appends, so a refresh after paging drops the extra
                    // pages.
                    mData.clear();
                    mData.addAll(famousHolder.getUsers());
                    if (mData.size() == 0) {
                        emptyView.showEmpty();
                        // An empty result leaves nothing to page from, so only pull-down stays
                        // enabled.
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    }
                    rankAdapter.notifyDataSetChanged();
                    // A rank of 0 or less means the current user is not on this ranking; e.g. 5
                    // shows the formatted rank text, while 0 shows the not-in-ranking text.
                    if (famousHolder.getRank() > 0) {
                        tvRank.setText(mActivity.getString(R.string.famous_rank_info, famousHolder.getRank()));
                    } else {
                        tvRank.setText(R.string.not_in_ranking);
                    }

                }
                refreshLayout.setRefreshing(false);
                // The city is recorded again only once data for it has arrived.
                selectedCity = queryCity;
                if (listener != null) {
                    listener.onCitySwitched();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                refreshLayout.setRefreshing(false);
                emptyView.showError();
                if(isVisible){
                    Utils.showToast(mActivity, R.string.get_data_error);
                }
            }
        });
    }

    public void loadMoreData() {
        String queryCity = selectedCity;
        if (allCountry.equals(selectedCity)) {
            queryCity = null;
        }
        // since_id is the last listed user's id, or 0 when the list is empty, which requests the
        // first page again just as refreshData does.
        int since_id = 0;
        if (mData.size() > 0) {
            since_id = mData.get(mData.size() - 1).getUser().getId();
        }
        refreshLayout.setRefreshing(true);
        service.getFamous(rankType, since_id, requestTime, queryCity, new Callback<FamousHolder>() {
            @Override
            public void success(FamousHolder famousHolder, Response response) {
                refreshLayout.setRefreshing(false);
                if (famousHolder != null) {
                    // An empty page means the end was reached: nothing is added and pulling is
                    // reset to top only.
                    if (famousHolder.getUsers().size() == 0) {
                        if(isVisible){
                            Utils.showToast(mActivity, R.string.no_more);
                        }
                        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                    } else {
                        // New users are appended after the existing ones, so earlier rows keep
                        // their positions and badges.
                        mData.addAll(famousHolder.getUsers());
                        rankAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                refreshLayout.setRefreshing(false);
                if(isVisible){
                    Utils.showToast(mActivity, R.string.get_data_error);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or beyond mData.size() belong to the footer and open nothing.
        if (position < mData.size()) {
            if (type == LOCAL_TYRANT) {
                AnalyticsAgent.singleClick("2.1.2");
            } else if (type == SUPER_STAR) {
                AnalyticsAgent.singleClick("2.2.2");
            }
            Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
            // The profile screen receives the clicked user's id under the user_id key.
            intent.putExtra("user_id", mData.get(position).getUser().getId());
            startActivity(intent);
        }
    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        if (type == LOCAL_TYRANT) {
            AnalyticsAgent.tabClick("2.1");
        } else if (type == SUPER_STAR) {
            AnalyticsAgent.tabClick("2.2");
        }
    }

    /**
     * Reads mData, type and requestTime from the enclosing fragment on every getView, so a changed
     * requestTime shows in the badges after notifyDataSetChanged.
     */
    private class RankingAdapter extends BaseAdapter {

        private int mAllDaysPR;
        private int mLocalTyrantPB;
        private int mSuperPT;

        private RankingAdapter() {
            // Badge paddings are converted once from dp to pixels; e.g. 5 dp at density 2.0
            // becomes 10 px.
            DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
            mAllDaysPR = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, dm);
            mLocalTyrantPB = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, dm);
            mSuperPT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, dm);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A recycled view without a holder tag is treated like a missing view and inflated
            // anew.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mActivity, R.layout.local_tyrant_rank_item, null);
                holder = new ViewHolder();
                holder.rankIcon = (TextView) convertView.findViewById(R.id.iv_rank_icon);
                holder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tvGiftsCount = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.position = position;

            // The badge background depends on type, period and row: the first three rows get their
            // own drawables and every later row shares one, and the all-time period uses the same
            // set for both types.
            if (type == LOCAL_TYRANT) {
                if (requestTime == SEVEN_DAYS) {
                    if (position == 0) {
                        holder.rankIcon.setBackgroundResource(R.drawable.local_tyrant_7days_1);
                    } else if (position == 1) {
                        holder.rankIcon.setBackgroundResource(R.drawable.local_tyrant_7days_2);
                    } else if (position == 2) {
                        holder.rankIcon.setBackgroundResource(R.drawable.local_tyrant_7days_3);
                    } else {
                        holder.rankIcon.setBackgroundResource(R.drawable.local_tyrant_7days_others);
                    }
                } else {
                    if (position == 0) {
                        holder.rankIcon.setBackgroundResource(R.drawable.famous_rank_top_1);
                    } else if (position == 1) {
                        holder.rankIcon.setBackgroundResource(R.drawable.famous_rank_top_2);
                    } else if (position == 2) {
                        holder.rankIcon.setBackgroundResource(R.drawable.famous_rank_top_3);
                    } else {
                        holder.rankIcon.setBackgroundResource(R.drawable.famous_rank_top_others);
                    }
                }
            } else {
                if (requestTime == SEVEN_DAYS) {
                    if (position == 0) {
                        holder.rankIcon.setBackgroundResource(R.drawable.super_star_7days_1);
                    } else if (position == 1) {
                        holder.rankIcon.setBackgroundResource(R.drawable.super_star_7days_2);
                    } else if (position == 2) {
                        holder.rankIcon.setBackgroundResource(R.drawable.super_star_7days_3);
                    } else {
                        holder.rankIcon.setBackgroundResource(R.drawable.super_star_7days_others);
                    }
                } else {
                    if (position == 0) {
                        holder.rankIcon.setBackgroundResource(R.drawable.famous_rank_top_1);
                    } else if (position == 1) {
                        holder.rankIcon.setBackgroundResource(R.drawable.famous_rank_top_2);
                    } else if (position == 2) {
                        holder.rankIcon.setBackgroundResource(R.drawable.famous_rank_top_3);
                    } else {
                        holder.rankIcon.setBackgroundResource(R.drawable.famous_rank_top_others);
                    }
                }
            }

            // Badge text placement follows a similar choice: all-time centers it with right
            // padding, seven-day givers pin it to the bottom with bottom padding, and seven-day
            // receivers center it with top padding.
            if (requestTime == ALL_DAYS) {
                holder.rankIcon.setGravity(Gravity.CENTER);
                holder.rankIcon.setPadding(0, 0, mAllDaysPR, 0);
            } else if (type == LOCAL_TYRANT) {
                holder.rankIcon.setGravity(Gravity.BOTTOM |
                        Gravity.CENTER_HORIZONTAL);
                holder.rankIcon.setPadding(0, 0, 0, mLocalTyrantPB);
            } else {
                holder.rankIcon.setGravity(Gravity.CENTER);
                holder.rankIcon.setPadding(0, mSuperPT, 0, 0);
            }
            // Rows are zero-based, so row 0 shows 1.
            holder.rankIcon.setText(position + 1 + "");
            UserBean user = mData.get(position).getUser();
            holder.ivAvatar.setUserBean(user);
            holder.tvName.setText(user.getNickname());
            // The gift count label reads as sent for givers and as received for others, filled by
            // String.format with the bean's gift count.
            if (type == LOCAL_TYRANT) {
                holder.tvGiftsCount.setText(String.format(mActivity.getString(R.string.send_gif_count), mData.get(position).getGifts()));
            } else {
                holder.tvGiftsCount.setText(String.format(mActivity.getString(R.string.receive_gif_count), mData.get(position).getGifts()));
            }
            return convertView;
        }

        private class ViewHolder {
            TextView rankIcon;
            UserAvatarView ivAvatar;
            TextView tvName;
            TextView tvGiftsCount;
            public int position;
        }
    }

    /**
     * Callback for switchCity, invoked after the new city's data has loaded successfully.
     */
    public interface onCitySwitchedListener {
        void onCitySwitched();
    }
}
