/*
 * Shows recommended users near the device in a three-column grid, first from a JSON cache and then
 * from paged requests to the discovery service. init builds the adapter over mData from the cache,
 * then after 800 ms getTopModels finds a location and asks the service for a page with an optional
 * gender filter. An unfiltered first page replaces the list and is cached, and any other page is
 * appended. page advances after each non-empty response. The refresh icon, the swipe gesture and
 * the gender popup all call getTopModels again, and the gender choice first resets page and clears
 * the list.
 */
package org.rj.stars.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.NearByActivity_;
import org.rj.stars.activities.SearchActivity_;
import org.rj.stars.beans.UserBean;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.services.DiscoveryService;
import org.rj.stars.services.DiscoveryService.NearbyUser;
import org.rj.stars.ui.MyPopup;
import org.rj.stars.ui.RankLabelView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.Gender;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_find_bck)
public class FindFragmentBck extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {

    @ViewById(R.id.grid_recommend)
    RecyclerView mStarGid;

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mRefreshLayout;

    /**
     * Page size sent with every request.
     */
    private static final int TOP_MODEL_COUNT = 24;

    private RecommendStarAdapter recomAdapter;

    /**
     * Backing list shared by the fragment and the adapter; every change must be followed by a
     * notify on recomAdapter.
     */
    private List<NearbyUser> mData;

    private DiscoveryService mServices;

    /**
     * null means no gender filter; only unfiltered results are written to the cache.
     */
    private Gender mGender = null;

    private static final String CACHE_NAME = "top_model";

    /**
     * Next page to request, starting at 1; it only grows after a non-empty successful response and
     * goes back to 1 when a gender is picked.
     */
    private int page = 1;

    /**
     * Created in showMenu; the gender cases in onClick come from that popup's own views, so it is
     * set by then.
     */
    private MyPopup popupMenu;
    /**
     * Set in showActionMenu and null before that, which is why showLoading and stopLoading check
     * it.
     */
    private ImageView loadingView;

