/*
 * Fills a grid of recommended videos. Each cell shows a thumbnail at a fixed height, a title, an
 * introduction and an optional view count. Tapping a cell opens VideoDetailActivity with the
 * video's "vid", optionally finishes a given activity, and records a click under moduleId. The
 * three shorter constructors chain into the six-argument one, defaulting isShowCount to false and
 * finishActivity to null.
 */
package org.rj.stars.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.VideoDetailActivity;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class VideoGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<RecVideo> list;
	/**
	 * Pixel height applied to each thumbnail's layout params when a cell is inflated.
	 */
	private int thumbHeight;
	// 是否显示观看次数
	private boolean isShowCount;
	// 模块id, 统计用
	private String moduleId;
	
	/**
	 * Finished right after the detail screen is started; null leaves the current screen open.
	 */
	private Activity finishActivity;

	public VideoGridViewAdapter(Context context, List<RecVideo> list,
			int thumbHeight, String moduleId) {
		this(context, list, thumbHeight, moduleId, false);
	}

	public VideoGridViewAdapter(Context context, List<RecVideo> list,
			int thumbHeight, String moduleId, boolean isShowCount) {
		this(context, list, thumbHeight, moduleId, isShowCount, null);
	}
	
	public VideoGridViewAdapter(Context context, List<RecVideo> list,
			int thumbHeight, String moduleId, Activity finishActivity) {
		this(context, list, thumbHeight, moduleId, false, finishActivity);
	}
	
	public VideoGridViewAdapter(Context context, List<RecVideo> list,
			int thumbHeight, String moduleId, boolean isShowCount, Activity finishActivity) {
		this.context = context;
		this.list = list;
		this.thumbHeight = thumbHeight;
		this.isShowCount = isShowCount;
		this.moduleId = moduleId;
		this.finishActivity = finishActivity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list == null || list.size() == 0) {
			EmptyView emptyView = new EmptyView(context);
			emptyView.showEmpty();
			// A null tag keeps this placeholder from being reused as a grid cell by the check
			// below.
			emptyView.setTag(null);
			return emptyView;
		}
		ViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_grid_video_v2, null);
			holder.tvIntroduction = (TextView) convertView.findViewById(R.id.tv_introduction);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			holder.ivThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			// The cast requires the thumbnail's layout params to be LinearLayout ones. The height
			// is set only at inflation, and recycled cells keep it.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.ivThumb.getLayoutParams();
			layoutParams.height = thumbHeight;
			holder.ivThumb.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RecVideo recVideo = list.get(position);
		holder.tvIntroduction.setText(recVideo.getIntroduction());
		holder.tvTitle.setText(recVideo.getTitle());
		StarApplication.mImageLoader.displayImage(recVideo.getThumb(), holder.ivThumb, StarApplication.defaultDisplayOptions);

		// A new listener is attached on every bind, capturing this position's recVideo so that a
		// recycled cell opens the video it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoDetailActivity.class);
				intent.putExtra("vid", recVideo.getVid());
				context.startActivity(intent);
				// 关闭当前界面
				if (finishActivity != null) {
					finishActivity.finish();
				}
				AnalyticsAgent.singleClick(moduleId);
			}
		});
		if (isShowCount) {
			holder.tvCount.setVisibility(View.VISIBLE);
			// Counts under 10000 are shown as is. Larger counts are rounded up to whole 万
			// (ten-thousands), e.g. 12345 gives ceil(1.2345)=2, so "2万", and 10000 gives "1万".
			if (recVideo.getClick() < 10000) {
				holder.tvCount.setText(recVideo.getClick() + "");
			} else {
				holder.tvCount.setText((int) Math.ceil(recVideo.getClick() * 1.0 / 10000) + "万");
			}
		} else {
			// Hidden explicitly so a recycled cell does not keep a count from an earlier bind.
			holder.tvCount.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView ivThumb;
		public TextView tvIntroduction;
		public TextView tvTitle;
		public TextView tvCount;
	}

}
