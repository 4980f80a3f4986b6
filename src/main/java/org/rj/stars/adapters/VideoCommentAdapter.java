/*
 * Turns a list of comments into list rows. Each row shows the sender's avatar, name and a "MM-dd
 * HH:mm" time, then either the comment text (with a reply header when it answers another user) or
 * a sent-gift line with a gift thumbnail. An empty list yields a single placeholder row. getView
 * stores the sender's id as the avatar's tag, and onClick reads that tag back to open the sender's
 * homepage.
 */
package org.rj.stars.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.beans.NewCommentBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;

public class VideoCommentAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private List<NewCommentBean> list;
	/**
	 * Compared with the reply target's id: when the target is this user, the reply header is left
	 * off the text.
	 */
	private int commentUid;
	private SimpleDateFormat dateFormat;

	public VideoCommentAdapter(Context context, List<NewCommentBean> list,
			int commentUid) {
		this.context = context;
		this.list = list;
		this.commentUid = commentUid;
		dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	}

	@Override
	public int getCount() {
		// Reports one row for an empty list so getView can show the placeholder, e.g. 0 comments
		// gives 1 and 3 comments give 3.
		return (list.size() == 0) ? 1 : list.size();
	}

	@Override
	public NewCommentBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list.size() == 0) {
			EmptyView emptyView = new EmptyView(context);
			emptyView.showEmpty();
			emptyView.setEmptyString(context.getString(R.string.no_comment));
			// A null tag marks the placeholder, so the check below inflates a fresh row instead of
			// casting its tag to a ViewHolder.
			emptyView.setTag(null);
			return emptyView;
		}
		ViewHolder holder;
		// A recycled view without a holder tag, such as the placeholder, is handled like a missing
		// convertView.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.moment_comment_item, null);
			holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.iv_comment_avatar);
			holder.userNameView = (UserNameView) convertView.findViewById(R.id.tv_comment_username);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.contentView = (EmoticonsTextView)convertView.findViewById(R.id.tv_moment_comment);
			holder.giftThumb = (ImageView)convertView.findViewById(R.id.iv_gift_thumb);
			// The adapter itself handles avatar taps, and onClick depends on the id tag set
			// further down in this method.
			holder.avatarView.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewCommentBean comment = list.get(position);
		UserBean fromUser = comment.getFromUser().toUserBean();
		UserBean toUser = null;
		if (comment.getToUser() != null) {
			toUser = comment.getToUser().toUserBean();
		}
		holder.avatarView.setUserBean(fromUser);
		holder.userNameView.setUserBean(fromUser);
		// getCreated is passed to Date, which reads it as epoch milliseconds.
		holder.timeView.setText(dateFormat.format(new Date(comment.getCreated())));
		
		if (comment.getGift() == null) {
			holder.giftThumb.setVisibility(View.GONE);
			// The reply header with the target's nickname is prefixed only when a target exists
			// and is not commentUid.
			if (toUser != null && commentUid != toUser.getId()) {
				holder.contentView.setText(context.getString(R.string.reply_header, toUser.getNickname())
						+ comment.getContent());
			} else {
				holder.contentView.setText(comment.getContent());
			}
		} else {
			// Gift rows replace the comment text with the sent_out_gift string and load the gift
			// image asynchronously into the thumbnail.
			holder.giftThumb.setVisibility(View.VISIBLE);
			holder.contentView.setText(context.getString(R.string.sent_out_gift, toUser.getNickname()));
			StarApplication.mImageLoader.displayImage(comment.getGift().getImageUrl(), holder.giftThumb, StarApplication.giftDisplayOptions);
		}
		
		// The id is stored as a String, and onClick parses it back with Integer.parseInt.
		holder.avatarView.setTag(fromUser.getId() + "");
		holder.userNameView.setTag(fromUser.getId() + "");
		// 必须查看是否非空
		if (toUser != null) {
			holder.contentView.setTag("id_" + toUser.getId());
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_comment_avatar: {
			final int uid = Integer.parseInt(v.getTag().toString());
			Intent intent = new Intent(context, HomepageNewActivity_.class);
			intent.putExtra("user_id", uid);
			context.startActivity(intent);
			break;
		}
		}
	}

	/**
	 * One holder is cached per inflated row through setTag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		public UserAvatarView avatarView;
		public UserNameView userNameView;
		public TextView timeView;
		public EmoticonsTextView contentView;
		private ImageView giftThumb;
	}

}
