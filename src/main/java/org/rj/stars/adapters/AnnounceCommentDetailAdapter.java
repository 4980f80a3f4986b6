/*
 * Binds comment beans to the same comment row layout as the announcement list, but has no
 * placeholder row, so an empty list yields zero rows. getCount also reports emptiness to an
 * optional OnDataChangeListener, passing 0 when the list is empty and 1 otherwise, so the owner
 * can show its own empty state. The user id is carried as a string tag from getView to onClick,
 * which opens that user's homepage.
 */
package org.rj.stars.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.beans.CommentUserBean;
import org.rj.stars.beans.NewCommentBean;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class AnnounceCommentDetailAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private List<NewCommentBean> mCommentBeans;
	private String report;
	private String report4At;
	/**
	 * Public, so it can be set directly or through setOnDataChangeListener; null means no
	 * notifications.
	 */
	public OnDataChangeListener listener;

	public interface OnDataChangeListener {

		/**
		 * Receives 0 for an empty list and 1 for a non-empty one, not the actual size.
		 */
		public void setOnDataChange(int size);
	}

	public AnnounceCommentDetailAdapter(Context context, List<NewCommentBean> beans) {
		this.mContext = context;
		this.mCommentBeans = beans;
	}

	public AnnounceCommentDetailAdapter(Context context, List<NewCommentBean> beans, String report) {
		this.mContext = context;
		this.mCommentBeans = beans;
		this.report = report;
	}

	public AnnounceCommentDetailAdapter(Context context, List<NewCommentBean> beans, String report,
			String report4At) {
		this.mContext = context;
		this.mCommentBeans = beans;
		this.report = report;
		this.report4At = report4At;
	}

	@Override
	public int getCount() {
		// The callback fires on every getCount call, including the one getView makes for each row,
		// so the listener must tolerate repeated calls.
		if (listener != null) {
			int size = mCommentBeans.size();
			if (size == 0) {
				listener.setOnDataChange(0);
			} else {
				listener.setOnDataChange(1);
			}

		}
		return mCommentBeans.size();
	}

	public void setOnDataChangeListener(OnDataChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public NewCommentBean getItem(int position) {
		return mCommentBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Reuses a recycled row only when it carries a holder tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.announce_comment_item, null);
			holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.iv_comment_avatar);
			holder.userNameView = (UserNameView) convertView.findViewById(R.id.tv_comment_username);
			holder.contentView = (EmoticonsTextView) convertView.findViewById(R.id.tv_moment_comment);
			holder.giftThumb = (ImageView) convertView.findViewById(R.id.iv_gift_thumb);
			holder.tvPoll = (TextView) convertView.findViewById(R.id.tv_comment_poll);

			// Avatar clicks go to onClick below, which reads the id string set in the tag during
			// binding.
			holder.avatarView.setOnClickListener(this);
			holder.viewDistance = convertView.findViewById(R.id.view_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewCommentBean commentBean = mCommentBeans.get(position);
		CommentUserBean commentUserBean = commentBean.getFromUser();

		if (commentUserBean != null) {
			holder.avatarView.setPic(commentUserBean.getAvatar(), commentUserBean.getType().toString());
			holder.userNameView.setNickname(mContext, commentUserBean.getNickname(), commentUserBean.gettRank(),
					commentUserBean.getsRank());
			holder.avatarView.setTag("" + commentUserBean.getId());
			holder.userNameView.setTag("" + commentUserBean.getId());
		} else {
			// Cleared tags stop a recycled row from opening the previous row's user.
			holder.avatarView.setTag(null);
			holder.userNameView.setTag(null);
		}

		if (commentBean.getGift() != null && commentBean.getToUser() != null) {
			String toUserName = commentBean.getToUser().getNickname();
			if (toUserName == null) {
				toUserName = "";
			}
			// A target nickname such as "Stargazer" is shortened to "Starga..." for gift rows.
			if (toUserName.length() > 6) {
				toUserName = toUserName.substring(0, 6) + "...";
			}
			holder.giftThumb.setVisibility(View.VISIBLE);
			holder.tvPoll.setVisibility(View.VISIBLE);
			holder.tvPoll.setText(mContext.getString(R.string.announce_comment_poll, commentBean.getGift()
					.getPrice().intValue()));
			holder.contentView.setText(mContext.getString(R.string.sent_out_gift, toUserName));
			StarApplication.mImageLoader.displayImage(commentBean.getGift().getImageUrl(), holder.giftThumb,
					StarApplication.giftDisplayOptions);
		} else {
			holder.giftThumb.setVisibility(View.GONE);
			holder.tvPoll.setVisibility(View.GONE);
			// An empty or missing target nickname drops the reply header and shows only the
			// content.
			if (commentBean.getToUser() != null
					&& !TextUtils.isEmpty(commentBean.getToUser().getNickname())) {
				holder.contentView.setText(mContext.getString(R.string.reply_header, commentBean.getToUser()
						.getNickname()) + commentBean.getContent());
			} else {
				holder.contentView.setText(commentBean.getContent());
			}
		}
		if (commentBean.getToUser() != null) {
			if (report4At != null) {
				// With report4At "x" and target id 5 the tag is
				// "ANALYGENTREPORT:x:ANALYGENTREPORTid_5", otherwise "id_5".
				holder.contentView.setTag("ANALYGENTREPORT:" + report4At + ":ANALYGENTREPORTid_"
						+ commentBean.getToUser().getId());
			} else {
				holder.contentView.setTag("id_" + commentBean.getToUser().getId());
			}
		}
		// Hides the separator under the last row; this getCount call also triggers the listener.
		if (position == getCount() - 1) {
			holder.viewDistance.setVisibility(View.GONE);
		} else {
			holder.viewDistance.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		public UserAvatarView avatarView;
		public UserNameView userNameView;
		public EmoticonsTextView contentView;
		private ImageView giftThumb;
		private TextView tvPoll;
		private View viewDistance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_comment_avatar:
			if (report != null) {
				AnalyticsAgent.singleClick(report);
			}
			// A row without a sender id still logs the analytics event but opens nothing.
			if (v.getTag() == null) {
				break;
			}
			int uid = Integer.parseInt(v.getTag().toString());
			Intent intent = new Intent(mContext, HomepageNewActivity_.class);
			intent.putExtra("user_id", uid);
			mContext.startActivity(intent);
			break;
		}
	}
}
