/*
 * Turns a list of `MyCommentBean` into rows showing the commenter, the comment time, the comment
 * text and a summary of the item commented on. The two-argument constructor reads the current
 * user's id from `SessionManager`. That id decides whether a reply header is prefixed to the text.
 * `getCount` also reports to an optional `OnDataChangeListener` whether the list is empty. Taps on
 * the commenter avatar or the post name log an analytics click and open `HomepageNewActivity_` for
 * the user id stored in the tapped view's tag.
 */
package org.rj.stars.adapters;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MyCommentsActivity;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.services.MyCommentsService.MyCommentBean;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.analytics.AnalyticsAgent;

@SuppressLint("SimpleDateFormat")
public class MyCommentsAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Public so callers can set the activity and list directly; the no-argument constructor leaves
     * both unset, so they must be assigned before the list view uses the adapter.
     */
    public MyCommentsActivity activity;
    public List<MyCommentBean> commentList;

    /**
     * Compared with each comment's target user to skip the reply header when the reply is
     * addressed to the current user; stays 0 with the no-argument constructor.
     */
    private int mMyId;
    /**
     * Formats `created`, which `new Date(long)` treats as milliseconds since the epoch, as
     * two-digit year, month, day, hour and minute.
     */
    private SimpleDateFormat mDateFormat;

    public OnDataChangeListener listener;

    public MyCommentsAdapter(){
        mDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    public MyCommentsAdapter(MyCommentsActivity activity, List<MyCommentBean> commentList) {
        this.mMyId = SessionManager.getmInstance(activity).getID();
        this.mDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
        this.activity = activity;
        this.commentList = commentList;
    }

    @Override
    public int getCount() {
        // The list view can call `getCount` many times per layout, so the listener is told
        // repeatedly: 0 when the list is empty, 1 otherwise.
        if(listener!= null){
            int count = commentList.size();
            if(count == 0){
                listener.setOnDataChange(0);
            }else{
                listener.setOnDataChange(1);
            }
        }
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Click listeners are attached only when a row is first inflated; recycled rows keep them.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.my_comment_item, null);

            mHolder = new ViewHolder();

            mHolder.commentAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_comment_user_avatar);
            mHolder.commentAvatar.setOnClickListener(this);
            mHolder.commentName = ((UserNameView) convertView.findViewById(R.id.tv_comment_user_name));
            mHolder.commentTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
            mHolder.commentContent = (EmoticonsTextView) convertView.findViewById(R.id.tv_comment_content);

            mHolder.postContainer = convertView.findViewById(R.id.rl_post_container);
            mHolder.postAvatar = (ImageView) convertView.findViewById(R.id.iv_post_image);
            mHolder.postVideoLabel = convertView.findViewById(R.id.iv_post_video_label);
            mHolder.postName = (TextView) convertView.findViewById(R.id.tv_post_user_name);
            mHolder.postName.setOnClickListener(this);
            mHolder.postContent = (EmoticonsTextView) convertView.findViewById(R.id.tv_post_content);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        MyCommentBean commentBean = commentList.get(position);

        // A fresh `UserBean` is built from the comment's sender for the avatar and name views.
        // Ranks are copied only when non-null and positive, so null, 0 or negative leave the
        // bean's defaults.
        UserBean fromUser = new UserBean();
        if (commentBean.fromUser.sRank != null && commentBean.fromUser.sRank > 0) {
            fromUser.setS_rank(commentBean.fromUser.sRank);
        }

        if (commentBean.fromUser.tRank != null && commentBean.fromUser.tRank > 0) {
            fromUser.setT_rank(commentBean.fromUser.tRank);
        }

        // `type` must be non-null here; only "E" maps to `UserType.E`, and any other value leaves
        // the bean's default type.
        if (commentBean.fromUser.type.equals("E")) {
            fromUser.setType(UserType.E);
        }

        fromUser.setNickname(commentBean.fromUser.nickname);
        fromUser.setAvatar(commentBean.fromUser.avatar);
        mHolder.commentAvatar.setUserBean(fromUser);
        // The id is stored as a string; `onClick` parses it back with `Integer.parseInt`.
        mHolder.commentAvatar.setTag("" + commentBean.fromUser.id);

        mHolder.commentName.setUserBean(fromUser);
        mHolder.commentTime.setText(mDateFormat.format(new Date(commentBean.created)));


        // The reply header is shown only when the comment targets someone other than the current
        // user. For example, with `toUser.id` 7 and `mMyId` 3, the text becomes the formatted
        // `reply_header` with the target's nickname, followed by the content.
        if (commentBean.toUser == null) {
            mHolder.commentContent.setText(commentBean.content);
        } else if (commentBean.toUser.id == mMyId) {
            mHolder.commentContent.setText(commentBean.content);
        } else {
            mHolder.commentContent.setText(activity.getString(R.string.reply_header, commentBean.toUser.nickname) + commentBean.content);
            mHolder.commentContent.setTag("ANALYGENTREPORT:43.8:ANALYGENTREPORTid_" + commentBean.toUser.id);
        }

        //获取评论回复内容，如果有的话
        String resThumb = commentBean.resThumb;
        // Null content becomes "" so the prefixed forms below show just the prefix instead of
        // "null".
        String resContent = commentBean.resContent == null ? "" : commentBean.resContent;
        // `resType` 2 gets the film layout only when a thumbnail exists; with a null `resThumb` it
        // falls through to the `resSubType` branches below.
        if (commentBean.resType == 2 && resThumb != null) { // 如果是影视
            mHolder.postAvatar.setVisibility(View.VISIBLE);
            mHolder.postVideoLabel.setVisibility(View.VISIBLE);
            StarApplication.mImageLoader.displayImage(commentBean.resThumb, mHolder.postAvatar, StarApplication.defaultDisplayOptions);
            mHolder.postName.setText("影视");
            mHolder.postContent.setText(resContent);
        } else if (commentBean.resType == 1) {//如果是通告
            mHolder.postAvatar.setVisibility(View.VISIBLE);
            mHolder.postVideoLabel.setVisibility(View.GONE);
            StarApplication.mImageLoader.displayImage(commentBean.resThumb,mHolder.postAvatar,StarApplication.defaultDisplayOptions);
            mHolder.postName.setText("通告");
            mHolder.postContent.setText(resContent);
        }else {
            if (commentBean.resSubType == 0) {
                mHolder.postAvatar.setVisibility(View.GONE);
                mHolder.postVideoLabel.setVisibility(View.GONE);
                mHolder.postName.setText(commentBean.resUserName);
                mHolder.postContent.setText(resContent);
            } else if (commentBean.resSubType == 1) {//图片
                mHolder.postAvatar.setVisibility(View.VISIBLE);
                mHolder.postVideoLabel.setVisibility(View.GONE);
                mHolder.postName.setText(commentBean.resUserName);
                StarApplication.mImageLoader.displayImage(commentBean.resThumb, mHolder.postAvatar, StarApplication.defaultDisplayOptions);
                mHolder.postContent.setText("[图片]" + resContent);
            } else if (commentBean.resSubType == 2) {//视频
                mHolder.postAvatar.setVisibility(View.VISIBLE);
                mHolder.postVideoLabel.setVisibility(View.VISIBLE);
                StarApplication.mImageLoader.displayImage(commentBean.resThumb, mHolder.postAvatar, StarApplication.defaultDisplayOptions);
                mHolder.postName.setText(commentBean.resUserName);
                mHolder.postContent.setText("[视频]" + resContent);
            } else {
                mHolder.postAvatar.setVisibility(View.VISIBLE);
                mHolder.postVideoLabel.setVisibility(View.GONE);
                StarApplication.mImageLoader.displayImage(commentBean.resThumb, mHolder.postAvatar, StarApplication.defaultDisplayOptions);
                mHolder.postName.setText(commentBean.resUserName);
                mHolder.postContent.setText("[通告]" + resContent);
            }
        }
        return convertView;
    }

    /**
     * Reassigned on every `getView` call; it refers only to the row currently being bound.
     */
    private ViewHolder mHolder;

    private class ViewHolder {
        public UserAvatarView commentAvatar;
        public UserNameView commentName;
        public TextView commentTime;
        public EmoticonsTextView commentContent;
        public View postContainer;
        public ImageView postAvatar;
        public View postVideoLabel;
        public TextView postName;
        public EmoticonsTextView postContent;
        public Button replyButton;
    }

    @Override
    public void onClick(View v) {

        // Both views share one handler, since each carries the target user id in its tag.
        switch(v.getId()){
            case R.id.iv_comment_user_avatar:
            case R.id.tv_post_user_name:
            {
                // The click is logged before the tag check, so it is recorded even when no page
                // opens.
                AnalyticsAgent.singleClick("43.4");
                Object tag = v.getTag();
                if (null != tag) {
                    // Expects a numeric tag such as the avatar's id string; a non-numeric tag
                    // would throw `NumberFormatException`.
                    int userId = Integer.parseInt(tag.toString());
                    final Intent intent = new Intent(activity, HomepageNewActivity_.class);
                    intent.putExtra("user_id", userId);
                    activity.startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * 数据绑定监听器
     */
    public interface OnDataChangeListener {
        /**
         * Receives 0 when the comment list is empty and 1 when it has items.
         */
        public void setOnDataChange(int value);
    }

    public void setOnDataChangeListener(OnDataChangeListener mListener) {
        this.listener = mListener;
    }
}
