/*
 * A fragment that shows a paged list of enrollments for one announcement and lets the user send
 * gifts to them. It reads the announcement id and a time label from its arguments, then fetches
 * pages through AnnounceService.getAnnounceEnrolls. Pulling down reloads from offset 0, and
 * pulling up appends from the current list size. Tapping a row's vote button stores that row's
 * index in mRankPostion and opens the gift pan. Sending a gift posts to updateAnnounceNum, and on
 * success the row's local vote count rises by changeGiftIdToPoll(giftId). The list, the adapter
 * and the gift flow all share mData and mRankPostion.
 */
package org.rj.stars.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

@EFragment(R.layout.fragment_announce_more_star_rank)
public class AnnounceMoreStarByNoFragment extends BaseFragment implements
		SwipyRefreshLayout.OnRefreshListener {

	/**
	 * Argument key for the announcement id; the time label goes under "TimeVar".
	 */
	private static final String AID = "aid";

	
	@ViewById(R.id.rank_list_view)
	ListView rankListView;
	@ViewById(R.id.rank_refresh_layout)
	SwipyRefreshLayout rankRefreshLayout;
	@ViewById(R.id.rank_empty_view)
	EmptyView rankEmptyView;
	@ViewById(R.id.gift_pan)
	GiftPan mGiftPan;
	@ViewById(R.id.tv_announce_send)
	TextView txSendTip;
	@ViewById(R.id.keyboardLayout)
	KeyboardLayout contentLayout;
	private int aid;
	private AnnounceService service;
	/**
	 * Backing list for the adapter, row clicks and gift sending. It is created in initRankLayout,
	 * so it is null until init has run.
	 */
	private List<AnnounceEnrollBean> mData;
	private RankingAdapter rankAdapter;
	/**
	 * Index into mData of the row whose vote button was last tapped. sendGift and showSendTip read
	 * it.
	 */
	private int mRankPostion;
	private String timeVar;
	private int replyUserId;
	private AnnounceService announceService;

	/**
	 * Callers should create the fragment here so that init finds both arguments.
	 */
	public static AnnounceMoreStarByNoFragment newInstance(int aid,String timeVar) {
		AnnounceMoreStarByNoFragment fragment = new AnnounceMoreStarByNoFragment_();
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
		announceService = StarApplication.mRestAdapterNew
				.create(AnnounceService.class);
		initGiftPan();
		getRankData(0);
		AnalyticsAgent.tabClick("7.1.5.2");
	}
	/**
	 * Returns true only when the gift pan was visible, after closing it and its tip; otherwise
	 * false, so the caller handles Back itself.
	 */
	@Override
	public boolean onBackPressed() {
		boolean isHandled = false;
		if (mGiftPan != null && mGiftPan.getVisibility() == View.VISIBLE) {
			hideGiftPan();
			hideSendTip();
			isHandled = true;
		}
		return isHandled;
	}
	/**
	 * Runs after view injection. getArguments() is non-null only if the fragment was created by
	 * newInstance. initRankLayout must come before getRankData because it creates mData, which the
	 * success callback appends to.
	 */
	@AfterViews
	void init() {
		aid = getArguments().getInt(AID);
		timeVar = getArguments().getString("TimeVar");
		service = StarApplication.mRestAdapterNew.create(AnnounceService.class);
		initRankLayout();
		getRankData(0);
	}

	private void initGiftPan() {
		mGiftPan.setSendGiftListener(new GiftPan.onSendGiftListener() {

			@Override
			public void onSendGift(final GiftBean gift) {
				sendGift(gift);
			}
		});
		mGiftPan.setReport("7.1.4.1");

	}

	/**
	 * The target row is read from mData at send time, and each send carries amount 1, serialized
	 * to JSON. On success the local count is updated without a reload: for example, gift id 3 adds
	 * 50, so rNum 20 becomes 70.
	 */
	private void sendGift(final GiftBean gift) {
		hideSendTip();
		final AnnounceEnrollBean announceEnrollBean = mData.get(mRankPostion);
		Map<String, Object> announce = new HashMap<String, Object>();
		announce.put("uId", announceEnrollBean.getuId());
		announce.put("gId", gift.getId());
		announce.put("amount", 1);
		announce.put("rId", announceEnrollBean.getrId());
		announce.put("aId", announceEnrollBean.getaId());
		service.updateAnnounceNum(new Gson().toJson(announce),
				new SendGiftResult<Object>(mActivity) {

					@Override
					public void success(Object object) {
						Utils.showToast(mActivity,R.string.send_gift_suceess);
						mData.get(mRankPostion).setrNum(mData.get(mRankPostion).getrNum() +
								changeGiftIdToPoll(gift.getId()));
						rankAdapter.notifyDataSetChanged();
						AnalyticsAgent.singleClick("7.1.4.2");
						AnalyticsAgent.consumption(
								announceEnrollBean.getuId(), UserType.E.name(),
								gift.getId(), gift.getName(), 1, gift.getPrice());
					}

				});

	}

	/**
	 * The refresh layout accepts both swipe directions. TOP reloads from 0, and a bottom swipe
	 * uses the loaded count as the offset, so with 20 rows loaded the next request starts at 20.
	 */
	private void initRankLayout() {
		rankRefreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
		rankRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		rankRefreshLayout
				.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(SwipyRefreshLayoutDirection direction) {
						if (direction == SwipyRefreshLayoutDirection.TOP) {
							getRankData(0);
						} else {
							int start = 0;
							if (mData.size() > 0) {
								start = mData.size();
							}
							getRankData(start);
						}
					}
				});
		rankEmptyView
				.setEmptyString(mActivity.getString(R.string.announce_vote_empty));
		rankListView.setEmptyView(rankEmptyView);
		rankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against indexes past the loaded data before opening that user's homepage.
				if (position < mData.size()) {
					Intent intent = new Intent(mActivity,
							HomepageNewActivity_.class);
					intent.putExtra("user_id", mData.get(position).getuId());
					startActivity(intent);
				}
			}
		});

		mData = new ArrayList<AnnounceEnrollBean>();
		rankAdapter = new RankingAdapter();
		rankListView.setAdapter(rankAdapter);
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {

		}

	}

	/**
	 * Acts only when the pan is hidden. It closes the soft keyboard and fills the tip before
	 * showing the pan.
	 */
	private void showGiftPan() {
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

	/**
	 * Skips the tip when mRankPostion is outside the loaded list. The nickname is formatted into
	 * the string, and text from character index 2 to the end is coloured, so the first two
	 * characters keep the default colour.
	 */
	private void showSendTip() {
		if (mRankPostion < mData.size()) {
			txSendTip.setVisibility(View.VISIBLE);
			SpannableString spanText = new SpannableString(
					mActivity.getString(R.string.announce_send_gift,
							mData.get(mRankPostion).getrNickname()));
			spanText.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.announce_text_send_color)), 2,
					spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txSendTip.setText(spanText);
		}
	}

	private void hideAll() {
		hideSoftInputView();
		hideGiftPan();
	}

	/**
	 * Does nothing until the refresh layout is bound. Every path of the callback stops the
	 * spinner.
	 */
	private void getRankData(final int start) {
		if (rankRefreshLayout != null) {
			rankRefreshLayout.setRefreshing(true);
			Map<String, Object> announce = new HashMap<String, Object>();
			announce.put("aId", aid);
			announce.put("start", start);
			service.getAnnounceEnrolls(aid, 1, start,
					new ServiceResult<List<AnnounceEnrollBean>>(mActivity) {

						@Override
						public void success(
								List<AnnounceEnrollBean> announceRanks) {
							rankRefreshLayout.setRefreshing(false);
							if (announceRanks == null
									|| announceRanks.size() == 0) {
								// An empty first page locks swiping to TOP, which prevents pull-up
								// paging, and shows the empty view. An empty later page only shows
								// a "no more" toast.
								if (start == 0) {
									rankRefreshLayout
											.setDirection(SwipyRefreshLayoutDirection.TOP);
									rankEmptyView.showEmpty();
								} else {
									Utils.showToast(mActivity.getApplicationContext(), R.string.no_more);
								}
							} else {
								// Offset 0 replaces the list; any other offset appends.
								if (start == 0) {
									mData.clear();
								}
								mData.addAll(announceRanks);
								rankAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void error() {
							rankRefreshLayout.setRefreshing(false);
							Utils.showToast(mActivity,R.string.load_failed);
						}
					});
		}
	}

	/**
	 * Maps gift ids 1 to 8 to vote counts from 1 to 6000. Any other id returns 0, so the local
	 * count stays unchanged.
	 */
	private int changeGiftIdToPoll(int gift_id) {
		int poll = 0;
		switch (gift_id) {
		case 1:
			poll = 1;
			break;
		case 2:
			poll = 10;
			break;
		case 3:
			poll = 50;
			break;
		case 4:
			poll = 100;
			break;
		case 5:
			poll = 500;
			break;
		case 6:
			poll = 1000;
			break;
		case 7:
			poll = 2000;
			break;
		case 8:
			poll = 6000;
			break;
		}
		return poll;
	}

	/**
	 * Renders mData rows and also handles avatar taps through its onClick.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final AnnounceEnrollBean announceEnrollBean = mData.get(position);
			final ViewHolder holder;
			// Reuses a recycled row only if it carries a ViewHolder tag; otherwise it inflates a
			// new row and wires it up.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(mActivity,
						R.layout.announce_rank_item, null);
				holder = new ViewHolder();
				holder.tvRankIcon = (TextView) convertView
						.findViewById(R.id.tv_rank_icon);
				holder.ivRankIcon = (ImageView) convertView
						.findViewById(R.id.iv_rank_icon);
				holder.ivAvatar = (UserAvatarView) convertView
						.findViewById(R.id.iv_user_avatar);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_user_name);
				holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
				holder.tvRank = (TextView) convertView
						.findViewById(R.id.tv_user_rank);
				// When timeVar equals this literal, the vote button is hidden; otherwise the click
				// listener is attached. Both happen only at inflate time.
				if("已过期".equals(timeVar)){
					convertView.findViewById(R.id.bt_announce_vote).setVisibility(View.GONE);
				}else{
					convertView.findViewById(R.id.bt_announce_vote)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							AnalyticsAgent.singleClick("7.1.4");
							// The position is read from the button tag rather than captured,
							// because recycled rows keep this listener.
							mRankPostion = (Integer) v.getTag();
							showGiftPan();
						}
					});
				}
				convertView.setTag(holder);
			}
			holder.position = position;
			// The tag is re-set on every bind, so a recycled row's button reports its current
			// position.
			convertView.findViewById(R.id.bt_announce_vote).setTag(position);
			holder.ivRankIcon.setVisibility(View.GONE);
			// Shows the 1-based rank up to 999; position 999 and later show "...".
			if(position + 1<1000){
				holder.tvRankIcon.setText(""+(position + 1));	
			}else{
				holder.tvRankIcon.setText("...");
			}
			holder.ivAvatar.setStarPic(announceEnrollBean.getuPic());
			// The uid is stored as a string so that onClick can parse it back.
			holder.ivAvatar.setTag("" + announceEnrollBean.getuId());
			holder.ivAvatar.setOnClickListener(this);
			holder.tvName.setText(announceEnrollBean.getrNickname());
			 int num =announceEnrollBean.getNumber();
			 String strNum = "";
			 // Pads the number to three digits: 7 gives "007", 42 gives "042", and 123 stays
			 // "123".
			 if(num<10){
				 strNum="00"+num;
			 }else if(num<100){
				 strNum= "0"+num;
			 }else{
				 strNum="" +num;
			 }
			 holder.tvNum.setText(strNum);
			holder.tvRank.setText(mActivity.getString(
					R.string.announce_contribution_poll,
					announceEnrollBean.getrNum()));
			return convertView;
		}
		

		/**
		 * Caches a row's child views so rebinding skips repeated findViewById calls.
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

		/**
		 * Only avatar taps are handled. Integer.parseInt turns the uid tag set in getView back
		 * into an int for the homepage intent.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_user_avatar:
				AnalyticsAgent.singleClick("7.1.3");
				int uid = Integer.parseInt(v.getTag().toString());
				Intent intent = new Intent(mActivity,
						HomepageNewActivity_.class);
				intent.putExtra("user_id", uid);
				mActivity.startActivity(intent);
				break;
			}

		}
	}
}
