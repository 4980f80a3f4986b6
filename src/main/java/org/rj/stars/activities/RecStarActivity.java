/*
 * Shows a list of star recommendations, fetched page by page from RecStarService and listed
 * through an inner adapter. init first fills recStarList from a Gson JSON cache under the key
 * "rec_star", then requests the first page at offset 0. Pulling from the top reloads that page.
 * Pulling from the bottom asks for the next page, using the current list size as the offset. A
 * fresh first page replaces the list and overwrites the cache, and tapping a thumbnail opens
 * RecStarInfoActivity_ with that item's id and title.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.services.RecStarInfoService;
import org.rj.stars.services.RecStarService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.RedDotUtil;
import org.rj.stars.utils.Utils;

@EActivity(R.layout.activity_my_rec_star)
public class RecStarActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int TITLE = 0;

    private static final int ID = 1;

    @ViewById(R.id.refresh_layout)
    SwipyRefreshLayout mSwipyRefresh;

    @ViewById(R.id.list_view)
    ListView mListView;


    @ViewById(R.id.empty_view)
    EmptyView emptyView;

    private MyRecStarAdapter mAdapter;

    private RecStarService service;

    private RecStarInfoService recStarInfoService;

    /**
     * The one list behind the adapter, holding cached entries first and then server pages. Its
     * size is also the offset for the next page, so it must only grow by whole pages or be
     * cleared.
     */
    private List<RecStarService.RecStarBean> recStarList;

    private int aid;

    /**
     * Screen-based width in pixels that getView uses to work out thumbnail height.
     */
    private int defaultWidth;


    /**
     * Order matters here: the list must exist before the cache is read into it, and it must be
     * filled before the adapter is attached so the cached items show at once.
     */
    @AfterViews
    public void init() {

        setCurrentModuleId("40");

        recStarList = new ArrayList<RecStarService.RecStarBean>();
        loadNoticeCache();
        mAdapter = new MyRecStarAdapter();
        mSwipyRefresh.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mSwipyRefresh.setColorSchemeColors(R.color.actionbar_bg_color);
        mSwipyRefresh.setOnRefreshListener(this);

        mListView.setAdapter(mAdapter);
        emptyView.setEmptyString("没聚星推荐");
        mListView.setEmptyView(emptyView);
        mListView.setOnScrollListener(new PauseOnScrollListener(StarApplication.mImageLoader, false, true));

        mListView.setOnItemClickListener(this);

        service = StarApplication.mRestAdapterNew.create(RecStarService.class);

        defaultWidth = Utils.getDefaultWidth(getApplicationContext());

        // Offset 0 means the first page; on success it replaces the cached entries.
        getRecStar(0);

        RedDotUtil.clearCount(this, "new_announce");
    }

    /**
     * start is an item offset, not a page number. A non-empty page at offset 0 clears the list and
     * is cached, and any other non-empty page is appended. An empty or null page at offset 0
     * clears the list and shows the empty view. At any other offset it only shows a "no more"
     * toast and returns, leaving the list as it was. Every path stops the refresh spinner.
     */
    private void getRecStar(final int start) {
        service.more(start, new ServiceResult<List<RecStarService.RecStarBean>>(this) {
            @Override
            public void success(List<RecStarService.RecStarBean> recStars) {
                if (recStars != null && recStars.size() != 0) {
                    if (start == 0) {
                        recStarList.clear();
                        saveRecStarCache(recStars);
                    }
                    recStarList.addAll(recStars);
                } else {
                    // An empty reply past the first page means the end was reached, so the list is
                    // kept and the adapter is not told of any change.
                    if (start != 0) {
                        Utils.showToast(getApplicationContext(), R.string.no_more);
                        mSwipyRefresh.setRefreshing(false);
                        return;
                    }
                    emptyView.showEmpty();
                    recStarList.clear();
                }
                mAdapter.notifyDataSetChanged();
                mSwipyRefresh.setRefreshing(false);
                LogUtil.d("RecStarActivity", "get recStars:" + (recStars == null ? 0 : recStars.size()) + "  start id:" + start);
            }

            @Override
            public void error() {
                mSwipyRefresh.setRefreshing(false);
                emptyView.showEmpty();
            }
        });
    }

    /**
     * Only non-empty first pages reach this, so the cache always holds the latest first page as a
     * JSON array.
     */
    private void saveRecStarCache(List<RecStarService.RecStarBean> recStars) {
        if (recStars == null || recStars.isEmpty()) {
            return;
        }

        String cache = new Gson().toJson(recStars);
        saveCache("rec_star", cache);
    }

    /**
     * Deserialises the cached JSON into RecStarBean items and appends them; if nothing was saved
     * under the key, the list stays empty.
     */
    private void loadNoticeCache() {
        String cache = loadCache("rec_star");
        if (cache != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List element type, which Gson
            // needs to build RecStarBean objects rather than maps.
            List<RecStarService.RecStarBean> cacheList = gson.fromJson(cache, new TypeToken<List<RecStarService.RecStarBean>>() {
            }.getType());
            recStarList.addAll(cacheList);
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            getRecStar(0);
        } else {

            int start = 0;

            if (recStarList.size() > 0) {
                start = recStarList.size();
            }

            getRecStar(start);

        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResume() {
        initActionBar();
        super.onResume();
    }


    /**
     * Puts a custom view with the fixed title in the action bar, hides its people menu and makes
     * its back area close this screen.
     */
    public void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        actionBar.setCustomView(R.layout.actionbar_customview_message);
        View v = actionBar.getCustomView();
        TextView sendId = (TextView) v.findViewById(R.id.sendId);
        sendId.setText("聚星推荐");
        v.findViewById(R.id.menu_people).setVisibility(View.INVISIBLE);

        View layout_back = v.findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecStarActivity.this.finish();
            }
        });
    }


    /**
     * Renders recStarList rows and handles thumbnail taps itself, reading the target from the
     * tapped view's tag.
     */
    private class MyRecStarAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * Reassigned on every getView call, so it only means something within a single call.
         */
        private RecStarViewHolder mHolder;
        /**
         * Renders like 24/03/05 14:30, with a two-digit year.
         */
        private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");

        @Override
        public int getCount() {
            return recStarList.size();
        }

        @Override
        public Object getItem(int position) {
            return recStarList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_my_rec_star, null);
                mHolder = new RecStarViewHolder();

                mHolder.lly = (LinearLayout) convertView.findViewById(R.id.lly);
                mHolder.iv_title_imgs = (ImageView) convertView.findViewById(R.id.iv_title_imgs);
                mHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                mHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

                convertView.setTag(mHolder);
            } else {
                mHolder = (RecStarViewHolder) convertView.getTag();
            }

            RecStarService.RecStarBean recStarBean = recStarList.get(position);

            //图片按比例缩放
            LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) mHolder.iv_title_imgs.getLayoutParams();
            // Gives the thumbnail a 16:10 shape across defaultWidth, rounded to the nearest pixel;
            // for example, a width of 1080 gives 10800 / 16 = 675.0, plus 0.5, cut to 675.
            para.height = (int) (defaultWidth * 10 / 16.0f + 0.5f);
            mHolder.iv_title_imgs.setLayoutParams(para);
            StarApplication.mImageLoader.displayImage(recStarBean.thum, mHolder.iv_title_imgs, StarApplication.defaultDisplayOptions);
            // The tag carries the id and title to onClick in the form "id:title", for example
            // "12:Weekly pick".
            mHolder.iv_title_imgs.setTag(recStarBean.id + ":" + recStarBean.title);
            mHolder.iv_title_imgs.setOnClickListener(this);

            mHolder.tv_title.setText(recStarBean.title);
            // The created value goes to Date as milliseconds since the epoch.
            mHolder.tv_date.setText(mDateFormat.format(new Date(recStarBean.created)));


            return convertView;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_title_imgs:
                    // tag holds "id:title"
                    String[] str = ((String) view.getTag()).split(":", 2);
                    // With a limit of 2 the split cuts only at the first colon, so a title with
                    // colons stays whole: "12:A:B" gives id 12 and title "A:B".
                    int id = Integer.parseInt(str[0]);
                    String title = str[1];
                    // An id of 0 opens nothing.
                    if (id != 0) {
                        Intent intent = new Intent(RecStarActivity.this, RecStarInfoActivity_.class);
                        intent.putExtra("id", id);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }

        class RecStarViewHolder {
            LinearLayout lly;
            ImageView iv_title_imgs;
            TextView tv_title;
            TextView tv_date;
        }
    }
}
