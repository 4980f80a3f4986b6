/*
 * Lists the users who follow the signed-in user, loading later pages by the user id of the last
 * fan already shown. The first page replaces the list and is saved as a JSON cache on a background
 * thread. That cache is read back only when a request fails while the list is empty. A page
 * shorter than 10, or an empty one, ends paging: the swipe is disabled and a footer shows the
 * total count. Tapping a fan opens their home page, and its result updates that row's friend flag.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.adapters.MyFansAdapter;
import org.rj.stars.beans.FriendBean;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.UserService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.MyPopup;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_my_fans)
public class MyFansActivity extends BaseActivity implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    /**
     * Cache key shared by saveCache and getCache.
     */
    private final String CACHE_NAME="my_fans_list";
    private List<FriendBean> fansList;
    private MyFansAdapter fansAdapter;
    @ViewById(R.id.list_view)
    ListView mListView;
    private UserService service;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout refreshLayout;

    /**
     * Footer showing the total fan count, visible only once paging has ended.
     */
    private View noMoreView;
    /**
     * User id of the last loaded fan; 0 requests the first page.
     */
    private int since_id=0;

    @AfterViews
    void initActivity(){
        setCurrentModuleId("17");
        fansList=new ArrayList<>();
        fansAdapter=new MyFansAdapter(getApplicationContext(),fansList);
        emptyView.setEmptyString(getString(R.string.no_fans));
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(this);
        noMoreView = View.inflate(this, R.layout.no_more_view, null);
        // Added before setAdapter and not selectable, so taps on it never reach onItemClick;
        // hidden until paging ends.
        mListView.addFooterView(noMoreView, null, false);
        ViewUtils.hideNomoreView(noMoreView);
        mListView.setAdapter(fansAdapter);
        service = StarApplication.mRestAdapter.create(UserService.class);
        initActionBar();
        refreshLayout.setOnRefreshListener(this);

        // Zero requests the first page, which replaces the list and is cached.
        getMyFans(0);
        final int id = SessionManager.getmInstance(this).getID();
        // Resets the new-fan counter in a per-user preferences file; for user 42 the file is
        // "org.rj.stars.msg_42".
        getSharedPreferences("org.rj.stars.msg_" + id, Context.MODE_PRIVATE).edit().putInt("new_fan", 0).apply();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_fans);
        View customView = actionBar.getCustomView();
        View backBtn = customView.findViewById(R.id.layout_title);
        backBtn.setOnClickListener(this);
        View rightBtn = customView.findViewById(R.id.iv_more);
        rightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.layout_title:
                finish();
                break;
            case R.id.iv_more:
                showMenu(view);
                break;
        }
    }

    private void showMenu(View view){
        final MyPopup popup=new MyPopup(this);
        View popView = View.inflate(this, R.layout.menu_my_fans, null);
        // The whole popup view is one tap target that opens the black list and closes the popup.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(MyFansActivity.this, BlackListActivity_.class);
                startActivity(intent);
                popup.dismiss();
            }
        });
        popup.setContentView(popView);
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Anchored at the top end of the window, 5dp in from the edge and 10dp below the button's
        // bottom, with dp converted to pixels first.
        popup.showAtLocation(view, Gravity.TOP | Gravity.END, Utils.dpToPx(this, 5), rect.bottom + Utils.dpToPx(this,10));
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Direction is ignored: every swipe asks for fans after the last loaded one. With an empty
        // list, or a last fan without a user, since_id keeps its previous value.
        if(fansList.size()>0) {
            UserBean userBean = fansList.get(fansList.size() - 1).getUser();
            if(userBean!=null){
                since_id=userBean.getId();
            }
        }
        getMyFans(since_id);
    }

    private void getMyFans(final int id){
        LogUtil.d("fans", "fan size:" + fansList.size() + "  since_id：" + since_id);
        emptyView.showLoading();
        service.getMyfans(id, new Callback<List<FriendBean>>() {
            @Override public void success(List<FriendBean> friendBeans, Response response) {
                Log.d("fans", "get fans success:" + (friendBeans == null ? 0 : friendBeans.size()));
                if(friendBeans!=null&&friendBeans.size()!=0){
                    // Fewer than 10 means this is the last page. Example: 20 shown plus 7 arriving
                    // gives a footer total of 27, summed before the new items are added.
                    if(friendBeans.size()<10){
                        refreshLayout.setEnabled(false);
                        ViewUtils.showNomoreView(noMoreView);
                        TextView textView=(TextView) noMoreView.findViewById(R.id.tv_content);
                        textView.setText(getString(R.string.total_fans,(fansList.size()+friendBeans.size())));
                    }
                    // Only a first page replaces the list and is cached; later pages are appended.
                    if(id==0){
                        fansList.clear();
                        fansList.addAll(friendBeans);
                        saveCache();
                    }else{
                        fansList.addAll(friendBeans);
                    }
                    fansAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                }else{
                    // An empty reply with rows already shown means the end was reached, so the
                    // footer shows the current count.
                    if(fansList.size()>0){
                        Utils.showToast(getApplicationContext(),R.string.no_more);
                        ViewUtils.showNomoreView(noMoreView);
                        TextView textView=(TextView) noMoreView.findViewById(R.id.tv_content);
                        textView.setText(getString(R.string.total_fans,fansList.size()));
                    }
                    if(id==0){
                        emptyView.showEmpty();
                    }
                    refreshLayout.setRefreshing(false);
                    // Disabling the swipe stops any further page requests.
                    refreshLayout.setEnabled(false);
                }
            }

            @Override public void failure(RetrofitError error) {
                if(id==0){
                    // The toast text tells a failed first load apart from a failed later page.
                    Utils.showToast(getApplicationContext(),R.string.refresh_data_failed);
                }else{
                    Utils.showToast(getApplicationContext(),R.string.get_data_error);
                }
                refreshLayout.setRefreshing(false);
                emptyView.showError();
                // The cache is used only when nothing is shown, so cached rows never mix with
                // loaded ones.
                if(fansList.size()==0){
                    getCache();
                }
                Log.d("fans", "get fans failed:" + error.getMessage());
            }
        });
    }

    private void getCache(){
        String cache = loadCache(CACHE_NAME);
        if (cache != null) {
            Gson gson = new Gson();
            List<FriendBean> beans = gson.fromJson(cache,
                    new TypeToken<List<FriendBean>>() {
                    }.getType());
            fansList.addAll(beans);
        }
        // Notifies even when there is no cache, leaving the empty list showing the error view.
        fansAdapter.notifyDataSetChanged();

    }

    /**
     * Runs off the UI thread and serializes the whole current list, not just the last page.
     */
    @Background void saveCache(){
        Gson gson=new Gson();
        saveCache(CACHE_NAME,gson.toJson(fansList));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position into a fansList index by subtracting header rows.
        int pos=position-mListView.getHeaderViewsCount();
        UserBean userBean=fansList.get(pos).getUser();
        Intent intent=new Intent(this, HomepageNewActivity_.class);
        intent.putExtra("user_id",userBean.getId());
        // The index travels to the home page and back, so the result can find the row to update.
        intent.putExtra("position",pos);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("fans", "activity result:" + resultCode);
        if (requestCode == 100
                && resultCode == 1) {
            // The default of -1, or an index beyond the list, is rejected by the bounds check
            // below.
            int pos = data.getIntExtra("position", -1);
            LogUtil.d("fans", "activity result pos:" + pos);
            if (pos >= 0&&pos<fansList.size()) {
                // attention_flag 1 marks the fan as a friend and 2 clears it; the adapter is
                // refreshed only when the flag actually changes.
                int status = data.getIntExtra("attention_flag", -1);
                LogUtil.d("fans", "activity result status:" + status);
                if (status > 0) {
                    if (status == 1&&!fansList.get(pos).isFriend()) {
                        fansList.get(pos).setIsFriend(true);
                        fansAdapter.notifyDataSetChanged();
                    } else if (status == 2&&fansList.get(pos).isFriend()) {
                        fansList.get(pos).setIsFriend(false);
                        fansAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
