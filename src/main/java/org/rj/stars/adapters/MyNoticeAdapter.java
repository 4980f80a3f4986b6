/*
 * Binds a list of announcement or bar records into item_announce rows. Each row shows a cover
 * image, a name, the user's own status and a strip of participant avatars. The bean's type picks
 * both the participant list to show and where the title leads: type 1 opens the announcement
 * detail and type 2 opens the bar detail. As in the gifts adapter, getCount reports emptiness to
 * an optional OnDataChangeListener.
 */
package org.rj.stars.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BarDetailInfoActivity_;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MyNoticeActivity;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.compents.AnnounceItemClickListener;
import org.rj.stars.services.MyNoticeService;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class MyNoticeAdapter extends BaseAdapter implements View.OnClickListener{
	public OnDataChangeListener listener;
	private MyNoticeActivity activity;
	/**
	 * Held by reference; getCount and getView read it directly.
	 */
	private List<MyNoticeService.MyNoticeBean> noticeList;
	/**
	 * Extra key under which a type 2 row passes its aId to BarDetailInfoActivity_.
	 */
	private static final String BARBEANID="BarBeanId";
	private static final String CY="已参与";
	private static final String HX="已获选";
	private static final String BM="已报名";
	public MyNoticeAdapter() {
	}

	public MyNoticeAdapter(MyNoticeActivity activity,
			List<MyNoticeService.MyNoticeBean> data) {
		this.activity = activity;
		this.noticeList = data;
	}

	@Override
	public int getCount() {
		if (listener != null) {    //显示空页面
			int size = noticeList.size();
			if (size == 0) {
				listener.setOnDataChange(0);
			} else {
				listener.setOnDataChange(1);
			}
		}
		return noticeList.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the row being bound; getView reassigns it on every call.
	 */
	private Announce2ViewHolder mHolder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = View.inflate(activity, R.layout.item_announce, null);
			mHolder = new Announce2ViewHolder();
			mHolder.lly_title = (LinearLayout)convertView.findViewById(R.id.lly_title);
			mHolder.iv_notice_title_imgs = (ImageView)convertView.findViewById(R.id.iv_notice_title_imgs);
			mHolder.tv_notice_title = (TextView) convertView.findViewById(R.id.tv_notice_title);
			mHolder.tv_my_status = (TextView) convertView.findViewById(R.id.tv_my_status);
			mHolder.tv_notice_title1 = (TextView) convertView.findViewById(R.id.tv_notice_title1);
			mHolder.hsv_img_lly = (LinearLayout)convertView.findViewById(R.id.hsv_img_lly);
			convertView.setTag(mHolder);
		}else{
			mHolder = (Announce2ViewHolder) convertView.getTag();
		}
		
		// A recycled row still holds the last row's avatars; clearing them first stops the strip
		// from growing on each rebind.
		if(mHolder.hsv_img_lly.getChildCount() != 0)
		{
			mHolder.hsv_img_lly.removeAllViews(); 
		}
		
		final MyNoticeService.MyNoticeBean myNoticeBean = noticeList.get(position);
		new MyNoticeService.Notice();
		// Starts empty, so a type other than 1 or 2 shows no avatars.
		List<MyNoticeService.Notice> noticelist = new ArrayList<MyNoticeService.Notice>();
 		Integer type = myNoticeBean.type;
 		int status = 0;
 		// For type 1 the status picks the list: 2 uses cy, 1 uses cx and any other value uses bm.
 		// For example, status 1 sets the subtitle to 获选星模 and shows cx. Type 2 always uses bm.
 		if (type == 1)
 		{
 			if(myNoticeBean.status == 2)
 			{
 				status = 2;
 				mHolder.tv_notice_title1.setText("参与星模");
 				noticelist = myNoticeBean.cy;
 			}else if (myNoticeBean.status == 1)
			{
				status = 1;
				mHolder.tv_notice_title1.setText("获选星模");
				noticelist = myNoticeBean.cx;
			}else
			{
				status = 0;
				mHolder.tv_notice_title1.setText("报名星模");
				noticelist = myNoticeBean.bm;
			}
 		}else if (type == 2)
 		{
 			status = 0;
 			mHolder.tv_notice_title1.setText("报名星模");
 			noticelist = myNoticeBean.bm;
 		}
		
		// For type 1, both the title row and the subtitle open the announcement detail for aId,
		// logged as 45.1, whatever the status.
		if(type == 1)
		{
			// 跳转到公告详情
			if(status == 2)
			{
				mHolder.lly_title.setOnClickListener(new AnnounceItemClickListener(activity, myNoticeBean.aId, "45.1"));
				mHolder.tv_notice_title1.setOnClickListener(new AnnounceItemClickListener(activity, myNoticeBean.aId, "45.1"));
			}else
			{
				mHolder.lly_title.setOnClickListener(new AnnounceItemClickListener(activity, myNoticeBean.aId, "45.1"));
				mHolder.tv_notice_title1.setOnClickListener(new AnnounceItemClickListener(activity, myNoticeBean.aId, "45.1"));
			}
			
		}else if(type == 2)
		{
			// 跳转到贴吧
			mHolder.lly_title.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							BarDetailInfoActivity_.class);
					intent.putExtra(BARBEANID,myNoticeBean.aId);
					activity.startActivity(intent);
					
				}
				
			});
			mHolder.tv_notice_title1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,BarDetailInfoActivity_.class);
					intent.putExtra(BARBEANID,myNoticeBean.aId);
					activity.startActivity(intent);
					
				}
			});
		}
		StarApplication.mImageLoader.displayImage(myNoticeBean.pic,
				mHolder.iv_notice_title_imgs, StarApplication.defaultDisplayOptions);
		mHolder.tv_notice_title.setText(myNoticeBean.name);
		String status1= null;
		// myStatus 0 clears the status text, 1 shows the signed-up text and 2 shows the selected
		// text.
		if(myNoticeBean.myStatus == 0)
		{
			status1 = "";
		}else if(myNoticeBean.myStatus == 1)
		{
			status1 = BM;
		}else if (myNoticeBean.myStatus == 2)
		{
			status1 = HX;
		}
		mHolder.tv_my_status.setText(status1);
		// One avatar view is inflated per participant, in list order, e.g. three entries add three
		// avatars; each is drawn with type E.
		for(int i=0;i<noticelist.size();i++)
		{
			View headImage = LayoutInflater.from(activity).inflate(
					R.layout.item_announce_head_image, null);
			UserAvatarView noticeAvatar = (UserAvatarView) headImage.findViewById(R.id.iv_avatar);
			UserBean userBean=new UserBean();
			userBean.setAvatar(noticelist.get(i).pic);
			userBean.setType(UserType.E);
			noticeAvatar.setUserBean(userBean);
			// Final copies let the click listener capture the list and index; a tap logs 45.2 and
			// opens the homepage of that entry's uId.
			final  List<MyNoticeService.Notice> finalNotices = noticelist;
			final int finalI = i;
			headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AnalyticsAgent.singleClick("45.2");

					Intent intent = new Intent(activity, HomepageNewActivity_.class);
					intent.putExtra("user_id", finalNotices.get(finalI).uId);

					activity.startActivity(intent);

				}
			});

			mHolder.hsv_img_lly.addView(headImage);
		}
		 
		return convertView;
	}

	class Announce2ViewHolder {
		ImageView iv_head;
		ImageView iv_notice_title_imgs;
		TextView tv_notice_title;
		TextView tv_my_status;
		TextView tv_notice_title1;
		LinearLayout hsv_img_lly;
		View headImage;
		LinearLayout lly_title;
	}
	public interface OnDataChangeListener {
		void setOnDataChange(int i);
	}

	public void setOnDataChangeListener(OnDataChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View arg0) {
	}

}
