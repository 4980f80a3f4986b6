package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.MyAttentionsAdapter;
import org.rj.stars.beans.FriendBean;
import org.rj.stars.beans.SearchBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.attentions.SearchDialog;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的关注：按明星、普通用户分组；点一人进入其主页
 */
@EActivity(R.layout.activity_my_attentions)
public class MyAttentionsActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {

    @ViewById(R.id.elv_my_attentions)
    ExpandableListView mListView;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    private List<String> groups;
    private Map<String, List<FriendBean>> attentions;
    private List<SearchBean> searchList;
    private MyAttentionsAdapter adapter;
    private UserService service;

    @AfterViews
    void init() {
        groups = new ArrayList<>();
        attentions = new HashMap<>();
        searchList = new ArrayList<>();
        adapter = new MyAttentionsAdapter(this, groups, attentions);
        mListView.setAdapter(adapter);
        mListView.setOnChildClickListener(this);
        mListView.setEmptyView(emptyView);
        service = StarApplication.mRestAdapter.create(UserService.class);
        initActionBar();
        getAttentions();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);
        View view = actionBar.getCustomView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.my_attentions);
        view.findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getAttentions() {
        emptyView.showLoading();
        service.getAttentions(new Callback<List<FriendBean>>() {
            @Override
            public void success(List<FriendBean> friendBeans, Response response) {
                List<FriendBean> stars = new ArrayList<>();
                List<FriendBean> normals = new ArrayList<>();
                searchList.clear();
                if (friendBeans != null) {
                    for (FriendBean friend : friendBeans) {
                        if (friend.getUser() == null) {
                            continue;
                        }
                        if (friend.getUser().getType() == UserType.E) {
                            stars.add(friend);
                        } else {
                            normals.add(friend);
                        }
                        searchList.add(new SearchBean(friend.getUser(), "," + friend.getUser().getNickname()));
                    }
                }
                groups.clear();
                attentions.clear();
                addGroup(getString(R.string.user_star), stars);
                addGroup(getString(R.string.user_normal), normals);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < groups.size(); i++) {
                    mListView.expandGroup(i);
                }
                if (groups.isEmpty()) {
                    emptyView.showEmpty();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showToast(getApplicationContext(), R.string.get_data_error);
                emptyView.showError();
            }
        });
    }

    private void addGroup(String name, List<FriendBean> members) {
        if (!members.isEmpty()) {
            groups.add(name);
            attentions.put(name, members);
        }
    }

    @Click(R.id.lly_search)
    void search() {
        new SearchDialog(this, searchList).show();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        FriendBean friend = attentions.get(groups.get(groupPosition)).get(childPosition);
        Intent intent = new Intent(this, HomepageNewActivity_.class);
        intent.putExtra("user_id", friend.getUser().getId());
        startActivityForResult(intent, 100);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 在主页取消了关注：重新取列表
        if (requestCode == 100 && resultCode == RESULT_FIRST_USER && data != null
                && data.getIntExtra("attention_flag", -1) == 2) {
            getAttentions();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