    public static FindFragmentBck newInstance() {
        FindFragmentBck recomFragment = new FindFragmentBck_();
        return recomFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @AfterViews
    void init() {
        // The service must exist before the delayed getTopModels call below uses it.
        mServices = StarApplication.mRestAdapter.create(DiscoveryService.class);
        // Runs before the delayed fetch so that mData and the adapter exist when the response
        // arrives.
        showTopModels();
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
        // Cached items are already visible; the network load starts 800 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getTopModels();
            }
        }, 800);
    }

    private void showTopModels() {
        mData = new ArrayList<>();
        // A null result means nothing is saved yet, so the grid starts empty.
        String json = loadCache(CACHE_NAME);
        if (json != null) {
            Gson gson = new Gson();
            List<NearbyUser> cache = gson.fromJson(json, new TypeToken<List<NearbyUser>>() {
            }.getType());
            LogUtil.d("nearby", "cache size:" + cache.size());
            mData.clear();
            mData.addAll(cache);
        }
        recomAdapter = new RecommendStarAdapter();
        mStarGid.setLayoutManager(new GridLayoutManager(mActivity, 3));
        mStarGid.setItemAnimator(new DefaultItemAnimator());
        mStarGid.setAdapter(recomAdapter);
    }

    /**
     * An empty list is never saved, so an empty result cannot overwrite a good cache; errors from
     * Gson or storage are printed and ignored.
     */
    void saveCache() {
        try {
            if (mData.size() > 0) {
                Gson gson = new Gson();
                String json = gson.toJson(mData);
                saveCache(CACHE_NAME, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getTopModels() {
        LocationManager manager = LocationManager.getInstance(mActivity);
        // A two-element array holds a usable latitude and longitude; any other length triggers a
        // fresh asynchronous location request.
        double[] location = manager.getLastLocation();
        if (location.length != 2) {
            showLoading();
            manager.reLocation(new LocationManager.onLocationListener() {
                @Override
                public void onLocation(double[] loc) {
                    if (loc.length == 2) {
                        getTopModels(loc);
                    } else {
                        // If the new location is also unusable, or location fails below, the
                        // request is still sent with 0,0 so the spinner is stopped by the
                        // callback.
                        getTopModels(new double[]{0d, 0d});
                    }
                }

                @Override
                public void onLocationFailed() {
                    getTopModels(new double[]{0d, 0d});
                }
            });
        } else {
            showLoading();
            getTopModels(location);
        }
    }

    private void getTopModels(double[] location) {
        // Example: the first call has page 1 and no gender, so it replaces the list, caches it and
        // sets page to 2; a later swipe then requests page 2 and appends up to 24 more users.
        mServices.getTopModels(location[0], location[1], TOP_MODEL_COUNT, mGender, page, new Callback<List<NearbyUser>>() {
            @Override
            public void success(List<NearbyUser> nearbyUsers, Response response) {
                stopLoading();
                mRefreshLayout.setRefreshing(false);
                // page is left unchanged here and on failure, so the next attempt asks for the
                // same page again.
                if (nearbyUsers == null || nearbyUsers.size() == 0) {
                    Utils.showToast(mActivity, R.string.no_new_top_model);
                } else {
                    // A gender-filtered page 1 takes the append branch, but onClick cleared mData
                    // beforehand, so it still replaces the old items.
                    if (page == 1 && mGender == null) {
                        mData.clear();
                        mData.addAll(nearbyUsers);
                        saveCache();
                    } else {
                        mData.addAll(nearbyUsers);
                    }
                    recomAdapter.notifyDataSetChanged();
                    page++;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Utils.showToast(mActivity, R.string.load_failed);
                stopLoading();
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            // Assumes the iv_loading image holds an AnimationDrawable; the cast fails otherwise.
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
            animationDrawable.start();
        }
    }

    private void stopLoading() {
        if (loadingView != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
            animationDrawable.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * page is not reset, so this loads and appends the next page.
     */
    @Click(R.id.iv_refresh)
    void switchGroupStars() {
        getTopModels();
    }

    @Click(R.id.iv_search)
    void findStar() {
        startActivity(new Intent(mActivity, SearchActivity_.class));
    }

    @Click(R.id.iv_location)
    void nearbyStar() {
        Intent intent = new Intent(mActivity, NearByActivity_.class);
        startActivity(intent);
    }

    /**
     * Installs the custom action bar with the more button and picks up the loading spinner from
     * it.
     */
    @Override
    protected void showActionMenu() {
        if (mActivity != null) {
            ActionBar actionBar = mActivity.getActionBar();
            actionBar.setCustomView(R.layout.actionbar_customview_search);
            actionBar.getCustomView().findViewById(R.id.iv_more).setOnClickListener(this);
            loadingView = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_loading);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                showMenu(v);
                break;
            // Each gender case resets the filter and page, but reloads only while the popup is
            // showing: it closes the popup, clears the list and fetches page 1.
            case R.id.ll_female:
                // 女
                mGender = Gender.F;
                page = 1;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    mData.clear();
                    getTopModels();
                }
                break;
            case R.id.ll_male:
                // 男
                mGender = Gender.M;
                page = 1;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    mData.clear();
                    getTopModels();
                }
                break;
            case R.id.ll_all:
                // 全部
                mGender = null;
                page = 1;
                if (popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    mData.clear();
                    getTopModels();
                }
                break;
        }
    }

    private void showMenu(View view) {
        popupMenu = new MyPopup(mActivity);
        View popView = View.inflate(mActivity, R.layout.menu_find, null);
        popView.findViewById(R.id.ll_female).setOnClickListener(this);
        popView.findViewById(R.id.ll_male).setOnClickListener(this);
        popView.findViewById(R.id.ll_all).setOnClickListener(this);
        popupMenu.setContentView(popView);
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Anchors the popup at the top-right of the screen, 5 dp in from the edge and 10 dp below
        // the bottom of the tapped view; for example, a view whose bottom is at 120 px on a
        // density-2 screen places it at y = 140 px.
        popupMenu.showAtLocation(view, Gravity.TOP | Gravity.END, Utils.dpToPx(mActivity, 5), rect.bottom + Utils.dpToPx(mActivity, 10));
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // The swipe direction is ignored; any swipe loads the next page.
        getTopModels();
    }

    private class RecommendStarAdapter extends RecyclerView.Adapter<RecommendStarAdapter.ViewHolder> implements View.OnClickListener {

        /**
         * Computed once per adapter and applied to every avatar as both width and height.
         */
        private int mAvatarSize = ViewUtils.getRecomAvatarSize(mActivity);

        /**
         * One decimal place, so 2345 m becomes 2.345 km and is shown as "2.3".
         */
        private DecimalFormat df = new DecimalFormat("#.0");

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            // A single adapter-wide listener handles clicks on all rows and finds the row through
            // the view tag.
            ViewHolder vh = new ViewHolder(View.inflate(mActivity, R.layout.recommend_star_item, null));
            vh.itemView.setOnClickListener(this);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            UserBean bean = mData.get(position).getUser();
            viewHolder.avatarView.setUserBean(bean);
            viewHolder.nameView.setText(bean.getNickname());
            setGender(viewHolder.genderLabel, bean.getGender());
            // An age of 0 or less is treated as not filled in.
            viewHolder.ageView.setText(Utils.getUserAge(bean) > 0 ? "" + Utils.getUserAge(bean) : mActivity.getString(R.string.no_filled));
            viewHolder.distanceView.setText(getDistance(mData.get(position).getDistance()));
            if (TextUtils.isEmpty(bean.getCompany())) {
                viewHolder.companyView.setText(R.string.no_filled);
            } else {
                viewHolder.companyView.setText(bean.getCompany());
            }
            if (TextUtils.isEmpty(bean.getCareer())) {
                viewHolder.careerView.setText(R.string.no_filled);
            } else {
                viewHolder.careerView.setText(bean.getCareer());
            }
            // The position is stored as a string and parsed back in onClick to index mData.
            viewHolder.itemView.setTag("" + position);
            viewHolder.rankLabel.setUserBean(bean);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        /**
         * 0 means unknown, under 1000 is shown in meters, and anything else in kilometers; for
         * example, 850 gives the meters text and 1500 gives "1.5" km.
         */
        private String getDistance(int distance) {
            String dis;
            if (distance == 0) {
                dis = mActivity.getString(R.string.unknown);
            } else if (distance < 1000) {
                dis = mActivity.getString(R.string.meters_distance, distance);
            } else {
                float f = distance / 1000f;
                String tf = df.format(f);
                dis = mActivity.getString(R.string.kilometers_distance, tf);
            }
            return dis;
        }

        private void setGender(ImageView genderView, Gender gender) {
            // Any value other than F, including null, gets the male icon.
            if (gender == Gender.F) {
                genderView.setImageResource(R.drawable.recommend_gender_female);
            } else {
                genderView.setImageResource(R.drawable.recommend_gender_male);
            }
        }

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null) {
                int position = Integer.parseInt(obj.toString());
                Intent i = new Intent(mActivity, HomepageNewActivity_.class);
                i.putExtra("user_id", mData.get(position).getUser().getId());
                startActivity(i);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public UserAvatarView avatarView;
            public TextView nameView;
            public RankLabelView rankLabel;
            public ImageView genderLabel;
            public TextView ageView;
            public TextView distanceView;
            public TextView companyView;
            public TextView careerView;

            public ViewHolder(View itemView) {
                super(itemView);
                avatarView = (UserAvatarView) itemView.findViewById(R.id.iv_star_avatar);
                nameView = (TextView) itemView.findViewById(R.id.tv_star_name);
                rankLabel = (RankLabelView) itemView.findViewById(R.id.rank_label);
                careerView = (TextView) itemView.findViewById(R.id.tv_star_career);
                genderLabel = (ImageView) itemView.findViewById(R.id.iv_star_gender);
                ageView = (TextView) itemView.findViewById(R.id.tv_star_age);
                distanceView = (TextView) itemView.findViewById(R.id.tv_star_distance);
                companyView = (TextView) itemView.findViewById(R.id.tv_company_name);

                ViewGroup.LayoutParams lp = avatarView.getLayoutParams();
                lp.height = mAvatarSize;
                lp.width = mAvatarSize;
                avatarView.setLayoutParams(lp);
            }

        }
    }
}
