/*
 * Shows announcement enrollees as a ranked list in their list order. Each row has a medal icon for
 * the first three, the rank number, avatar, nickname and a contribution count. Each row's vote
 * button carries its current position as a tag, and clicking it stores that position in
 * mRankPostion.
 */
package org.rj.stars.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import org.rj.stars.R;
import org.rj.stars.beans.AnnounceEnrollBean;
import org.rj.stars.ui.UserAvatarView;

/**
 *
 * 文件名:	AnnounceRankAdapter.java 
 * 
 * 文件功能: 支持排名当界面的Adapter
 */
public class AnnounceRankAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<AnnounceEnrollBean> mData;
    /**
     * Position of the row whose vote button was last clicked; zero until any click.
     */
    private int mRankPostion;

    public AnnounceRankAdapter(List<AnnounceEnrollBean> data, Activity activity) {
        this.mData = data;
        this.mActivity = activity;
    }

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
        AnnounceEnrollBean announceEnrollBean = mData.get(position);
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(mActivity, R.layout.announce_rank_item, null);
            holder = new ViewHolder();
            holder.rankIcon = (TextView) convertView.findViewById(R.id.iv_rank_icon);
            holder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_user_avatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.tvRank = (TextView) convertView.findViewById(R.id.tv_user_rank);
            // The listener is attached once per inflated row, but it reads the tag refreshed on
            // every bind, so a recycled row reports its current position.
            convertView.findViewById(R.id.bt_announce_vote).setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mRankPostion = (Integer) v.getTag();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;
        
        // Re-tagging on each bind keeps the button's position in step with the row it now shows.
        convertView.findViewById(R.id.bt_announce_vote).setTag(position);
        // Positions 0, 1 and 2 get the first, second and third icons; every later row shares one
        // icon.
        if (position == 0) {
            holder.rankIcon.setBackgroundResource(R.drawable.icon_first);
        } else if (position == 1) {
            holder.rankIcon.setBackgroundResource(R.drawable.icon_second);
        } else if (position == 2) {
            holder.rankIcon.setBackgroundResource(R.drawable.icon_third);
        } else {
            holder.rankIcon.setBackgroundResource(R.drawable.icon_other);
        }
        // Rank text is position plus one, so position 0 shows "1" and 998 shows "999"; from
        // position 999 on it shows "..".
        if (position >= 999) {
            holder.rankIcon.setText("..");
        } else {
            holder.rankIcon.setText((position + 1) + "");
        }
        holder.ivAvatar.setStarPic(announceEnrollBean.getuPic());
        holder.tvName.setText(announceEnrollBean.getrNickname());
        holder.tvRank.setText(mActivity.getString(R.string.announce_contribution_poll, announceEnrollBean.getrNum()));

        return convertView;
    }

    private class ViewHolder {
        TextView rankIcon;
        UserAvatarView ivAvatar;
        TextView tvName;
        TextView tvRank;
        public int position;
    }
}
