/*
 * Shows a list of users handed over in the launching Intent as a search result, and loads further
 * pages from DiscoveryService when the list is pulled up from the bottom. init copies the search
 * criteria from the Intent extras into fields and wires up the refresh layout, the footer and the
 * adapter. onRefresh reuses those fields, plus the id of the last loaded user, to request the next
 * page and appends it to the same list the adapter reads. A short or empty page disables refresh
 * and shows the footer. Tapping a row opens that user's homepage.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.DiscoveryService;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.ui.UserNameView;
import org.rj.stars.utils.Gender;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.listview_layout)
public class SearchResultActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {

    /**
     * Page size sent with each request; a reply with fewer users than this is treated as the final
     * page.
     */
    public static final int ROW_COUNT = 15;
    /**
     * Intent extra keys a caller uses to pass the criteria and the first result list; GENDER and
     * TYPE carry ints, RESULT a parcelable array list of UserBean.
     */
    public static final String CITY = "city";
    public static final String GENDER = "gender";
    public static final String TYPE = "type";
    public static final String KEY = "key";
    public static final String RESULT = "result";

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;

    @ViewById(R.id.list_view)
    ListView mListView;

    private SearchAdapter adapter;
    /**
     * Backing list shared with the adapter: it is seeded from the RESULT extra and grown in place
     * by onRefresh, so appended pages show up without a new adapter.
     */
    private List<UserBean> users;
    private DiscoveryService service;
    private String searchCity;
    private Gender searchGender;
    private UserType searchType;
    private String searchKey;
    private View  noMoreView;

    @AfterViews
    void init() {
        setCurrentModuleId("29");
        Intent i = getIntent();
        searchCity = i.getStringExtra(CITY);
        // With a default of -1, any value other than 0 or 1 (including a missing extra) leaves the
        // gender filter null.
        int tempGender = i.getIntExtra(GENDER, -1);
        if (tempGender == 0) {
            searchGender = Gender.M;
        } else if (tempGender == 1) {
            searchGender = Gender.F;
        } else {
            searchGender = null;
        }
        // Same mapping as gender: 0 gives E, 1 gives U, anything else gives null.
        int tempType = i.getIntExtra(TYPE, -1);
        if (tempType == 0) {
            searchType = UserType.E;
        } else if (tempType == 1) {
            searchType = UserType.U;
        } else {
            searchType = null;
        }
        searchKey = i.getStringExtra(KEY);
        users = i.getParcelableArrayListExtra(RESULT);

        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);
        // Only a pull from the bottom triggers onRefresh, which fits its job of appending the next
        // page rather than reloading.
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
        service = StarApplication.mRestAdapter.create(DiscoveryService.class);

        adapter = new SearchAdapter();
        mListView.setOnItemClickListener(this);
        // The footer is added before setAdapter and as non-selectable, and it stays hidden until
        // the end of the results is reached.
        noMoreView = View.inflate(this,R.layout.no_more_view,null);
        mListView.addFooterView(noMoreView,null,false);
        ViewUtils.hideNomoreView(noMoreView);
        mListView.setAdapter(adapter);
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        // Replaces the standard title with a custom layout whose title area closes the screen when
        // tapped.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_search);
        View v = actionBar.getCustomView();
        TextView tv = (TextView) v.findViewById(R.id.tv_title);
        tv.setText(R.string.search_result);
        View layout = v.findViewById(R.id.layout_title);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Load the next page after the last loaded user
        int last_id = 0;
        if (users.size() > 0) {
            last_id = users.get(users.size() - 1).getId();
        }

        // The criteria come from init unchanged. For example, a list ending in id 120 sends cursor
        // 120 with count 15, and null filters are passed as they are.
        service.serchModel(last_id, ROW_COUNT, searchKey, searchGender, searchType, searchCity, new Callback<List<UserBean>>() {
            @Override
            public void success(List<UserBean> userBeans, Response response) {
                if (userBeans != null && userBeans.size() != 0) {
                    users.addAll(userBeans);
                    adapter.notifyDataSetChanged();
                    mSwipyRefresh.setRefreshing(false);
                    // For example, 9 users returned against a ROW_COUNT of 15 marks the last page,
                    // so refresh is disabled and the footer is shown; exactly 15 leaves refresh
                    // enabled.
                    if (userBeans.size() < ROW_COUNT){
                        mSwipyRefresh.setEnabled(false);
                        ViewUtils.showNomoreView(noMoreView);
                    }
                } else {
                    // A null or empty reply ends paging the same way as a short page, and also
                    // shows a toast.
                    Utils.showToast(getApplicationContext(),R.string.no_more);
                    mSwipyRefresh.setRefreshing(false);
                    mSwipyRefresh.setEnabled(false);
                    ViewUtils.showNomoreView(noMoreView);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the spinner stops; refresh stays enabled, so pulling again
                // retries the same cursor.
                Utils.showToast(getApplicationContext(),R.string.load_failed);
                mSwipyRefresh.setRefreshing(false);
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the list position into an index into users by subtracting the header rows; the
        // footer cannot be clicked because it was added as non-selectable.
        position -= mListView.getHeaderViewsCount();
        if (users.size() >= position) {
            int uid = users.get(position).getId();
            Intent i = new Intent(this, HomepageNewActivity_.class);
            i.putExtra("user_id", uid);
            startActivity(i);
        }

    }

    /**
     * Reads the activity's users field directly, so notifyDataSetChanged after addAll is enough to
     * show the new rows.
     */
    private class SearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list yields zero rows.
            return users != null && !users.isEmpty() ? users.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Held as a field but reassigned on every getView, either from a new inflation or from the
         * recycled row's tag, so each call binds through the holder of the row in hand.
         */
        private ViewHolder mHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.nearby_item, null);
                mHolder = new ViewHolder();
                mHolder.tvName = (UserNameView) convertView.findViewById(R.id.tv_star_name);
                // The distance view is hidden only at inflation; recycled rows keep it hidden
                // because nothing here shows it again.
                convertView.findViewById(R.id.tv_star_distance).setVisibility(View.GONE);
                mHolder.ivAvatar = (UserAvatarView) convertView.findViewById(R.id.iv_star_avatar);
                mHolder.ivGender = (ImageView) convertView.findViewById(R.id.iv_star_gender);
                mHolder.tvAge = (TextView) convertView.findViewById(R.id.tv_star_age);
                mHolder.tvJob = (TextView) convertView.findViewById(R.id.tv_star_job);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            UserBean user = users.get(position);
            mHolder.ivAvatar.setUserBean(user);
            mHolder.tvName.setUserBean(user);
            // An age of 0 or less shows the "not filled" text instead of the number.
            mHolder.tvAge.setText(Utils.getUserAge(user) > 0 ? "" + Utils.getUserAge(user) : getString(R.string.no_filled));
            // Any gender other than F, including null, gets the male icon.
            if (user.getGender() == Gender.F) {
                mHolder.ivGender.setImageResource(R.drawable.recommend_gender_female);
            } else {
                mHolder.ivGender.setImageResource(R.drawable.recommend_gender_male);
            }
            // An empty or null career also falls back to the "not filled" text.
            mHolder.tvJob.setText(TextUtils.isEmpty(user.getCareer()) ? getString(R.string.no_filled) : user.getCareer());
            return convertView;
        }

        /**
         * Caches a row's child views in its tag so that recycled rows skip findViewById.
         */
        class ViewHolder {
            UserNameView tvName;
            UserAvatarView ivAvatar;
            ImageView ivGender;
            TextView tvAge;
            TextView tvJob;
        }
    }

}
