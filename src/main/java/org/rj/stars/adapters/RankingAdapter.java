/*
 * Backs a gift-ranking list whose first row is a tab strip that switches between a received mode
 * and a sent mode, both kept in mType. In received mode the rows after the header are ranked
 * RankingBean entries loaded page by page through refreshData and moreData, which the
 * pull-to-refresh layout drives through UpdateData. In sent mode a single summary row is built
 * from the SentGiftHolder fetched once at construction. mData is shared by every path, and a
 * trailing RankingBean with no user marks that no further pages exist. The constructor starts both
 * network loads, and each finished request calls notifyDataSetChanged.
 */
package org.rj.stars.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.beans.DayPopularityBean;
import org.rj.stars.beans.GiftAmountBean;
import org.rj.stars.beans.RankHolder;
import org.rj.stars.beans.RankingBean;
import org.rj.stars.beans.SentGiftHolder;
import org.rj.stars.beans.UserBean;
import org.rj.stars.interfaces.UpdateData;
import org.rj.stars.services.HomePageService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.FlowLayout;
import org.rj.stars.ui.PagerSlidingTabStrip;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as its own click listener for ranking rows, and ViewHolder.position maps a clicked row
 * back to mData.
 */
public class RankingAdapter extends BaseAdapter implements UpdateData, View.OnClickListener {

    private Context mContext;
    /**
     * Received-mode entries, with index i shown at list row i + 1 because row 0 is the header; a
     * last entry whose getUser() is null is the end-of-list marker added by moreData.
     */
    private List<RankingBean> mData;
    private UserBean mUser;
    /**
     * Holds TYPE_RECEIVE or TYPE_SENT, which the tab listener assigns straight from the tab index,
     * so tab 0 must be received and tab 1 sent.
     */
    private int mType;
    public static final int TYPE_RECEIVE = 0;
    public static final int TYPE_SENT = 1;
    private HomePageService mService;
    /**
     * Header row, inflated once and returned for row 0 in both modes.
     */
    private View mOptionView;
    /**
     * Cached sent-mode view, left null until the sent data has arrived and the view has been
     * filled.
     */
    private View mSentView;
    private EmptyView mEmptyView;
    private SwipyRefreshLayout mRefreshLayout;
    private SimpleDateFormat mSimpleDateFormat;
    private ListView mListView;

    public RankingAdapter(Context context, UserBean user, SwipyRefreshLayout refreshLayout) {
        this.mContext = context;
        this.mUser = user;
        this.mType = TYPE_RECEIVE;
        this.mRefreshLayout = refreshLayout;
        // The refresh layout must contain a ListView with this id, and the cast fails if it does
        // not.
        this.mListView = (ListView) refreshLayout.findViewById(R.id.list_homepage);
        this.mService = StarApplication.mRestAdapter.create(HomePageService.class);
        mData = new ArrayList<>();
        // Month-and-day pattern used only for the per-day popularity rows in the sent view.
        mSimpleDateFormat = new SimpleDateFormat("MM月dd日");
        // The header has to exist before the first getView, because row 0 always returns it.
        mOptionView = getOptionView();
        // Passing null means no refresh callback is reported; the first page of received ranking
        // is simply loaded.
        refreshData(null);
        getSentGift();
    }

    public static final int LOAD_COUNT = 10;

    @Override
    public int getCount() {
        //发出来的时候加个 OptionView 一个 EmptyView
        return mType == TYPE_SENT || mData.size() <= 0 ? 2 : mData.size() + 1;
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
        // The special rows are checked in order: header, then the sent summary, then the empty
        // placeholder. Only after these does the code read mData.
        if (position == 0) {
            return mOptionView;
        } else if (mType == TYPE_SENT && position == 1) {
            // Until getSentGift succeeds, mSentGiftHolder is null and getSentView returns an
            // unfilled layout.
            return getSentView(mSentGiftHolder);
        } else if (mData.size() == 0 && position == 1) { //EmptyView
            if (mEmptyView == null) {
                mEmptyView = new EmptyView(mContext);
            }
            mEmptyView.showEmpty();
            mEmptyView.setEmptyString(mContext.getString(R.string.homepage_rank_no_gift));
            return mEmptyView;
        }

        // The end marker is inflated fresh each time and has no tag, so a recycled marker fails
        // the tag check below and is never reused as a ranking row.
        if (mData.get(position - 1).getUser() == null) {
            return View.inflate(mContext, R.layout.no_more_view, null);
        }

        ViewHolder holder = null;
        // Recycled views with no tag, such as the empty view or the end marker, are thrown away
        // and replaced by a new item layout.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(mContext, R.layout.homepage_rank_item, null);
            holder = new ViewHolder();
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_rank_icon);
            holder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvGiftsCount = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
            // The listener is set only when the view is created, and the current row is read later
            // from the tag's position.
            convertView.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Stored on every bind because recycled views move between rows, and onClick subtracts 1
        // to get the mData index.
        holder.position = position;

