/*
 * Shows a ranked, pageable list of entries for one announcement and lets the user vote for an
 * entry by sending it a gift. newInstance stores the announcement id and a time-state string as
 * arguments. init reads them after the views are injected, builds the service, wires the list and
 * gift pan, then loads the first page. getRankData fills the shared mData list, which
 * RankingAdapter renders and which the click handlers, showSendTip and sendGift index into.
 * Tapping a row's vote button stores its position in mRankPostion and opens the gift pan, and
 * sending a gift posts one unit for that entry and then reloads the list from the start.
 */
package org.rj.stars.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.beans.AnnounceEnrollBean;
import org.rj.stars.beans.GiftBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.SendGiftResult;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.GiftPan;
import org.rj.stars.ui.KeyboardLayout;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * @Categories：巨星投票
 */
@EFragment(R.layout.fragment_announce_more_star_rank)
public class AnnounceMoreStarByPollFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {

    @ViewById(R.id.keyboardLayout)
    KeyboardLayout contentLayout;
    @ViewById(R.id.gift_pan)
    GiftPan mGiftPan;
    @ViewById(R.id.rank_list_view)
    ListView rankListView;
    @ViewById(R.id.rank_refresh_layout)
    SwipyRefreshLayout rankRefreshLayout;
    @ViewById(R.id.rank_empty_view)
    EmptyView rankEmptyView;
    @ViewById(R.id.tv_announce_send)
    TextView txSendTip;

    /**
     * Argument key shared by newInstance and init. The "TimeVar" key is written as a literal in
     * both places and must match too.
     */
    private static final String AID = "aid";
    private int aid;
    private int replyUserId;
    private AnnounceService service;

    private RankingAdapter rankAdapter;
    /**
     * The single list that the adapter, item clicks, the send tip and sendGift all read. It is
     * created in initRankLayout, so it is null before that runs.
     */
    private List<AnnounceEnrollBean> mData;

    /**
     * Index into mData of the row whose vote button was tapped last. It is read back from the
     * button's tag and starts at 0.
     */
    private int mRankPostion;
    /**
     * Compared in getView against a fixed literal to decide whether rows get a vote button.
     */
    private String timeVar;

