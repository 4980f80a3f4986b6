/*
 * Lists the comments tied to the signed-in account, each shown with the post it belongs to, in a
 * list that can be pulled at both ends. setupViews loads the cached list, attaches the adapter,
 * requests the newest page and resets the stored new_reply count to 0 in a per-account preferences
 * file. A top pull asks for comments newer than the first row (direction 1), and a bottom pull
 * asks for ones older than the last row (direction 0). CommentsCallback merges each response into
 * comments and caches the whole list. Tapping a row opens its post, and onResume rebuilds the
 * custom action bar each time.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.CommentBean;
import org.rj.stars.emoji.EmoticonsTextView;
import org.rj.stars.services.CommentService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.listview_layout)
public class CommentsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;

	private CommentService commentService;
	// 数据
	List<CommentService.AllCommentHolder> comments;
	/**
	 * Reads comments directly, so every change to the list must be followed by
	 * notifyDataSetChanged.
	 */
	CommentsAdapter adapter;
	/**
	 * Used to build the preferences file name, to open the user's own homepage and to decide
	 * whether a comment gets a reply prefix.
	 */
	int accountId;
	/**
	 * Holds the cursor of the latest older or newer load; a refresh that starts from setupViews
	 * passes 0 without touching it.
	 */
	private int pagingId;
	/**
	 * A "no more" footer, hidden until a request for older comments comes back empty.
	 */
	View footerView;

	@AfterViews
	void setupViews() {
		setCurrentModuleId("13");
		SessionManager acct = SessionManager.getmInstance(this);
		accountId = acct.getID();
		// BOTH allows pulls at the top and at the bottom, which onRefresh maps to newer and older
		// loads.
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
		refreshLayout.setOnRefreshListener(this);
		// A 10dp gap between rows; at density 3.0 that is 30px.
		listView.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics()));
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		footerView = View.inflate(this, R.layout.no_more_view, null);
		// The false argument makes the footer unselectable, and it is added before setAdapter,
		// which older Android versions require for footers.
		listView.addFooterView(footerView, null, false);
		ViewUtils.hide(footerView);

		// 初始化adapter
		comments = new ArrayList<>();
		loadCachedComments();
		adapter = new CommentsAdapter(this);
		listView.setAdapter(adapter);
		// 请求数据
		commentService =  StarApplication.mRestAdapter.create(CommentService.class);
		emptyView.showLoading();
		refreshLayout.setRefreshing(true);
		// Paging id 0 with direction 0 is a full reload, and the callback clears the list before
		// adding results.
		fetchComments(0, 0);
		// 重置消息通知
		getSharedPreferences("org.rj.stars.msg_" + accountId, Context.MODE_PRIVATE)
				.edit().putInt("new_reply", 0).apply();
	}

	/* 评论加载更多 */
	private void loadOlderComments() {
		pagingId = 0;
		// With an empty list the cursor stays 0, so a bottom pull becomes a full reload. Otherwise
		// the last row's id is used; for example, id 812 requests comments older than 812.
		if (comments.size() > 0) {
			pagingId = comments.get(comments.size() - 1).comment.getId();
		}
		fetchComments(pagingId, 0);
	}

	/* 评论加载更新 */
	private void loadNewerComments() {
		pagingId = 0;
		if (comments.size() > 0) {
			// The first row's id is the cursor for newer comments; with an empty list 0 triggers a
			// full reload.
			pagingId = comments.get(0).comment.getId();
		}
		fetchComments(pagingId, 1);
	}

	/* 获取后台评论 */
	private void fetchComments(int pagingId, final int direction) {
		LogUtil.d("comment", "get comments start id:" + pagingId);
		// Asks for 10 comments per request; direction and the cursor are passed to the callback so
		// it can choose between replacing, prepending and appending.
		commentService.getAllComments(pagingId, 10, direction,
				new CommentsCallback(this, direction, pagingId));
	}

	// 客户端本地存储评论
	private final String cacheKey = "all_my_comments";

	/* 读取评论缓存数据 */
	private void loadCachedComments() {
		String json = loadCache(cacheKey);
		// When nothing has been cached the list stays empty until the first response arrives.
		if (json != null) {
			List<CommentService.AllCommentHolder> cachedComments = new Gson()
					.fromJson(json, new CommentsTypeToken(this).getType());
			comments.clear();
			comments.addAll(cachedComments);
		}
	}

	final void saveComments() {
		// The entire list is serialized under one key, including every page loaded so far in
		// either direction.
		saveCache(cacheKey, new Gson().toJson(comments));
	}

	// 评论翻页或者顶端刷新
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			loadNewerComments();
		} else {
			loadOlderComments();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header count is subtracted so that p indexes comments; the footer cannot be clicked
		// because it was added as unselectable.
		final int p = position - listView.getHeaderViewsCount();
		BlogBean blog = comments.get(p).post;
		// A holder without a post gets a toast instead of a detail screen.
		if (blog == null) {
			Utils.showToast(getApplicationContext(), R.string.blog_not_exist);
		} else {
			Intent intent = new Intent(this, MomentDetailActivity_.class);
			intent.putExtra("moment", blog);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with RESULT_OK reloads newer comments, and in that branch
		// super.onActivityResult is not called.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			refreshLayout.setRefreshing(true);
			loadNewerComments();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		// The action bar is rebuilt before super.onResume on every resume, so returning to the
		// screen restores its custom view.
		setupActionBar();
		super.onResume();
	}

	/* actionBar功能：回退、跳转我的界面 */
	public void setupActionBar() {
		ActionBar actionBar = getActionBar();
		// DISPLAY_SHOW_CUSTOM alone hides the standard title and home icon, so going back relies
		// on the layout_back view wired below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_message);
		View customView = actionBar.getCustomView();
		TextView titleText = (TextView) customView.findViewById(R.id.sendId);
		titleText.setText(R.string.comments_notice);
		customView.findViewById(R.id.menu_people).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(CommentsActivity.this,
								HomepageNewActivity_.class);
						// Opens the homepage of the signed-in account, not of a commenter.
						intent.putExtra("user_id", accountId);
						startActivity(intent);
					}
				});
		customView.findViewById(R.id.layout_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CommentsActivity.this.finish();
					}
				});
	}

	/* 评论列表返回：刷新时替换，加载更新时插到前面，翻页时追加 */
	private static class CommentsCallback implements Callback<List<CommentService.AllCommentHolder>> {
		private final CommentsActivity activity;
		private final int direction;
		private final int pagingId;

		CommentsCallback(CommentsActivity activity, int direction, int pagingId) {
			this.activity = activity;
			this.direction = direction;
			this.pagingId = pagingId;
		}

		@Override
		public void success(List<CommentService.AllCommentHolder> result, Response response) {
			activity.refreshLayout.setRefreshing(false);
			// Cursor 0 means a full reload, so the existing rows are cleared whatever the
			// direction.
			if (pagingId == 0) {
				activity.comments.clear();
			}
			if (result != null && !result.isEmpty()) {
				if (direction == 1 && pagingId != 0) {
					// Newer results go in front of the existing rows in the order received; for
					// example, rows [A, B] plus result [X, Y] become [X, Y, A, B].
					activity.comments.addAll(0, result);
				} else {
					activity.comments.addAll(result);
				}
				// The cache is rewritten only after a non-empty response, so an empty full reload
				// clears the screen but leaves the old cache in place.
				activity.saveComments();
			} else if (direction == 0 && pagingId != 0) {
				Utils.showToast(activity.getApplicationContext(), R.string.no_more);
				ViewUtils.showNomoreView(activity.footerView);
			}
			if (activity.comments.isEmpty()) {
				activity.emptyView.showEmpty();
			}
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void failure(RetrofitError error) {
			LogUtil.d("comment", "get comments failed:" + error.getMessage());
			activity.refreshLayout.setRefreshing(false);
			activity.emptyView.showError();
			Utils.showToast(activity.getApplicationContext(), R.string.get_data_error);
		}
	}

	private static class CommentsTypeToken extends TypeToken<List<CommentService.AllCommentHolder>> {
		CommentsTypeToken(CommentsActivity activity) {
		}
	}

	/* 评论列表：评论人、时间、内容，以及所评论的动态 */
	private static class CommentsAdapter extends BaseAdapter {
		private final CommentsActivity activity;

		CommentsAdapter(CommentsActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.comments.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.my_comment_item, null);
				holder = new ViewHolder();
				holder.avatar = (UserAvatarView) convertView.findViewById(R.id.iv_comment_user_avatar);
				holder.name = (UserNameView) convertView.findViewById(R.id.tv_comment_user_name);
				holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
				holder.content = (EmoticonsTextView) convertView.findViewById(R.id.tv_comment_content);
				holder.postImage = (ImageView) convertView.findViewById(R.id.iv_post_image);
				holder.postVideoLabel = convertView.findViewById(R.id.iv_post_video_label);
				holder.postName = (TextView) convertView.findViewById(R.id.tv_post_user_name);
				holder.postContent = (EmoticonsTextView) convertView.findViewById(R.id.tv_post_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentService.AllCommentHolder item = activity.comments.get(position);
			CommentBean comment = item.comment;
			holder.avatar.setUserBean(comment.getFrom_user());
			holder.name.setUserBean(comment.getFrom_user());
			holder.time.setText(Utils.getIntervalTime(activity, comment.getCreated()));
			// No prefix is added when the comment has no target user or targets the current
			// account; otherwise reply_header, formatted with the target's nickname, goes before
			// the content.
			if (comment.getTo_user() == null || comment.getTo_user().getId() == activity.accountId) {
				holder.content.setText(comment.getContent());
			} else {
				holder.content.setText(activity.getString(R.string.reply_header,
						comment.getTo_user().getNickname()) + comment.getContent());
			}
			BlogBean blog = item.post;
			if (blog == null) {
				// Every post view is reset here because a recycled row may still show another
				// post's image, label or name.
				holder.postImage.setVisibility(View.GONE);
				holder.postVideoLabel.setVisibility(View.GONE);
				holder.postName.setText("");
				holder.postContent.setText(R.string.blog_not_exist);
			} else {
				String thumb = null;
				// The thumbnail is the video thumb when there is a video, otherwise the first
				// image, otherwise none, in which case the image view is hidden.
				if (blog.getVideo() != null) {
					thumb = blog.getVideo().getVideo_thumb();
				} else if (blog.getImages() != null && !blog.getImages().isEmpty()) {
					thumb = blog.getImages().get(0);
				}
				holder.postImage.setVisibility(thumb == null ? View.GONE : View.VISIBLE);
				if (thumb != null) {
					StarApplication.mImageLoader.displayImage(thumb, holder.postImage,
							StarApplication.defaultDisplayOptions);
				}
				// The video label follows only whether a video is present, independent of which
				// thumbnail was chosen.
				holder.postVideoLabel.setVisibility(blog.getVideo() != null ? View.VISIBLE : View.GONE);
				// A post without a user shows an empty name instead of throwing.
				holder.postName.setText(blog.getUser() != null ? blog.getUser().getNickname() : "");
				holder.postContent.setText(blog.getContent());
			}
			return convertView;
		}

		private static class ViewHolder {
			UserAvatarView avatar;
			UserNameView name;
			TextView time;
			EmoticonsTextView content;
			ImageView postImage;
			View postVideoLabel;
			TextView postName;
			EmoticonsTextView postContent;
		}
	}
}