        // Rows 1 to 3 are the first three entries and get medal icons. Later rows hide the icon
        // but keep its space, which keeps the columns aligned.
        if (position == 1) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.rank_top_1);
        } else if (position == 2) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.rank_top_2);
        } else if (position == 3) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.rank_top_3);
        } else {
            holder.rankIcon.setVisibility(View.INVISIBLE);
        }

        UserBean user = mData.get(position - 1).getUser();
        holder.ivAvatar.setUserBean(user);
        holder.tvName.setText(user.getNickname());
        // The gift count is placed into the receive_gif_count format string.
        holder.tvGiftsCount.setText(String.format(mContext.getResources().getString(R.string.receive_gif_count), mData.get(position - 1).getGifts()));
        return convertView;
    }

    private View getOptionView() {
        View optionView = View.inflate(mContext, R.layout.homepage_rank_option, null);
        PagerSlidingTabStrip psts = (PagerSlidingTabStrip)optionView.findViewById(R.id.psts);
        psts.setTitles(new String[]{mContext.getString(R.string.homepage_receive_gift), mContext.getString(R.string.homepage_sent_gift)});
        final TextView tvSummary = (TextView)optionView.findViewById(R.id.tv_homepage_rank_summary);
        // The listener ignores a reselected tab. On a real switch it updates the summary text and
        // enables pull-to-refresh only in received mode, then rebuilds the list for the new row
        // count.
        psts.setTabSelectedListener(new PagerSlidingTabStrip.TabSelectedListener(){
            @Override
            public void onTabSelected(int tabIndex) {
                if(mType != tabIndex){
                    mType = tabIndex;
                    if(tabIndex == TYPE_RECEIVE){
                        tvSummary.setText(R.string.homepage_rank_receive_summary);
                        mRefreshLayout.setEnabled(true);
                        AnalyticsAgent.tabClick("6.3.1");
                    } else if(tabIndex == TYPE_SENT){
                        tvSummary.setText(R.string.homepage_rank_sent_summary);
                        mRefreshLayout.setEnabled(false);
                        AnalyticsAgent.tabClick("6.3.2");
                    }
                    notifyDataSetChanged();
                }
            }
        });
        return optionView;
    }

    private SentGiftHolder mSentGiftHolder;

    /**
     * When sentGiftHolder is null, a throwaway layout is returned and mSentView is reset to null,
     * so the next call after the data arrives builds and caches the real view. Once cached, later
     * data is not applied again.
     */
    public View getSentView(SentGiftHolder sentGiftHolder){
        if(mSentView == null) {
            mSentView = View.inflate(mContext, R.layout.homepage_sent_gift, null);
            if(sentGiftHolder == null){
                View emptySentView = mSentView;
                mSentView = null;
                return emptySentView;
            }

            FlowLayout flAllGift = (FlowLayout)mSentView.findViewById(R.id.fl_all_gift);
            // Splits the screen width, less 4 px, into three equal cells; a width of 1080 gives
            // 358 px per gift cell.
            int itemSize = (ViewUtils.getScreenWidth(mContext) - 4) / 3;
            List<GiftAmountBean> allGiftBeans =  sentGiftHolder.getGifts();
            for (GiftAmountBean bean : allGiftBeans) {
                flAllGift.addView(makeGiftAmountView(bean, itemSize));
            }

            TextView tvTotalView = (TextView)mSentView.findViewById(R.id.tv_total_popularity);
            tvTotalView.setText("" + sentGiftHolder.getTotalPopularity());

            FlowLayout flDaysGift = (FlowLayout)mSentView.findViewById(R.id.fl_days_gift);
            List<DayPopularityBean> dayPopularityBeans = sentGiftHolder.getDays();
            // With no per-day entries, a single full-width white message row is shown in place of
            // the day list.
            if(dayPopularityBeans.size() == 0){
                View em = View.inflate(mContext, R.layout.no_more_view, null);
                em.setBackgroundColor(Color.WHITE);
                em.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT));
                ((TextView)em.findViewById(R.id.tv_content)).setText(R.string.homepage_not_sent_gift_in_7_days);
                flDaysGift.addView(em);
            } else {
                for (DayPopularityBean bean : dayPopularityBeans) {
                    flDaysGift.addView(makeDaysGiftView(bean));
                }
            }
        }
        return mSentView;
    }

    /**
     * Builds one gift cell whose width is fixed to itemSize, so three cells fit on each FlowLayout
     * line. The image loads through the app-wide loader using gift display options.
     */
    private View makeGiftAmountView(GiftAmountBean bean, int itemSize){
        View view = View.inflate(mContext, R.layout.homepage_all_sent_gift_item, null);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(itemSize, FlowLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        ImageView imageView = (ImageView)view.findViewById(R.id.iv_gift_thumb);
        StarApplication.mImageLoader.displayImage(bean.getImage_url(), imageView, StarApplication.giftDisplayOptions);

        TextView nameView = (TextView)view.findViewById(R.id.tv_gift_name);
        nameView.setText(bean.getName());

        TextView amountView = (TextView)view.findViewById(R.id.tv_gift_amount);
        amountView.setText("" + bean.getAmount());

        return view;
    }

    /**
     * Builds one full-width row per day. Because it is full width, each day sits on its own
     * FlowLayout line.
     */
    private View makeDaysGiftView(DayPopularityBean bean){
        View view = View.inflate(mContext, R.layout.homepage_day_popularity_item, null);

        TextView tvPopularity = (TextView)view.findViewById(R.id.tv_sent_popularity);
        tvPopularity.setText("" + bean.getPopularity());

        TextView tvTime = (TextView)view.findViewById(R.id.tv_sent_time);
        // getDay() is in seconds and is multiplied by 1000L as a long, which avoids int overflow
        // when converting to milliseconds for Date.
        tvTime.setText(mSimpleDateFormat.format(new Date(bean.getDay() * 1000L)));

        view.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT));

        return view;
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("rank", "gift item onclick");
        ViewHolder holder = (ViewHolder) v.getTag();
        if (holder != null) {
            // Undoes the header offset. The bounds check ignores clicks whose stored row no longer
            // matches the current data, such as after a refresh shrank the list.
            int pos = holder.position - 1;
            if (pos < 0 || pos >= mData.size())
                return;

            int uid = mData.get(pos).getUser().getId();

            Intent intent = new Intent(mContext, HomepageNewActivity_.class);
            intent.putExtra("user_id", uid);
            mContext.startActivity(intent);
        }
    }

    /**
     * Loads the sent-gift summary once. If it fails nothing changes, and sent mode keeps showing
     * the unfilled layout.
     */
    private void getSentGift(){
        mService.getGiveGifts(mUser.getId(), new retrofit.Callback<SentGiftHolder>() {
            @Override
            public void success(SentGiftHolder sentGiftHolder, Response response) {
                mSentGiftHolder = sentGiftHolder;
                notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    private class ViewHolder {
        ImageView rankIcon;
        UserAvatarView ivAvatar;
        TextView tvName;
        TextView tvGiftsCount;
        public int position;
    }

    /**
     * Reloads the first ranking page only in received mode; in sent mode nothing happens.
     */
    public void updateGiftList() {
        if (mType == TYPE_RECEIVE)
            refreshData(null);
    }

    @Override
    public void refreshData(final Callback cb) {
        if(mType == TYPE_RECEIVE) {
            // Turning bottom pulls back on undoes the TOP-only direction that moreData sets once
            // the end is reached.
            mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            // 下拉刷新
            mService.getReceivedGifts(mUser.getId(), 0, LOAD_COUNT, new retrofit.Callback<RankHolder>() {
                @Override
                public void success(RankHolder rankingHolder, Response response) {
                    // An empty or null first page keeps the current entries rather than clearing
                    // them. Otherwise the whole list, including any end marker, is replaced.
                    if (rankingHolder != null && rankingHolder.getUsers().size() > 0) {
                        mData.clear();
                        mData.addAll(rankingHolder.getUsers());
                        notifyDataSetChanged();
                    }

                    if (cb != null) {
                        // The callback gets success whether or not any entries came back, and
                        // failure also shows a toast.
                        cb.success(1);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (cb != null) {
                        cb.failure(-1);
                    }
                    Utils.showToast(mContext, R.string.update_rank_failed);
                }
            });
        }
    }

    @Override
    public void moreData(final Callback cb) {
        if(mType == TYPE_RECEIVE) {
            // A user-less last entry means the end was already reached. The call fails at once
            // with a toast and stops bottom pulls without any request.
            if (mData.size() > 0
                    && mData.get(mData.size() - 1).getUser() == null) {
                if (cb != null) {
                    cb.failure(-1);
                }
                Utils.showToast(mContext, R.string.homepage_no_more_receive_gift);
                mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

            } else {
                int since_id = 0;
                if (mData.size() > 0) {
                    // Pages are keyed by the id of the last shown user, not by an offset; the
                    // first page uses 0.
                    since_id = mData.get(mData.size() - 1).getUser().getId();
                }

                mService.getReceivedGifts(mUser.getId(), since_id, LOAD_COUNT, new retrofit.Callback<RankHolder>() {
                    @Override
                    public void success(RankHolder rankingHolder, Response response) {
                        if (cb != null) {
                            cb.success(1);
                        }
                        if (rankingHolder != null) {
                            // An empty page ends paging. Bottom pulls are disabled, and the end
                            // marker is appended only when earlier entries exist, so an empty list
                            // still shows the empty view rather than a marker row.
                            if (rankingHolder.getUsers().size() == 0) {
                                mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                                if(mData.size() > 0) {
                                    mData.add(new RankingBean());
                                    notifyDataSetChanged();
                                }
                                //若加载不出数据，那么就只加一个(No More)首先要确保数据有了才加
                                Utils.showToast(mContext, R.string.homepage_no_more_receive_gift);
                            } else {
                                mData.addAll(rankingHolder.getUsers());
                                notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Paging failures only report to the callback, with no toast, and leave
                        // mData unchanged.
                        if (cb != null) {
                            cb.failure(-1);
                        }
                    }
                });
            }
        }
    }
}
