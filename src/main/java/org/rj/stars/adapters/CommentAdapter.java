/*
 * Binds gift-and-comment beans to moment comment rows, or to a single "no comment" placeholder
 * when the list is empty. Each row shows the sender's avatar and name, a month-day time stamp, and
 * either a gift line with a thumbnail or the comment text. The comment text gets a reply header
 * unless the comment targets the blog owner. Sender ids are stored as view tags so an avatar click
 * can open that user's homepage.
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
import org.rj.stars.beans.CommentGiftBean;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;

public class CommentAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<CommentGiftBean> mCommentBeans;
    /**
     * Built once with pattern "MM-dd HH:mm", so times show without a year.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Id of the blog owner; comments aimed at this id get no reply header.
     */
    private int blogUserId;
    
    public CommentAdapter(Context context, List<CommentGiftBean> beans, int blogUserId) {
        this.mContext = context;
        this.mCommentBeans = beans;
        this.blogUserId = blogUserId;
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    }
    
    @Override
    public int getCount() {
        // One row is still reported for an empty list so the placeholder can show.
        return mCommentBeans.size() == 0 ? 1 : mCommentBeans.size();
    }

    @Override
    public CommentGiftBean getItem(int position) {
        return mCommentBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(mCommentBeans.size() == 0 && position == 0) {
            EmptyView emptyView = new EmptyView(mContext);
            emptyView.showEmpty();
            emptyView.setEmptyString(mContext.getString(R.string.no_comment));
            // The null tag fails the reuse check below, so a new row is inflated instead of the
            // placeholder being cast to a holder.
            emptyView.setTag(null);
            return emptyView;
        }
        ViewHolder holder = null;
        if(convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.moment_comment_item, null);
            holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.iv_comment_avatar);
            holder.userNameView = (UserNameView) convertView.findViewById(R.id.tv_comment_username);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.contentView = (EmoticonsTextView) convertView.findViewById(R.id.tv_moment_comment);
            holder.giftThumb = (ImageView) convertView.findViewById(R.id.iv_gift_thumb);
            
            holder.avatarView.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CommentGiftBean commentBean = mCommentBeans.get(position);
        holder.avatarView.setUserBean(commentBean.getFrom_user());
        holder.userNameView.setUserBean(commentBean.getFrom_user());
        // getCreated is taken as seconds and scaled to milliseconds; 1000L makes the product a
        // long, so 3,000,000 s becomes 3,000,000,000 ms without int overflow.
        holder.timeView.setText(dateFormat.format(new Date(commentBean.getCreated() * 1000L)));
        if(commentBean.getGift() != null) {
            holder.giftThumb.setVisibility(View.VISIBLE);
            holder.contentView.setText(mContext.getString(R.string.sent_out_gift , commentBean.getTo_user().getNickname()));
            StarApplication.mImageLoader.displayImage(commentBean.getGift().getImage_url(), holder.giftThumb, StarApplication.giftDisplayOptions);
        } else {
            holder.giftThumb.setVisibility(View.GONE);
            // Comparing the target id with blogUserId decides between the bare content and the
            // reply header with the target's nickname.
            if(blogUserId == commentBean.getTo_user().getId()) {
                holder.contentView.setText(commentBean.getContent());
            } else {
                holder.contentView.setText(mContext.getString(R.string.reply_header , commentBean.getTo_user().getNickname()) + commentBean.getContent());
            }
        }
        // The sender id goes in as a string so onClick can turn it back into an int.
        holder.avatarView.setTag(""+commentBean.getFrom_user().getId());
        holder.userNameView.setTag(""+commentBean.getFrom_user().getId());
        // The content tag carries the target user's id behind the "id_" prefix.
        holder.contentView.setTag("id_"+commentBean.getTo_user().getId());
        return convertView;
    }
    
    private class ViewHolder {
        public UserAvatarView avatarView;
        public UserNameView userNameView;
        public TextView timeView;
        public EmoticonsTextView contentView;
        private ImageView giftThumb; 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_comment_avatar:
            // The tag holds the sender id set in getView; it is parsed and passed as the "user_id"
            // extra.
            int uid = Integer.parseInt(v.getTag().toString());
            Intent intent = new Intent(mContext, HomepageNewActivity_.class);
            
            intent.putExtra("user_id", uid);
            mContext.startActivity(intent);
            break;
        }
    }
}
