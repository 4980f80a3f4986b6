/*
 * Contribution ranking screen for one announcement. Pages of AnnounceRankBean come from
 * AnnounceService into ranks, kept in server order with index 0 as first place. With more than
 * three entries, the first three fill a podium inflated as the list header and the rest become
 * list rows. With one to three, they fill a second podium in headerLayout, shown with its own
 * refresh layout while the list is empty. A refresh from the top reloads from 0 and one from the
 * bottom appends from the current count; RankCallback applies each result and picks which podium
 * shows. Taps on podium slots and rows open the user's homepage using the user id kept in the
 * view's tag.
 */
package org.rj.stars.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.beans.AnnounceRankBean;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(resName = "fragment_announce_contribution")
public class AnnounceContributionFragment extends BaseFragment implements View.OnClickListener,
		SwipyRefreshLayout.OnRefreshListener {

	private TextView tvTicketOne;
	private ImageView ivAvatarTwo;
	private TextView tvNameTwo;
	private TextView tvTicketTwo;
	private ImageView ivAvatarThree;
	private TextView tvNameThree;
	private TextView tvTicketThree;
	private ImageView ivVipTwo;
	private ImageView ivVipOne;
	private ImageView ivVipThree;
	private AnnounceService announceService;
	private int announceId;
	List<AnnounceRankBean> topRanks;
	/**
	 * Every entry loaded so far, appended page by page; indexes 0 to 2 go to a podium and index 3
	 * onward to RankAdapter.
	 */
	List<AnnounceRankBean> ranks;
	RankAdapter rankAdapter;

	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	
	@ViewById(resName = "refresh_layout_top3")
	SwipyRefreshLayout refreshLayoutTop3;

	@ViewById(resName = "list_view")
	ListView listView;

	@ViewById(resName = "empty_view")
	EmptyView emptyView;

	@ViewById(resName = "headerLayout")
	View headerLayout;

	/**
	 * Slots of the podium inside headerLayout, found by initLayoutViews and filled by
	 * bindTopThreeFallback; they share view ids with the header podium's slots.
	 */
	private LinearLayout footerLayoutOne;
	private LinearLayout footerLayoutTwo;
	private LinearLayout footerLayoutThree;
	private ImageView footerAvatarOne;
	private TextView footerNameOne;
	private TextView footerTicketOne;
	private ImageView footerAvatarTwo;
	private TextView footerNameTwo;
	private TextView footerTicketTwo;
	private ImageView footerAvatarThree;
	private TextView footerNameThree;
	private TextView footerTicketThree;

	private ImageView footerVipTwo;
	private ImageView footerVipOne;
	private ImageView footerVipThree;

	/**
	 * Podium inflated from contribute_announce_header and added to the list as a header, so it
	 * scrolls with the rows.
	 */
	private LinearLayout headerView;
	private LinearLayout headerLayoutOne;
	private LinearLayout headerLayoutTwo;
	private LinearLayout headerLayoutThree;

	private ImageView headerAvatarOne;

	private TextView tvNameOne;

	public AnnounceContributionFragment() {

	}

	/**
	 * Stores the announcement id under "aid", which setupViews reads; a fragment made without
	 * these arguments fails there when getArguments() returns null.
	 */
	public static AnnounceContributionFragment newInstance(int aId) {
		AnnounceContributionFragment fragment = new AnnounceContributionFragment_();
		Bundle args = new Bundle();
		args.putInt("aid", aId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_announce_contribution, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void showActionMenu() {
		super.showActionMenu();
		hideSoftInputView();
        AnalyticsAgent.tabClick("7.3");
	}

	/**
	 * Both podiums are wired first, and the header is added before setAdapter, as older ListView
	 * versions require. The lists, adapter and service all exist before the first loadRanks(0),
	 * whose callback uses them.
	 */
	@AfterViews
	void setupViews() {
		initHeaderViews();
		initLayoutViews();
		
		announceId = getArguments().getInt("aid");
		refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.setOnRefreshListener(this);
		
		refreshLayoutTop3.setColorSchemeColors(R.color.actionbar_bg_color);
		refreshLayoutTop3.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayoutTop3.setOnRefreshListener(this);

		listView.setEmptyView(emptyView);
		listView.addHeaderView(headerView);

		topRanks = new ArrayList<AnnounceRankBean>();
		ranks = new ArrayList<AnnounceRankBean>();

		rankAdapter = new RankAdapter(this);
		listView.setAdapter(rankAdapter);
		announceService = StarApplication.mRestAdapterNew.create(AnnounceService.class);
		loadRanks(0);
	}

	/**
	 * Each slot layout gets this fragment as its click listener, so onClick can open that slot's
	 * user.
	 */
	private void initHeaderViews() {
		headerView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.contribute_announce_header, null);
		headerView.setOnClickListener(this);
		headerView.setBackgroundResource(R.drawable.fragment_annouce_details_rank_bg_top);
		headerLayoutOne = (LinearLayout) headerView.findViewById(R.id.lly_one);
		headerLayoutTwo = (LinearLayout) headerView.findViewById(R.id.lly_two);
		headerLayoutThree = (LinearLayout) headerView.findViewById(R.id.lly_three);
		headerLayoutOne.setOnClickListener(this);
		headerLayoutTwo.setOnClickListener(this);
		headerLayoutThree.setOnClickListener(this);
		headerAvatarOne = (ImageView) headerView.findViewById(R.id.iv_one);
		tvNameOne = (TextView) headerView.findViewById(R.id.tv_name_one);
		tvTicketOne = (TextView) headerView.findViewById(R.id.tv_ticket_one);
		ivVipOne = (ImageView) headerView.findViewById(R.id.iv_vip_one);

		ivAvatarTwo = (ImageView) headerView.findViewById(R.id.iv_two);
		tvNameTwo = (TextView) headerView.findViewById(R.id.tv_name_two);
		tvTicketTwo = (TextView) headerView.findViewById(R.id.tv_ticket_two);
		ivVipTwo = (ImageView) headerView.findViewById(R.id.iv_vip_two);

		ivAvatarThree = (ImageView) headerView.findViewById(R.id.iv_three);
		tvNameThree = (TextView) headerView.findViewById(R.id.tv_name_three);
		tvTicketThree = (TextView) headerView.findViewById(R.id.tv_ticket_three);
		ivVipThree = (ImageView) headerView.findViewById(R.id.iv_vip_three);
	}

	/**
	 * Binds slots from third to first for as many entries as exist. For example, two entries bind
	 * indexes 1 and 0 and leave slot three as it was, and an empty list binds nothing.
	 */
	final void bindTopThree() {
		if (ranks.size() >= 3) {
			bindRankItem(2, headerLayoutThree, ivAvatarThree, tvNameThree, tvTicketThree, ivVipThree);
			bindRankItem(1, headerLayoutTwo, ivAvatarTwo, tvNameTwo, tvTicketTwo, ivVipTwo);
			bindRankItem(0, headerLayoutOne, headerAvatarOne, tvNameOne, tvTicketOne, ivVipOne);
		} else if (ranks.size() >= 2) {
			bindRankItem(1, headerLayoutTwo, ivAvatarTwo, tvNameTwo, tvTicketTwo, ivVipTwo);
			bindRankItem(0, headerLayoutOne, headerAvatarOne, tvNameOne, tvTicketOne, ivVipOne);
		} else if (ranks.size() >= 1) {
			bindRankItem(0, headerLayoutOne, headerAvatarOne, tvNameOne, tvTicketOne, ivVipOne);
		}
	}

	/**
	 * The slot's layout is tagged with the user id for openUserProfile, and the count is shown
	 * with the 票 suffix. A uType of "E" shows the badge, null hides it, and any other value leaves
	 * its visibility unchanged.
	 */
	private void bindRankItem(int position, LinearLayout layout, ImageView iv, TextView name, TextView ticket, ImageView vip) {
		StarApplication.mImageLoader.displayImage(ranks.get(position).getuPic(), iv, StarApplication.defaultDisplayOptions);
		layout.setTag(ranks.get(position).getuId());
		name.setText(ranks.get(position).getNickName());
		ticket.setText(ranks.get(position).getRank() + "票");
		if (ranks.get(position).getuType() != null) {
			if (ranks.get(position).getuType().equals("E")) {
				vip.setVisibility(View.VISIBLE);
			}
		} else {
			vip.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Any direction other than TOP loads the next page from the current count; with 23 entries
		// loaded, the request starts at 23.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			loadRanks(0);
		} else {
			loadRanks(ranks.size() > 0 ? ranks.size() : 0);
		}
	}

	public void loadRanks(int start) {
		// The callback keeps start so it knows whether to replace ranks or append to it.
		announceService.getRanks(announceId, start, new RankCallback(this, (BaseActivity) mActivity, start));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the three slot layouts open a profile, and clicks on headerLayout itself fall
		// through. Both podiums use the same slot ids, so one branch serves each pair.
		if (id != R.id.headerLayout) {
			if (id == R.id.lly_one) {
				openUserProfile(v);
			} else if (id == R.id.lly_two) {
				openUserProfile(v);
			} else if (id == R.id.lly_three) {
				openUserProfile(v);
			}
		}
	}

	public void openUserProfile(View v) {
		// Views with no tag, such as slots never bound, do nothing, and -1 is treated as no user;
		// a tag whose text is not an integer makes parseInt throw.
		if (v.getTag() != null) {
			int userId = Integer.parseInt(v.getTag().toString());
			if (userId != -1) {
                AnalyticsAgent.singleClick("7.3.1");
				Intent intentProfile = new Intent(mActivity, HomepageNewActivity_.class);
				intentProfile.putExtra("user_id", userId);
				mActivity.startActivity(intentProfile);
			}
		}
	}
	
	private void initLayoutViews() {
		headerLayout.setOnClickListener(this);
		// Uses the same slot ids as the header podium but searches within headerLayout, so these
		// are separate views.
		footerLayoutOne = (LinearLayout) headerLayout.findViewById(R.id.lly_one);
		footerLayoutTwo = (LinearLayout) headerLayout.findViewById(R.id.lly_two);
		footerLayoutThree = (LinearLayout) headerLayout.findViewById(R.id.lly_three);
		footerLayoutOne.setOnClickListener(this);
		footerLayoutTwo.setOnClickListener(this);
		footerLayoutThree.setOnClickListener(this);
		footerAvatarOne = (ImageView) headerLayout.findViewById(R.id.iv_one);
		footerNameOne = (TextView) headerLayout.findViewById(R.id.tv_name_one);
		footerTicketOne = (TextView) headerLayout.findViewById(R.id.tv_ticket_one);
		footerVipOne = (ImageView) headerLayout.findViewById(R.id.iv_vip_one);

		footerAvatarTwo = (ImageView) headerLayout.findViewById(R.id.iv_two);
		footerNameTwo = (TextView) headerLayout.findViewById(R.id.tv_name_two);
		footerTicketTwo = (TextView) headerLayout.findViewById(R.id.tv_ticket_two);
		footerVipTwo = (ImageView) headerLayout.findViewById(R.id.iv_vip_two);

		footerAvatarThree = (ImageView) headerLayout.findViewById(R.id.iv_three);
		footerNameThree = (TextView) headerLayout.findViewById(R.id.tv_name_three);
		footerTicketThree = (TextView) headerLayout.findViewById(R.id.tv_ticket_three);
		footerVipThree = (ImageView) headerLayout.findViewById(R.id.iv_vip_three);
	}

	/**
	 * Same as bindTopThree but fills the headerLayout podium, which is used when three or fewer
	 * entries exist.
	 */
	final void bindTopThreeFallback() {
		if (ranks.size() >= 3) {
			bindRankItem(2, footerLayoutThree, footerAvatarThree, footerNameThree, footerTicketThree, footerVipThree);
			bindRankItem(1, footerLayoutTwo, footerAvatarTwo, footerNameTwo, footerTicketTwo, footerVipTwo);
			bindRankItem(0, footerLayoutOne, footerAvatarOne, footerNameOne, footerTicketOne, footerVipOne);
		} else if (ranks.size() >= 2) {
			bindRankItem(1, footerLayoutTwo, footerAvatarTwo, footerNameTwo, footerTicketTwo, footerVipTwo);
			bindRankItem(0, footerLayoutOne, footerAvatarOne, footerNameOne, footerTicketOne, footerVipOne);
		} else if (ranks.size() >= 1) {
			bindRankItem(0, footerLayoutOne, footerAvatarOne, footerNameOne, footerTicketOne, footerVipOne);
		}
	}
	
	public void setContentVisible(int visibility) {
		// Any value other than VISIBLE hides both with GONE, so INVISIBLE also removes them from
		// layout.
		if (visibility == View.VISIBLE) {
			refreshLayoutTop3.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.VISIBLE);
		} else {
			refreshLayoutTop3.setVisibility(View.GONE);
			headerLayout.setVisibility(View.GONE);
		}
	}

	/* 贡献榜返回：前三名上领奖台，其余进列表；不足三名时列表为空，改用备用领奖台 */
	private static class RankCallback extends ServiceResult<List<AnnounceRankBean>> {
		/**
		 * The fragment whose fields the result is written into; its views must already be set up
		 * by setupViews.
		 */
		private final AnnounceContributionFragment fragment;
		private final int start;

		RankCallback(AnnounceContributionFragment fragment, BaseActivity activity, int start) {
			super(activity);
			this.fragment = fragment;
			this.start = start;
		}

		@Override
		public void success(List<AnnounceRankBean> result) {
			// Both spinners are stopped, whichever layout started the refresh.
			fragment.refreshLayout.setRefreshing(false);
			fragment.refreshLayoutTop3.setRefreshing(false);
			if (start == 0) {
				// Only a load from 0 replaces ranks; later pages append, so an empty later page
				// keeps what is shown and just reports that there are no more.
				fragment.ranks.clear();
			}
			if (result != null && !result.isEmpty()) {
				fragment.ranks.addAll(result);
			} else if (start != 0) {
				Utils.showToast(fragment.mActivity, R.string.no_more);
			}
			fragment.topRanks.clear();
			// Math.min keeps subList in range when fewer than three entries exist; with two, it
			// copies indexes 0 and 1.
			fragment.topRanks.addAll(fragment.ranks.subList(0, Math.min(3, fragment.ranks.size())));
			fragment.rankAdapter.notifyDataSetChanged();
			// There are three outcomes. No entries hides the fallback podium and shows the empty
			// view. One to three fill the fallback podium while the list has no rows. More fill
			// the header podium and list rows from fourth place and hide the fallback; for
			// example, five entries give two rows.
			if (fragment.ranks.isEmpty()) {
				fragment.setContentVisible(View.GONE);
				fragment.emptyView.showEmpty();
			} else if (fragment.ranks.size() <= 3) {
				fragment.bindTopThreeFallback();
				fragment.setContentVisible(View.VISIBLE);
				fragment.emptyView.setVisibility(View.GONE);
			} else {
				fragment.bindTopThree();
				fragment.setContentVisible(View.GONE);
			}
		}

		@Override
		public void error() {
			super.error();
			fragment.refreshLayout.setRefreshing(false);
			fragment.refreshLayoutTop3.setRefreshing(false);
			if (fragment.ranks.isEmpty()) {
				fragment.emptyView.showError();
			}
		}
	}

	/* 第四名起的贡献者：名次、头像、昵称、贡献票数；点一行进入其主页 */
	private static class RankAdapter extends BaseAdapter implements View.OnClickListener {
		private final AnnounceContributionFragment fragment;

		RankAdapter(AnnounceContributionFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			// Skips the three podium entries and never goes negative: 2 entries give 0 rows, and
			// 10 give 7.
			return Math.max(0, fragment.ranks.size() - 3);
		}

		@Override
		public Object getItem(int position) {
			// Row position p maps to ranks index p + 3.
			return fragment.ranks.get(position + 3);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(fragment.mActivity, R.layout.local_tyrant_rank_item, null);
				holder = new ViewHolder();
				holder.rank = (TextView) convertView.findViewById(R.id.iv_rank_icon);
				holder.avatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
				holder.count = (TextView) convertView.findViewById(R.id.tv_count);
				// The holder lives under a keyed tag because the plain tag is overwritten with the
				// user id on every bind.
				convertView.setTag(R.id.iv_user_avatar, holder);
				convertView.setOnClickListener(this);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.iv_user_avatar);
			}
			AnnounceRankBean bean = fragment.ranks.get(position + 3);
			holder.rank.setBackgroundResource(R.drawable.icon_other);
			// Row 0 is fourth place, hence position + 4.
			holder.rank.setText(String.valueOf(position + 4));
			holder.avatar.setPic(bean.getuPic(), bean.getuType());
			holder.name.setText(bean.getNickName());
			holder.count.setText(fragment.getString(R.string.announce_contribution_poll, bean.getRank()));
			convertView.setTag(bean.getuId());
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Reads the user id that getView set as this row's plain tag.
			fragment.openUserProfile(v);
		}

		private static class ViewHolder {
			TextView rank;
			UserAvatarView avatar;
			TextView name;
			TextView count;
		}
	}
}
