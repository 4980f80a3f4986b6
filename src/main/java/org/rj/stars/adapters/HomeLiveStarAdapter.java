/*
 * Fills a list of live-broadcast entries, with each row showing the host's avatar and name, city,
 * audience count, a large image and the broadcast subject. The adapter handles avatar taps itself.
 * getView stores the host's uid as the avatar view's tag, and onClick reads it back to open that
 * user's homepage. Each tap is logged under the analytics key given to the constructor.
 */
package org.rj.stars.adapters;

import android.app.Activity;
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
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.beans.UserBean;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class HomeLiveStarAdapter extends BaseAdapter implements View.OnClickListener{

    private Activity mActivity;
    private List<LiveInfo> liveStarList;
    /**
     * Analytics event key sent on each avatar tap; supplied by the caller.
     */
    private String report;
    private LiveStarHolder mHolder;

    public HomeLiveStarAdapter(Activity activity,
                               List<LiveInfo> liveStarList, String report) {
        mActivity = activity;
        this.liveStarList = liveStarList;
        this.report = report;
    }

    @Override
    public int getCount() {
        return liveStarList.size();
    }

    @Override
    public Object getItem(int position) {
        return liveStarList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveInfo liveStar = liveStarList.get(position);
        // A row is inflated only when no recycled view is passed and the entry is non-null;
        // otherwise the holder is read from the recycled view's tag.
        if (convertView == null && liveStar != null) {
            convertView = View.inflate(mActivity, R.layout.home_live_star_item,
                    null);
            mHolder = new LiveStarHolder();
            mHolder.ivLiveUser = (UserAvatarView) convertView
                    .findViewById(R.id.iv_live_user_avatar);
            mHolder.tvLiveUser = (UserNameView) convertView
                    .findViewById(R.id.tv_live_user_name);
            mHolder.tvLiveCity = (TextView) convertView
                    .findViewById(R.id.tv_live_city);
            mHolder.tvLiveNum = (TextView) convertView
                    .findViewById(R.id.tv_live_num);
            mHolder.ivStar = (ImageView) convertView
                    .findViewById(R.id.iv_star);
            mHolder.tvComment = (TextView) convertView
                    .findViewById(R.id.tv_comment);
            convertView.setTag(mHolder);
        } else {
            mHolder = (LiveStarHolder) convertView.getTag();
        }

        UserBean userBean=new UserBean();
        userBean.setNickname(liveStar.getNickname());
        userBean.setAvatar(liveStar.getAvatar());
        userBean.setId(liveStar.getUid());
        mHolder.ivLiveUser.setUserBean(userBean);
        // The row view's tag holds the holder, so the uid goes on the avatar view itself, and
        // onClick uses it to tell which host was tapped.
        mHolder.ivLiveUser.setOnClickListener(this);
        mHolder.ivLiveUser.setTag(userBean.getId());
        mHolder.tvLiveUser.setUserBean(userBean);

        // A null or empty city falls back to the unknown-city string.
        if (!TextUtils.isEmpty(liveStar.getCity())) {
            mHolder.tvLiveCity.setText(liveStar.getCity());
        } else {
            mHolder.tvLiveCity.setText(R.string.home_live_city_unknown);
        }

        // Counts of zero or below show as "0", so a negative count never appears; 57 shows as
        // "57".
        if(liveStar.getAudiences()<=0){
            mHolder.tvLiveNum.setText("0");
        }else{
            mHolder.tvLiveNum.setText(liveStar.getAudiences()+"");
        }

        // The large image loads from the same avatar URL as the small avatar, through the
        // application-wide image loader and default options.
        StarApplication.mImageLoader.displayImage(liveStar.getAvatar(), mHolder.ivStar,
                StarApplication.defaultDisplayOptions);
        mHolder.tvComment.setText(liveStar.getSubject());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the avatar id is handled; clicks from any other view do nothing.
        switch (v.getId()){
            case R.id.iv_live_user_avatar:
                AnalyticsAgent.singleClick(report);
                // Unboxes the tag set in getView, which must be an Integer for the cast to
                // succeed.
                int uid=(Integer) v.getTag();
                Intent intent=new Intent(mActivity, HomepageNewActivity_.class);
                intent.putExtra("user_id", uid);
                mActivity.startActivity(intent);
                break;
        }
    }

    class LiveStarHolder {
        UserAvatarView ivLiveUser;
        UserNameView tvLiveUser;
        TextView tvLiveCity;
        TextView tvLiveNum;
        ImageView ivStar;
        TextView tvComment;
    }
}
