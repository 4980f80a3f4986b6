package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.services.DiscoveryService;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.ui.MyPopup;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.Gender;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.listview_layout)
public class NearByActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    private static final int NEARBY_USER_COUNT = 15;
    private static final String CACHE_NAME = "nearby_stars";
    private List<DiscoveryService.NearbyUser> nearbyUsers;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;
    @ViewById(R.id.list_view)
    ListView mListView;
    private NearByAdapter mAdapter;
    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    private Gender mGender = null;
    private MyPopup popupMenu;

    private DiscoveryService service;

    @AfterViews
    void init() {

        setCurrentModuleId("11");
        initActionBar();
        nearbyUsers = new ArrayList<DiscoveryService.NearbyUser>();
        mAdapter = new NearByAdapter();
        getCache();

        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        emptyView.setEmptyString(getString(R.string.nearby_empty));
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));

        mListView.setOnItemClickListener(this);

        service = StarApplication.mRestAdapter.create(DiscoveryService.class);
        emptyView.showLoading();
        getNearbyStars(0, mGender);
    }


    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_nearby);
        View cView = actionBar.getCustomView();

        cView.findViewById(R.id.iv_more).setOnClickListener(this);
        cView.findViewById(R.id.layout_title).setOnClickListener(this);
    }

    public void getCache() {
        String cache = loadCache(CACHE_NAME);
        if (cache != null) {
            Gson gson = new Gson();
            List<DiscoveryService.NearbyUser> nearbyUserList = gson.fromJson(cache, new TypeToken<List<DiscoveryService.NearbyUser>>() {
            }.getType());
            LogUtil.d("nearby", "cache size:" + nearbyUserList.size());
            nearbyUsers.clear();
            nearbyUsers.addAll(nearbyUserList);
        }
    }

    private void saveCache() {
        if (nearbyUsers.size() > 0) {
            Gson gson = new Gson();
            saveCache(CACHE_NAME, gson.toJson(nearbyUsers));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        int pos = position - mListView.getHeaderViewsCount();
        if (nearbyUsers.size() >= pos) {
            int uid = nearbyUsers.get(pos).getUser().getId();
            Intent i = new Intent(this, HomepageNewActivity_.class);
            i.putExtra("user_id", uid);
            startActivity(i);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                showMenu(v);
                break;
            case R.id.layout_title:
                finish();
                break;
            case R.id.ll_female:
                mGender = Gender.F;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    getNearbyStars(0, mGender);
                    AnalyticsAgent.singleClick("11.1");
                }
                break;
            case R.id.ll_male:
                mGender = Gender.M;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    getNearbyStars(0, mGender);
                    AnalyticsAgent.singleClick("11.2");
                }
                break;
            case R.id.ll_all:
                mGender = null;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    getNearbyStars(0, mGender);
                    AnalyticsAgent.singleClick("11.3");
                }
                break;
        }
    }

    private void showMenu(View view) {
        popupMenu = new MyPopup(this);
        View popView = View.inflate(this, R.layout.menu_find, null);
        popView.findViewById(R.id.ll_female).setOnClickListener(this);
        popView.findViewById(R.id.ll_male).setOnClickListener(this);
        popView.findViewById(R.id.ll_all).setOnClickListener(this);
        popupMenu.setContentView(popView);
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        popupMenu.showAtLocation(view, Gravity.TOP | Gravity.END, Utils.dpToPx(this, 5), rect.bottom + Utils.dpToPx(this, 10));
    }

    private void getNearbyStars(final int since_id, Gender gender) {

        LocationManager manager = LocationManager.getInstance(this);
        final double[] location = manager.getLastLocation();
        if (location.length != 2) {
            emptyView.showEmpty();
            mAdapter.notifyDataSetChanged();
            Utils.showToast(this, R.string.no_location_message);
            return;
        }
        service.getNearbyStars(location[0], location[1],
                since_id, NEARBY_USER_COUNT, gender, new Callback<List<DiscoveryService.NearbyUser>>() {
            @Override
            public void success(List<DiscoveryService.NearbyUser> users, Response response) {
                if (users == null || users.size() == 0) {

                    if (since_id != 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    } else {
                        emptyView.showEmpty();
                        nearbyUsers.clear();
                        mAdapter.notifyDataSetChanged();
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    }
                }
                if (since_id == 0) {
                    nearbyUsers.clear();
                    nearbyUsers.addAll(users);
                    saveCache();
                } else {
                    nearbyUsers.addAll(users);
                }

                mAdapter.notifyDataSetChanged();
                mSwipyRefresh.setRefreshing(false);
                LogUtil.d("nearby", "get nearby user:" + users.size() + "  since id:" + since_id);
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showToast(getApplicationContext(), R.string.load_failed);
                emptyView.showError();
                mSwipyRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getNearbyStars(0, mGender);
        } else {
            int since_id = 0;
            if (nearbyUsers.size() > 0) {
                since_id = nearbyUsers.get(nearbyUsers.size() - 1).getUser().getId();
            }
            getNearbyStars(since_id, mGender);
        }
    }

    private class NearByAdapter extends BaseAdapter {

        private DecimalFormat df = new DecimalFormat("#.0");
        private NearbyUserViewHolder mHolder;

        @Override
        public int getCount() {
            return nearbyUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return nearbyUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.nearby_item, null);
                mHolder = new NearbyUserViewHolder();
                mHolder.tvName = (UserNameView) convertView.findViewById(R.id.tv_star_name);
                mHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_star_distance);
                mHolder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_star_avatar);
                mHolder.ivGender = (ImageView) convertView.findViewById(R.id.iv_star_gender);
                mHolder.tvAge = (TextView) convertView.findViewById(R.id.tv_star_age);
                mHolder.tvJob = (TextView) convertView.findViewById(R.id.tv_star_job);
                convertView.setTag(mHolder);
            } else {
                mHolder = (NearbyUserViewHolder) convertView.getTag();
            }

            UserBean userBean = nearbyUsers.get(position).getUser();
            mHolder.ivAvatar.setUserBean(userBean);
            mHolder.tvName.setUserBean(userBean);
            mHolder.tvDistance.setText(getDistance(nearbyUsers.get(position).getDistance()));
            mHolder.tvAge.setText(Utils.getUserAge(userBean) > 0 ? Utils.getUserAge(userBean) + "" : getString(R.string.no_filled));
            if (userBean.getGender() == Gender.F) {
                mHolder.ivGender.setImageResource(R.drawable.recommend_gender_female);
            } else {
                mHolder.ivGender.setImageResource(R.drawable.recommend_gender_male);
            }
            mHolder.tvJob.setText(TextUtils.isEmpty(userBean.getCareer()) ? getString(R.string.no_filled) : userBean.getCareer());
            return convertView;
        }

        private String getDistance(int distance) {
            String text;
            if (distance < 1000) {
                text = getString(R.string.meters_distance, distance);
            } else {
                float kiloDistance = (float) distance / 1000;
                String d = df.format(kiloDistance);
                text = getString(R.string.kilometers_distance, d);
            }
            return text;
        }

        class NearbyUserViewHolder {
            UserNameView tvName;
            TextView tvDistance;
            TextView tvAge;
            TextView tvJob;
            ImageView ivGender;
            UserAvatarView ivAvatar;
        }
    }
}