    public static AnnounceMoreStarByPollFragment newInstance(int aid, String timeVar) {

        // Creates the generated subclass whose name ends in an underscore, because
        // AndroidAnnotations puts the view injection and the @AfterViews call there.
        AnnounceMoreStarByPollFragment fragment = new AnnounceMoreStarByPollFragment_();
        Bundle args = new Bundle();
        args.putInt(AID, aid);
        args.putString("TimeVar", timeVar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void showActionMenu() {
        super.showActionMenu();
        // Every time the menu is shown, the list reloads from the first entry.
        getRankData(0);
        AnalyticsAgent.tabClick("7.1.5.1");
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the gift pan is visible, which closes the pan and its tip.
        // Otherwise false lets the caller handle back.
        boolean consume = false;
        if (mGiftPan != null && mGiftPan.getVisibility() == View.VISIBLE) {
            hideGiftPan();
            hideSendTip();
            consume = true;
        }
        return consume;
    }

    @AfterViews
    void init() {
        Bundle bundle = getArguments();
        aid = bundle.getInt(AID);
        timeVar = bundle.getString("TimeVar");
        service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        // initRankLayout must run before getRankData, because it creates mData and the adapter
        // that the success callback fills.
        initRankLayout();
        initGiftPan();
        getRankData(0);
    }

    private void initGiftPan() {
        mGiftPan.setSendGiftListener(new GiftPan.onSendGiftListener() {
            @Override
            public void onSendGift(GiftBean gift) {
                sendGift(gift);
            }
        });
        mGiftPan.setReport("7.1.4.1");
    }

    private void sendGift(final GiftBean gift) {
        hideSendTip();
        // Uses the row chosen through the vote button, so mRankPostion has to point into the
        // current mData.
        final AnnounceEnrollBean announceEnrollBean = mData.get(mRankPostion);
        Map<String, Object> announce = new HashMap<>();
        announce.put("uId", announceEnrollBean.getuId());
        announce.put("gId", gift.getId());
        // Each send counts as exactly one unit of the chosen gift.
        announce.put("amount", 1);
        announce.put("rId", announceEnrollBean.getrId());
        announce.put("aId", announceEnrollBean.getaId());
        service.updateAnnounceNum(new Gson().toJson(announce), new SendGiftResult<Object>(mActivity) {
            @Override
            public void success(Object object) {
                Utils.showToast(mActivity, R.string.send_gift_suceess);
                // Reloading from 0 brings in the new counts and ordering after the vote.
                getRankData(0);
                AnalyticsAgent.singleClick("7.1.4.2");
                AnalyticsAgent.consumption(announceEnrollBean.getuId(), UserType.E.name()
                        , gift.getId(), gift.getName(), 1, gift.getPrice());
            }
        });
    }

    private void initRankLayout() {
        rankRefreshLayout.setColorSchemeResources(R.color.actionbar_bg_color);
        rankRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        rankRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                // Pulling from the top replaces the list with the first page. Pulling from the
                // bottom appends the page that follows the rows already loaded.
                if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
                    getRankData(0);
                } else {
                    // The next page starts at the number of loaded rows. For example, with 20 rows
                    // loaded the request uses start 20, and an empty list gives 0.
                    int offset = 0;
                    if (mData.size() > 0) {
                        offset = mData.size();
                    }
                    getRankData(offset);
                }
            }
        });

        rankListView.setEmptyView(rankEmptyView);

        rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignores clicks on positions outside the loaded data.
                if (position < mData.size()) {
                    Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
                    intent.putExtra("user_id", mData.get(position).getuId());
                    startActivity(intent);
                }
            }
        });

        mData = new ArrayList<>();
        rankAdapter = new RankingAdapter();
        rankListView.setAdapter(rankAdapter);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        if (swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP) {
        }
    }

    private void showGiftPan() {
        // Only acts while the pan is hidden. It closes the soft keyboard and shows the tip for the
        // selected row before showing the pan.
        if (mGiftPan.getVisibility() != View.VISIBLE) {
            hideSoftInputView();
            showSendTip();
            mGiftPan.setVisibility(View.VISIBLE);
        }
    }

    private void hideGiftPan() {
        mGiftPan.setVisibility(View.GONE);
    }

    private void hideSendTip() {
        txSendTip.setVisibility(View.GONE);
    }

    private void showSendTip() {
        // Skips the tip when the stored index no longer fits the loaded data.
        if (mRankPostion < mData.size()) {
            txSendTip.setVisibility(View.VISIBLE);
            SpannableString spanText = new SpannableString(mActivity.getString(R.string.announce_send_gift,
                    mData.get(mRankPostion).getrNickname()));
            // Colours the formatted text from its third character to the end.
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.announce_text_send_color)), 2, spanText.length(),
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txSendTip.setText(spanText);
        }
    }

    private void hideAll() {
        hideSoftInputView();
        hideGiftPan();
    }

    private void getRankData(final int start) {
        // Does nothing until the views have been injected, so calls made before init send no
        // request.
        if (rankRefreshLayout != null) {
            // The spinner is switched off in both the success and the error callback.
            rankRefreshLayout.setRefreshing(true);

            Map<String, Object> announce = new HashMap<>();
            announce.put("aId", aid);
            announce.put("start", start);
            service.getAnnounceEnrolls(aid, 2, start, new ServiceResult<List<AnnounceEnrollBean>>(mActivity) {
                @Override
                public void success(List<AnnounceEnrollBean> data) {
                    rankRefreshLayout.setRefreshing(false);
                    if (data != null && data.size() != 0) {
                        // A first-page result replaces the list and scrolls to the top, while
                        // later pages are appended.
                        if (start == 0) {
                            mData.clear();
                        }
                        mData.addAll(data);
                        rankAdapter.notifyDataSetChanged();
                        if (start == 0) {
                            rankListView.setSelection(0);
                        }
                    } else {
                        if (start == 0) {
                            // An empty first page limits swiping to the top, so bottom paging
                            // stays off for the rest of this fragment's life, and it shows the
                            // empty view.
                            rankRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                            rankEmptyView.showEmpty();
                        } else {
                            // An empty later page means the end of the list has been reached.
                            Utils.showToast(mActivity.getApplicationContext(), R.string.no_more);
                        }
                    }
                }

                @Override
                public void error() {
                    rankRefreshLayout.setRefreshing(false);
                    Utils.showToast(mActivity, R.string.load_failed);
                }
            });
        }
    }

    /**
     * 排行榜Adapter
     */
    private class RankingAdapter extends BaseAdapter implements View.OnClickListener {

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
            // Item ids are just list positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final AnnounceEnrollBean announceEnrollBean = mData.get(position);
            // Builds a new row when there is no recycled view or the recycled one carries no
            // holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(mActivity, R.layout.announce_rank_item, null);
                ViewHolder holder = new ViewHolder();
                holder.tvRankIcon = (TextView) convertView.findViewById(R.id.tv_rank_icon);
                holder.ivRankIcon = (ImageView) convertView.findViewById(R.id.iv_rank_icon);
                holder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tvRank = (TextView) convertView.findViewById(R.id.tv_user_rank);
                // Rows get no vote button when timeVar equals this fixed value. Otherwise the
                // listener is attached once per inflated row and reads the position from the
                // button's tag at click time.
                if ("已过期".equals(timeVar)) {
                    convertView.findViewById(R.id.bt_announce_vote).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.bt_announce_vote).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsAgent.singleClick("7.1.4");
                            mRankPostion = (int) view.getTag();
                            showGiftPan();
                        }
                    });
                }
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            // The tag is set on every bind, so a recycled row's listener targets the row it
            // currently shows.
            convertView.findViewById(R.id.bt_announce_vote).setTag(position);

            holder.ivRankIcon.setVisibility(View.GONE);
            // The rank shown is position plus one, and anything from 1000 up shows an ellipsis.
            // Position 998 shows "999" and position 999 shows "...".
            if (position + 1 < 1000) {
                holder.tvRankIcon.setText("" + (position + 1));
            } else {
                holder.tvRankIcon.setText("...");
            }

            holder.ivAvatar.setStarPic(announceEnrollBean.getuPic());
            // Stores the user id as a string so onClick can parse it back.
            holder.ivAvatar.setTag(announceEnrollBean.getuId() + "");
            holder.ivAvatar.setOnClickListener(this);
            holder.tvName.setText(announceEnrollBean.getrNickname());
            String strNum;
            int num = announceEnrollBean.getNumber();
            // Pads the count to at least three digits. For example, 7 becomes "007", 42 becomes
            // "042" and 123 stays "123".
            if (num < 10) {
                strNum = "00" + num;
            } else if (num < 100) {
                strNum = "0" + num;
            } else {
                strNum = num + "";
            }
            holder.tvNum.setText(strNum);
            holder.tvRank.setText(mActivity.getString(R.string.announce_contribution_poll, announceEnrollBean.getrNum()));
            return convertView;
        }

        @Override
        public void onClick(View view) {
            // Only avatar clicks are handled, and every other view id falls through with no
            // effect.
            switch (view.getId()) {
                case R.id.iv_user_avatar:
                    AnalyticsAgent.singleClick("7.1.3");
                    int uid = Integer.parseInt(view.getTag().toString());
                    Intent intent = new Intent(mActivity, HomepageNewActivity_.class);
                    intent.putExtra("user_id", uid);
                    mActivity.startActivity(intent);
            }
        }

        /**
         * Caches each row's child lookups so recycled rows skip findViewById. The position field
         * is written on every bind.
         */
        private class ViewHolder {
            TextView tvRankIcon;
            ImageView ivRankIcon;
            UserAvatarView ivAvatar;
            TextView tvName;
            TextView tvNum;
            TextView tvRank;
            public int position;
        }
    }
}
