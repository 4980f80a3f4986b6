/*
 * Binds a list of gift records into my_gift_item rows. Each row shows the sender's avatar and
 * name, the send time, who got the gift, an optional preview of the item the gift was given to,
 * and the gift image with its popularity. getView builds or reuses a ViewHolder kept in the row's
 * tag and fills it from one MyGiftBean. getCount also tells an optional OnDataChangeListener
 * whether the list is empty. Taps on the avatar or post name go through the shared onClick, which
 * opens a user homepage by the id held in the view's tag.
 */
package org.rj.stars.adapters;

import android.content.Intent;
import android.view.View;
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
import org.rj.stars.activities.MyGiftsActivity;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.services.MyGiftsService;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class MyGiftsAdapter extends BaseAdapter implements View.OnClickListener {
	private MyGiftsActivity activity;
	/**
	 * Held by reference, not copied, so changes the owner makes to this list show up on the next
	 * getCount or getView.
	 */
	private List<MyGiftsService.MyGiftBean> giftList;
	/**
	 * Current user's id, compared with each gift's recipient id to choose between the "received"
	 * text and the "sent to" text.
	 */
	private int mMyId;
	public OnDataChangeListener listener;

	/**
	 * Two-digit year, month, day, then 24-hour time; applied to each gift's created value taken as
	 * epoch milliseconds.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
	/**
	 * Holder of the row being bound right now; getView reassigns it on every call, so it only
	 * means something inside that call.
	 */
	private ViewHolder mHolder;
	/**
	 * Caches a row's child views so that a recycled row skips findViewById.
	 */
	private class ViewHolder{
	    public UserAvatarView giftAvatar; //gift-user-avatar
	    public UserNameView giftName; //gift-user-nickname
	    public TextView giftTime; //gift-time
	    public EmoticonsTextView giftSender; //gift-sender
	    public Button replyButton; //reply-gift-btn
	    
	    public View postContainer; //post-container
	    public ImageView postAvatar; //post-avatar
	    public View postVideoLabel; //post-video-label
	    public TextView postName; //post-nickname
	    public EmoticonsTextView postContent; //post-content
	    public ImageView giftImage; //gift-image
		public TextView giftValue;
	}
	public MyGiftsAdapter() {
	}

	public MyGiftsAdapter(MyGiftsActivity activity,
			List<MyGiftsService.MyGiftBean> giftList,int myid) {
		this.activity = activity;
		this.giftList = giftList;
		mMyId=myid;
	}

	@Override
	public int getCount() {
		if (listener != null) {    //显示空页面
			int size = giftList.size();
			if (size == 0) {
				listener.setOnDataChange(0);
			} else {
				listener.setOnDataChange(1);
			}
		}
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Child views are looked up only for a newly inflated row; a recycled row already carries
		// its holder in the tag.
		if(convertView==null){
			convertView = View.inflate(activity, R.layout.my_gift_item,null);
			mHolder = new ViewHolder();
			mHolder.giftAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_gift_user_avatar);
			// Listeners are attached once per inflated view, not per bind, because the target user
			// id is read from the tag at click time.
			mHolder.giftAvatar.setOnClickListener(this);
			mHolder.giftName = (UserNameView) convertView.findViewById(R.id.tv_gift_user_name);
			mHolder.giftTime = (TextView) convertView.findViewById(R.id.tv_gift_time);
			mHolder.giftSender = (EmoticonsTextView) convertView.findViewById(R.id.tv_gift_sender);
			
			mHolder.postContainer = convertView.findViewById(R.id.rl_post_container);
			mHolder.postAvatar = (ImageView) convertView.findViewById(R.id.iv_post_image);
			mHolder.postVideoLabel = convertView.findViewById(R.id.iv_post_video_label);
			mHolder.postName = (TextView) convertView.findViewById(R.id.tv_post_user_name);
			mHolder.postName.setOnClickListener(this);
			mHolder.postContent = (EmoticonsTextView) convertView.findViewById(R.id.tv_post_content);
			mHolder.giftImage = (ImageView) convertView.findViewById(R.id.iv_gift_image);
			mHolder.giftValue = (TextView) convertView.findViewById(R.id.tv_gift_value);
			
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		MyGiftsService.MyGiftBean itemInfo = giftList.get(position);

        // The fresh UserBean carries only the sender fields the avatar and name views need; a rank
        // of null or zero is left unset, e.g. sRank 3 is copied but sRank 0 is not.
        UserBean userBean = new UserBean();
        if(itemInfo.fromUser.sRank!=null&& itemInfo.fromUser.sRank.intValue()>0){
            userBean.setS_rank(itemInfo.fromUser.sRank);
        }
        if(itemInfo.fromUser.tRank!=null&&itemInfo.fromUser.tRank.intValue()>0){
            userBean.setT_rank(itemInfo.fromUser.tRank);
        }
        // Only type "E" is mapped; any other value keeps the bean's default type.
        if( itemInfo.fromUser.type.equals("E")) {
        	userBean.setType(UserType.E);
        }
        userBean.setNickname(itemInfo.fromUser.nickname);
        userBean.setAvatar(itemInfo.fromUser.avatar);
        mHolder.giftAvatar.setUserBean(userBean);
        // Stores the sender id as a string so that onClick can parse it back into the homepage's
        // user_id extra.
        mHolder.giftAvatar.setTag(itemInfo.fromUser.id + "");
        mHolder.giftName.setUserBean(userBean);
        mHolder.giftTime.setText(mDateFormat.format(new Date(itemInfo.created)));
        // If the recipient is the current user the row reads as received; otherwise it names the
        // recipient after an @.
        if(itemInfo.toUser.id == mMyId){
        	mHolder.giftSender.setText(activity.getString(R.string.receive_gift));
        }else{
        	mHolder.giftSender.setText("送给@" + itemInfo.toUser.nickname);
        	mHolder.giftSender.setTag("ANALYGENTREPORT:44.8:ANALYGENTREPORT" + "id_" + itemInfo.toUser.id);
        }
        String postImage = itemInfo.resThumb;
        // Types 4 and 3 hide the preview. Type 2 with a thumbnail shows it with the video label
        // and a fixed caption. Type 2 without a thumbnail falls through to the subtype branch
        // below. Each branch that shows the container sets the avatar and label visibility again,
        // because a recycled row keeps the last row's settings.
        if(itemInfo.resType == 4){ //隐藏post
        	mHolder.postContainer.setVisibility(View.GONE);
        }else if(itemInfo.resType == 3){ //隐藏post
        	mHolder.postContainer.setVisibility(View.GONE);
        }else if(itemInfo.resType == 2 && postImage != null){
        	mHolder.postContainer.setVisibility(View.VISIBLE);
        	mHolder.postAvatar.setVisibility(View.VISIBLE);
        	mHolder.postVideoLabel.setVisibility(View.VISIBLE);
        	StarApplication.mImageLoader.displayImage(itemInfo.resThumb, mHolder.postAvatar, StarApplication.defaultDisplayOptions);
        	mHolder.postName.setText("影视");
        	mHolder.postContent.setText(itemInfo.resContent);
        }else if(itemInfo.resType == 1){ //通告
        	mHolder.postContainer.setVisibility(View.VISIBLE);
        	mHolder.postAvatar.setVisibility(View.VISIBLE);
        	mHolder.postVideoLabel.setVisibility(View.GONE);
        	StarApplication.mImageLoader.displayImage(itemInfo.resThumb, mHolder.postAvatar, StarApplication.defaultDisplayOptions);
        	mHolder.postName.setText("通告");
        	mHolder.postContent.setText(itemInfo.resContent);
        }else { //按子类型显示：文字，图片，视频，通告
        	mHolder.postContainer.setVisibility(View.VISIBLE);
        	// Subtype 0 is text only; 1 and 2 add an image or video marker to the content; any
        	// other subtype adds the notice marker. In every case the caption is the recipient's
        	// nickname with a colon.
        	if(itemInfo.resSubType == 0){
        		mHolder.postAvatar.setVisibility(View.GONE);
            	mHolder.postVideoLabel.setVisibility(View.GONE);
            	mHolder.postName.setText(itemInfo.toUser.nickname + ":");
            	mHolder.postContent.setText(itemInfo.resContent);
        	}else if(itemInfo.resSubType == 1){// 图片
        		mHolder.postAvatar.setVisibility(View.VISIBLE);
        		mHolder.postVideoLabel.setVisibility(View.GONE);
        		mHolder.postName.setText(itemInfo.toUser.nickname + ":");
        		StarApplication.mImageLoader.displayImage(itemInfo.resThumb, mHolder.postAvatar, StarApplication.defaultDisplayOptions);
        		mHolder.postContent.setText(itemInfo.resContent + "[图片]");
        	}else if(itemInfo.resSubType == 2){// 视频
        		mHolder.postAvatar.setVisibility(View.VISIBLE);
        		mHolder.postVideoLabel.setVisibility(View.VISIBLE);
        		StarApplication.mImageLoader.displayImage(itemInfo.resThumb, mHolder.postAvatar, StarApplication.defaultDisplayOptions);
        		mHolder.postName.setText(itemInfo.toUser.nickname + ":");
        		mHolder.postContent.setText(itemInfo.resContent  + "[视频]");
        	}else{ //通告
        		mHolder.postAvatar.setVisibility(View.VISIBLE);
            	mHolder.postVideoLabel.setVisibility(View.GONE);
            	StarApplication.mImageLoader.displayImage(itemInfo.resThumb, mHolder.postAvatar, StarApplication.defaultDisplayOptions);
            	mHolder.postName.setText(itemInfo.toUser.nickname + ":");
            	mHolder.postContent.setText(itemInfo.resContent + "[通告]");
        	}
        }
        
        StarApplication.mImageLoader.displayImage(itemInfo.gift.imageUrl, mHolder.giftImage, StarApplication.defaultDisplayOptions);
        // The popularity is wrapped in full-width brackets, e.g. popularity 5 gives （人气+5）.
        mHolder.giftValue.setText("（人气+" + itemInfo.gift.popularity + "）");
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Avatar and post-name clicks share one path: log the click, then open the homepage of the
		// user whose id is in the view's tag.
		switch (view.getId()) {
		case R.id.iv_gift_user_avatar:
		case R.id.tv_post_user_name:
			AnalyticsAgent.singleClick("44.4");
			Object tag=view.getTag();
			// A view without a tag opens nothing.
			if(tag!=null){
				// The tag must be a decimal integer string; otherwise parseInt throws
				// NumberFormatException.
				int id=Integer.parseInt(tag.toString());
				Intent intent = new Intent(activity, HomepageNewActivity_.class);
				intent.putExtra("user_id", id);

				activity.startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Called from getCount with 0 when the list is empty and 1 when it has rows.
	 */
	public interface OnDataChangeListener {
		void setOnDataChange(int i);
	}

	public void setOnDataChangeListener(OnDataChangeListener listener) {
		this.listener = listener;
	}

}
