package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.adapters.WeiboAdapter;
import org.rj.stars.interfaces.UpdateData;
import org.rj.stars.utils.Constant;
import org.rj.stars.utils.SessionManager;

/**
 * 我的动态：自己发布的动态（同主页的动态列表）
 */
@EActivity(R.layout.activity_my_blog)
public class MyBlogActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;
    @ViewById(R.id.list_view)
    ListView mListView;

    private WeiboAdapter adapter;

    private final UpdateData.Callback refreshCallback = new UpdateData.Callback() {
        @Override
        public void success(int count) {
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void failure(int code) {
            refreshLayout.setRefreshing(false);
        }
    };

    @AfterViews
    void init() {
        refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        refreshLayout.setOnRefreshListener(this);
        // 适配器创建时即取第一页
        adapter = new WeiboAdapter(this, SessionManager.getmInstance(this).getUser(), refreshLayout);
        mListView.setAdapter(adapter);
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);
        View view = actionBar.getCustomView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.my_blog);
        view.findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            adapter.refreshData(refreshCallback);
        } else {
            adapter.moreData(refreshCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101: 动态详情返回；10 已删除，11 评论/礼物数变了
        if (requestCode == 101 && data != null) {
            int pos = data.getIntExtra("moment_position", -1);
            if (resultCode == Constant.RESULT_DELETE) {
                adapter.deleteWeibo(pos);
            } else if (resultCode == 11) {
                adapter.updateWeiboNum(pos, data.getIntExtra("comment_count", -1),
                        data.getIntExtra("popularity_num", -1));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
