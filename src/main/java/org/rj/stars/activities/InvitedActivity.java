/*
 * Lists the invited users returned by AccountService.getInvited, with totals for invitees, coins
 * and subsidy shown above the list. Pages of 10 are keyed by the id of the last user already
 * loaded. They are appended to mUsers, which the inner adapter reads directly. The header totals
 * come from the first successful response only, guarded by hasSetValue. Tapping a row opens that
 * user's homepage.
 */
package org.rj.stars.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.AccountService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.risenum.RiseNumberTextView;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 已邀请界面
 */
@EActivity(R.layout.activity_invited)
public class InvitedActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mRefreshLayout;
    @ViewById(R.id.empty_view)
    EmptyView mEmptyView;
    @ViewById(R.id.list_view)
    ListView mListView;
    @ViewById(R.id.ll_invite_count)
    LinearLayout mInViteLayout;
    @ViewById(R.id.tv_invited_count)
    TextView mTvCount;
    @ViewById(R.id.tv_invited_income)
    RiseNumberTextView mTvIncome;
    @ViewById(R.id.tv_subsidy_count)
    TextView mTvSubsidyCount;

    /**
     * Footer row made visible once a short page marks the end of the list.
     */
    private View noMoreView;
    private List<AccountService.InvitedUser> mUsers;
    private InvitedAdapter mAdapter;
    /**
     * Set to true after the first successful response fills the totals, so later pages leave them
     * as they are.
     */
    private boolean hasSetValue = false;

    private AccountService mService;

    @AfterViews
    void init() {
        setCurrentModuleId("25");
        mRefreshLayout.setOnRefreshListener(this);
        mEmptyView.setEmptyString(getString(R.string.no_invited));
        // The ListView switches to mEmptyView by itself based on the adapter's contents.
        mListView.setEmptyView(mEmptyView);

        noMoreView = View.inflate(this, R.layout.no_more_view, null);
        // Added before setAdapter and hidden at once; it is shown only when the last page arrives.
        mListView.addFooterView(noMoreView, null, false);
        ViewUtils.hideNomoreView(noMoreView);

        mUsers = new ArrayList<>();
        mAdapter = new InvitedAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Shows a zero count until the first response replaces it.
        mTvCount.setText(getString(R.string.invited_count, 0));
        mInViteLayout.setVisibility(View.VISIBLE);
        mService = StarApplication.mRestAdapter.create(AccountService.class);
        getInvited(0);
    }


    private void getInvited(int since_id) {
        // Each request puts the empty view into its loading state before the call starts.
        mEmptyView.showLoading();
        mService.getInvited(since_id, 10, new Callback<AccountService.InvitedHolder>() {
            @Override
            public void success(AccountService.InvitedHolder invitedHolder, Response response) {
                mRefreshLayout.setRefreshing(false);
                if (invitedHolder != null) {
                    // A page of 1 to 9 users counts as the last page, so the footer shows and
                    // pulling is turned off. A full page of 10 leaves paging on, and an empty page
                    // changes neither.
                    if (invitedHolder.getUsers().size() < 10 && invitedHolder.getUsers().size() > 0) {
                        ViewUtils.showNomoreView(noMoreView);
                        mRefreshLayout.setEnabled(false);
                    }
                    mUsers.addAll(invitedHolder.getUsers());
                    mAdapter.notifyDataSetChanged();
                    // With no users after the append, the empty view switches from loading to its
                    // empty message.
                    if (mUsers.size() == 0) {
                        mEmptyView.showEmpty();
                    }

                    if (!hasSetValue) {

                        // NumberFormat uses the default locale's digit grouping; in an English
                        // locale, for example, 12345 shows as 12,345.
                        NumberFormat numberFormat = NumberFormat.getInstance();

                        mTvIncome.setText(numberFormat.format(invitedHolder.getTotalCoins()));
                        mTvCount.setText(getString(R.string.invited_count, invitedHolder.getTotalUsers()));
                        mTvSubsidyCount.setText(getString(R.string.subsidy_count, numberFormat.format(invitedHolder.getSubsidy())));
                        hasSetValue = true;
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mEmptyView.showError();
                mRefreshLayout.setRefreshing(false);
                Utils.showToast(getApplicationContext(), R.string.get_data_error);
                error.printStackTrace();
            }
        });

    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        int since_id = 0;
        if (mUsers.size() > 0) {
            since_id = mUsers.get(mUsers.size() - 1).getId();
        }
        getInvited(since_id);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header, so the position indexes mUsers directly; the footer's position
        // equals mUsers.size() and is filtered out here.
        if (position < mUsers.size()) {
            Intent intent = new Intent(this, HomepageNewActivity_.class);
            intent.putExtra("user_id", mUsers.get(position).getId());
            startActivity(intent);
        }
    }


    private class InvitedAdapter extends BaseAdapter {

        /**
         * mUserBean and mHolder are scratch fields reset on every getView call; they carry nothing
         * from one row to the next.
         */
        private UserBean mUserBean;
        private ViewHolder mHolder;
        /**
         * Created once and reused for every row to format dates as year.month.day.
         */
        private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd");

        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a new row must be inflated with its holder attached as the
            // tag; otherwise the tag's holder is reused.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = View.inflate(InvitedActivity.this, R.layout.item_invited, null);
                mHolder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
                mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
                mHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_invited_time);
                convertView.setTag(mHolder);

            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mUserBean = mUsers.get(position).getUserBean();
            mHolder.ivAvatar.setUserBean(mUserBean);
            mHolder.tvName.setText(mUserBean.getNickname());
            // getCreated is in seconds, and multiplying by 1000L makes the product a long. For
            // example, 1,500,000,000 s becomes 1,500,000,000,000 ms, which is beyond the int
            // range.
            mHolder.tvTime.setText(mDateFormat.format(new Date(mUsers.get(position).getCreated() * 1000L)));
            return convertView;
        }


        private class ViewHolder {
            public UserAvatarView ivAvatar;
            public TextView tvName;
            public TextView tvTime;

        }
    }
}
