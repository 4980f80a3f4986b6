/*
 * Supplies round avatar thumbnails for a horizontal list of users. Besides binding rows, getView
 * tells an optional RefreshListener which part of the list is being drawn: the first item, the
 * last, or one in between. The user list is a public field that may be null, and then the adapter
 * reports no items.
 */
package org.rj.stars.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.utils.RoundImageView;

/**
 * HorizontalListView期间要用到的ListView的适配器
 */
public class HorizontalListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    public List<UserBeanNew> userBeanNews;
    public int count;
    private HorizontalListViewAdapter.ViewHolder vh;
    private UserBeanNew userBean;
    private RefreshListener mRefreshListener;

    public HorizontalListViewAdapter(Context con, int count,List<UserBeanNew> userBeanNews) {
        this.mInflater = LayoutInflater.from(con);
        this.mContext = con;
        this.count = count;
        this.userBeanNews = userBeanNews;
    }

    /**
     * Leaves userBeanNews null, so getCount returns 0 until the caller assigns the public list.
     */
    public HorizontalListViewAdapter(Context con, int count) {
        this.mInflater = LayoutInflater.from(con);
        this.mContext = con;
        this.count = count;
    }

    @Override
    public int getCount() {
        return userBeanNews != null ? userBeanNews.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return userBeanNews != null ? userBeanNews.size() : 0;
    }

    private static final String IMAGE_SUFFIX = "?imageMogr2/thumbnail/x100/crop/x100-0-0";
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Runs on every bind, not once: position 0 calls hlvaRefresh, the last position hlvaMore
        // and any other position hlvaNoRefresh. With a single item, position 0 is also the last,
        // and only hlvaRefresh fires because it is checked first.
        if (position == 0) {
            if (mRefreshListener != null) {
                mRefreshListener.hlvaRefresh();
            }
        } else if (position == getCount()-1) {
            if (mRefreshListener != null) {
                mRefreshListener.hlvaMore();
            }
        } else {
            if (mRefreshListener != null) {
                mRefreshListener.hlvaNoRefresh();
            }

        }
        if (convertView == null) {
            vh = new HorizontalListViewAdapter.ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.horizontallistview_item, null);
            vh.iv = (RoundImageView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(vh);
        } else {
            vh = (HorizontalListViewAdapter.ViewHolder) convertView.getTag();
        }
        userBean = userBeanNews.get(position);
        // IMAGE_SUFFIX is appended to a non-null avatar URL; a null avatar is still passed to the
        // loader, so the display options decide what a recycled view shows rather than its
        // previous image.
        if (userBean.getAvatar() != null) {
            StarApplication.mImageLoader.displayImage(userBean.getAvatar() + IMAGE_SUFFIX, vh.iv,
                    StarApplication.defaultDisplayOptions);
        }else{
            StarApplication.mImageLoader.displayImage(null, vh.iv,	StarApplication.defaultDisplayOptions);
        }
        return convertView;
    }

    private class ViewHolder {
        private RoundImageView iv;
    }

    public interface RefreshListener {
        public void hlvaRefresh();

        public void hlvaMore();

        public void hlvaNoRefresh();
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }
}
