/*
 * Shows a user's introduction page: a list header filled from the introduce-info call and, below
 * it, that user's announcements fetched in pages. The uid comes from the launching Intent's "uid"
 * extra and is passed to both service calls. Pulling down reloads the header and the first page.
 * Pulling up asks for the page after the last loaded aId. The inner adapter reads the activity's
 * announcesList field directly, so each load must call notifyDataSetChanged after changing that
 * field. Tapping a row opens Announce2Activity_ with the chosen bean.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.compents.AnnounceItemClickListener;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.HomeUserService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

@EActivity(R.layout.activity_home_announce)
public class IntroActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;
    @ViewById(R.id.list_view)
    ListView mListView;
    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    /**
     * Header views are looked up once in initHeadView and kept here so loadUserInfo can fill them
     * again on each refresh.
     */
    private View headView;
    private TextView tvCity;
    private TextView tvCareer;
    private TextView tvCompany;
    private LinearLayout llExperience;
    private TextView tvExperience;

    /**
     * Screen width in pixels from Utils.getDefaultWidth, used by the adapter to size each
     * announcement image.
     */
    private int activityWidth;

    /**
     * Backing list for the adapter; it is replaced by a new list when a non-empty first page
     * arrives and appended to for later pages.
     */
    private List<AnnounceBean> announcesList;
    private AnnounceCommentAdapter adapter;
    private AnnounceService announceService;
    private HomeUserService homeUserService;

    /**
     * User whose intro and announcements are shown; read from the "uid" extra, defaulting to 0.
     */
    private int uid;


    @AfterViews
    void initView() {
        // Both services are built before any load call below, because loadUserInfo and
        // loadAnnouceList use them at once.
        homeUserService = StarApplication.mRestAdapterNew.create(HomeUserService.class);
        announceService = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        activityWidth = Utils.getDefaultWidth(this);
        uid = getIntent().getIntExtra("uid",0);


        // The list and adapter must exist before setAdapter and before the first load's callback
        // appends to the list.
        announcesList = new ArrayList<>();
        adapter = new AnnounceCommentAdapter();
        headView = initHeadView();
        // Added as a non-selectable header before setAdapter; it still takes position 0, which
        // onItemClick subtracts.
        mListView.addHeaderView(headView, null, false);
        // BOTH lets the user pull down to reload and pull up for the next page; onRefresh tells
        // the two apart by direction.
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setOnRefreshListener(this);
        mListView.setAdapter(adapter);
        emptyView.setEmptyString("暂无通告信息");
        // Image loading keeps running during a slow scroll and pauses only while the list is
        // flung.
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));
        mListView.setOnItemClickListener(this);

        initActionBar();

        // First load: the header info plus the first announcement page, marked by since id 0.
        loadUserInfo();
        loadAnnouceList(0);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection rl) {
        // A top pull repeats the first load, and since id 0 makes loadAnnouceList drop the old
        // list. Any other direction pages forward from the last item: if the last aId is 57, the
        // request uses 57. With an empty list it falls back to 0, which is again a fresh first
        // page.
        if (rl == SwipyRefreshLayoutDirection.TOP) {
            loadUserInfo();
            loadAnnouceList(0);
        }
        else {
            int since_id = 0;
            if (announcesList.size() > 0) {
                since_id = announcesList.get(announcesList.size() - 1).getaId();
            }
            loadAnnouceList(since_id);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count the header, so with one header a tap on the first announcement
        // arrives as 1 and becomes index 0.
        position -= mListView.getHeaderViewsCount();
        if (announcesList.size() >= position) {
            AnnounceBean announceBean = announcesList.get(position);
            LogUtil.d("HomeAnnounceFragment", "announceBean:" + announceBean);
            // The whole bean travels as an Intent extra, so AnnounceBean has to be Serializable or
            // Parcelable for this putExtra call to compile.
            Intent intent = new Intent(this, Announce2Activity_.class);
            intent.putExtra("AnnounceBean", announceBean);
            startActivity(intent);
        }
    }


    /**
     * Inflates the intro layout, keeps the text fields that loadUserInfo fills, and hides the
     * video block and the announcement label.
     */
    private View initHeadView() {
        View headView = View.inflate(this, R.layout.homepage_intro_page, null);
        tvCity = (TextView) headView.findViewById(R.id.tv_intro_city);
        tvCareer = (TextView) headView.findViewById(R.id.tv_intro_job);
        tvCompany = (TextView) headView.findViewById(R.id.tv_intro_company);
        llExperience = (LinearLayout) headView.findViewById(R.id.ll_intro_experience);
        tvExperience = (TextView) headView.findViewById(R.id.tv_intro_experience);

        headView.findViewById(R.id.ll_video).setVisibility(View.GONE);
        headView.findViewById(R.id.tv_intro_announce).setVisibility(View.GONE);
        LinearLayout llCity = (LinearLayout)headView.findViewById(R.id.ll_city);
        // The cast requires ll_city's parent to be a LinearLayout; the params are changed in place
        // and set back to apply a 2 dp top margin.
        LinearLayout.LayoutParams cityParams = (LinearLayout.LayoutParams)headView.findViewById(R.id.ll_city).getLayoutParams();
        cityParams.topMargin = Utils.dpToPx(this,2);
        llCity.setLayoutParams(cityParams);
        return headView;
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        // Replaces the standard bar content with a custom layout whose more icon is hidden and
        // whose back area finishes the activity.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);
        View customView = actionBar.getCustomView();
        TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
        tvTitle.setText("个人介绍");
        customView.findViewById(R.id.iv_more).setVisibility(View.GONE);
        customView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadUserInfo(){
        // A null response leaves the header unchanged; each blank city, career or company field
        // shows the no_filled string instead.
        homeUserService.getIntroduceInfo(uid, new ServiceResult<HomeUserService.IntroduceInfo>(IntroActivity.this) {
            @Override
            public void success(HomeUserService.IntroduceInfo introduceInfo) {
                if (introduceInfo != null) {
                    tvCity.setText(TextUtils.isEmpty(introduceInfo.localCity) ? getString(R.string.no_filled) : introduceInfo.localCity);
                    tvCareer.setText(TextUtils.isEmpty(introduceInfo.career) ? getString(R.string.no_filled) : introduceInfo.career);
                    tvCompany.setText(TextUtils.isEmpty(introduceInfo.company) ? getString(R.string.no_filled) : introduceInfo.company);

                    String experience = introduceInfo.experience;
                    // The experience row shows only when there is text, so it hides again if a
                    // later reload returns none.
                    if (!TextUtils.isEmpty(experience)) {
                        llExperience.setVisibility(View.VISIBLE);
                        tvExperience.setText(experience);
                    } else {
                        llExperience.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 加载通告列表
     *
     * @param sinceId
     */
    private void loadAnnouceList(final int sinceId) {
        // sinceId 0 asks for the first page; otherwise the server gets the aId of the last item
        // already shown.
        announceService.getUserAnnounceList(sinceId, uid, new ServiceResult<List<AnnounceBean>>(IntroActivity.this) {
            @Override
            public void success(List<AnnounceBean> announces) {
                if (announces != null && announces.size() != 0) {
                    // Only a non-empty first page replaces the list, so a pull-down that returns
                    // nothing keeps the old items on screen.
                    if (sinceId == 0) {
                        announcesList = new ArrayList<>();
                    }
                    announcesList.addAll(announces);
                    adapter.notifyDataSetChanged();
                }
                else{
                    // An empty page after earlier items means the end was reached, so only a toast
                    // is shown; with no items at all the empty view appears.
                    if (announcesList.size()>0){
                        Utils.showToast(R.string.homepage_no_more_announce);
                    }
                    else{
                        emptyView.showEmpty();
                    }
                }
                // Runs for every success, so the spinner stops whether or not items arrived.
                mSwipyRefresh.setRefreshing(false);
            }
        });
    }


    /**
     * Reads the outer announcesList on each call, so it sees the new list after a first-page
     * reload without being rebuilt.
     */
    class AnnounceCommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return announcesList.size();
        }

        @Override
        public Object getItem(int position) {
            return announcesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A recycled row is reused only if it carries a holder tag; otherwise a fresh row is
            // inflated and its views cached.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = View.inflate(IntroActivity.this, R.layout.homepage_intro_announce_item, null);
                holder = new ViewHolder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
                holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.ivTag = (ImageView) convertView.findViewById(R.id.im_tag);
                holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_announce_img);
                // Sets a 16:9 height from the width minus 20 dp of margins, and the division
                // truncates before the multiply. For example, width 1080 and 60 px of margins give
                // 1020 / 16 = 63, and 63 × 9 = 567 px.
                holder.ivImg.getLayoutParams().height = ((activityWidth - Utils.dpToPx(IntroActivity.this, 20)) / 16) * 9;
                convertView.setTag(holder);
            }

            holder.position = position;
            // The click listener is rebuilt on every bind because a recycled row may now show a
            // different announcement.
            holder.ivImg.setOnClickListener(new AnnounceItemClickListener(IntroActivity.this, announcesList.get(holder.position).getaId(), ""));

            AnnounceBean announceBean = announcesList.get(position);
            ImageLoader.loadImage(holder.ivImg, announceBean.getBg(), R.drawable.default_image);
            holder.tvTitle.setText(announceBean.getaTitle());
            int type = announceBean.getaType();
            // Types 0, 1 and 2 put the all, model or actor label into the homepage_announce_type
            // format.
            if (type == 0) {
                holder.tvType.setText(String.format(getString(R.string.homepage_announce_type), getString(R.string.announce_type_all)));
            } else if (type == 1) {
                holder.tvType.setText(String.format(getString(R.string.homepage_announce_type), getString(R.string.announce_type_model)));
            } else if (type == 2) {
                holder.tvType.setText(String.format(getString(R.string.homepage_announce_type), getString(R.string.announce_type_actor)));
            }
            holder.tvLocation.setText(String.format(getString(R.string.homepage_announce_localtion), announceBean.getaCity()));

            // Status 0 shows the remaining time from getTimeVar; any other status shows fixed text
            // saying sign-up has ended.
            if (announceBean.getaStatus() == 0) {
                holder.tvTime.setText(getString(R.string.announce_lefttime, announceBean.getTimeVar()));
            } else {
                holder.tvTime.setText("通告报名已结束");
            }

            // Tag order: a top item shows the recommend icon whatever its status. Otherwise status
            // 2 shows the choice icon and status 1 the over icon, and anything else hides the tag.
            if (announceBean.isTop()) {
                holder.ivTag.setVisibility(View.VISIBLE);
                holder.ivTag.setBackgroundResource(R.drawable.icon_announce_recommend);
            } else if (announceBean.getaStatus() == 2) {
                holder.ivTag.setVisibility(View.VISIBLE);
                holder.ivTag.setBackgroundResource(R.drawable.icon_announce_choice);
            } else if (announceBean.getaStatus() == 1) {
                holder.ivTag.setVisibility(View.VISIBLE);
                holder.ivTag.setBackgroundResource(R.drawable.icon_announce_over);
            } else {
                holder.ivTag.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row's tag to avoid repeated findViewById
         * calls.
         */
        private class ViewHolder {
            TextView tvTitle;
            TextView tvType;
            TextView tvLocation;
            TextView tvTime;
            ImageView ivImg;
            ImageView ivTag;
            int position;
        }

    }
}
