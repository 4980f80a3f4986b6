package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.v;
import com.orangegangsters.github.swipyrefreshlayout.library.w;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.services.CommentService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.LogUtils;
import org.rj.stars.utils.ScreenUtils;
import org.rj.stars.utils.UserSession;
import org.rj.stars.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(resName = "listview_layout")
public class CommentsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, v {

	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	@ViewById(resName = "list_view")
	ListView listView;
	@ViewById(resName = "empty_view")
	EmptyView emptyView;

	private CommentService commentService;
	// 数据
	List<CommentService.AllCommentHolder> comments;
	CommentsAdapter adapter;
	int accountId;
	private int pagingId;
	View footerView;

	@AfterViews
	void setupViews() {
		setPageTag("13");
		UserSession acct = UserSession.from(this);
		accountId = acct.getUserId();
		refreshLayout.a(w.BOTH);
		refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
		refreshLayout.a(this);
		listView.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics()));
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		footerView = View.inflate(this, R.layout.no_more_view, null);
		listView.addFooterView(footerView, null, false);
		ViewUtils.hide(footerView);

		// 初始化adapter
		comments = new ArrayList<>();
		loadCachedComments();
		adapter = new CommentsAdapter(this);
		listView.setAdapter(adapter);
		// 请求数据
		commentService =  StarApplication.apiAdapter.create(CommentService.class);
		emptyView.showLoading();
		refreshLayout.setRefreshing(true);
		fetchComments(0, 0);
		// 重置消息通知
		getSharedPreferences("org.rj.stars.msg_" + accountId, Context.MODE_PRIVATE)
				.edit().putInt("new_reply", 0).apply();
	}

	/* 评论加载更多 */
	private void loadOlderComments() {
		pagingId = 0;
		if (comments.size() > 0) {
			pagingId = comments.get(comments.size() - 1).comment.getId();
		}
		fetchComments(pagingId, 0);
	}

	/* 评论加载更新 */
	private void loadNewerComments() {
		pagingId = 0;
		if (comments.size() > 0) {
			pagingId = comments.get(0).comment.getId();
		}
		fetchComments(pagingId, 1);
	}

	/* 获取后台评论 */
	private void fetchComments(int pagingId, final int direction) {
		LogUtils.d("comment", "get comments start id:" + pagingId);
		commentService.getAllComments(pagingId, 10, direction,
				new CommentsCallback(this, direction, pagingId));
	}

	// 客户端本地存储评论
	private final String cacheKey = "all_my_comments";

	/* 读取评论缓存数据 */
	private void loadCachedComments() {
		String json = loadCache(cacheKey);
		if (json != null) {
			List<CommentService.AllCommentHolder> cachedComments = new Gson()
					.fromJson(json, new CommentsTypeToken(this).getType());
			comments.clear();
			comments.addAll(cachedComments);
		}
	}

	final void saveComments() {
		saveCache(cacheKey, new Gson().toJson(comments));
	}

	// 评论翻页或者顶端刷新
	@Override
	public void a(w direction) {
		if (direction == w.TOP) {
			loadNewerComments();
		} else {
			loadOlderComments();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final int p = position - listView.getHeaderViewsCount();
		BlogBean blog = comments.get(p).post;
		if (blog == null) {
			ScreenUtils.showToast(getApplicationContext(), R.string.blog_not_exist);
		} else {
			Intent intent = new Intent(this, MomentDetailActivity_.class);
			intent.putExtra("moment", blog);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			refreshLayout.setRefreshing(true);
			loadNewerComments();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		setupActionBar();
		super.onResume();
	}

	/* actionBar功能：回退、跳转我的界面 */
	public void setupActionBar() {
		ActionBar actionBar = getActionBar();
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
}
