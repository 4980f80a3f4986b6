/*
 * Builds the list for a profile's introduction page. Row 0 is one fixed header showing the user's
 * city, job, company, optional experience and a strip of video tiles, and each later row shows one
 * announcement. The constructor builds the header and then calls refreshData, which loads this
 * user's videos and announcements in one request. moreData pages in further announcements, using
 * the last loaded announcement id as its cursor. Both callbacks write into the shared
 * announcesList and header views and then call notifyDataSetChanged. Adapter positions run one
 * ahead of announcesList because of the header.
 */
package org.rj.stars.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.BaseActivity;
import org.rj.stars.activities.HomeVideoMoreActivity_;
import org.rj.stars.activities.VideoDetailActivity;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.RecVideo;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.compents.AnnounceItemClickListener;
import org.rj.stars.interfaces.UpdateData;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.HomeUserService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.EmptyView;
import org.rj.stars.utils.ImageLoader;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;

/**
 * 个人主页
 * 介绍
 * 个人资料：城市，职位，公司
 * 相关作品
 * 相关通告
 */
public class IntroAdapter extends BaseAdapter implements UpdateData {

    /**
     * Intent extra keys used when addVideoItem opens the more-videos screen.
     */
    private static final String UID = "uid";
    private static final String MODULE_ID = "moduleId";
    private Context mContext;
    private UserBean mUser;
    private TextView tvVideo;
    private View headView;
    /**
     * Shown in the header only for UserType.E users; it stays null until updateUserInfo supplies
     * it.
     */
    private String experence;//经验
    /**
     * Screen width from Utils, set in initHeadView; getView uses it to size announcement images.
     */
    private int activityWidth;
    /**
     * Starts as an empty list in initVideo. refreshData replaces the reference only with a
     * non-empty server list, and moreData appends to it, so getCount and getView never see null.
     */
    private List<AnnounceBean> announcesList;//相关通告列表
    private EmptyView mEmptyView;
    private LinearLayout llVideo;//相关视频llayout
    private TextView tvIntroAnnounce;
    private HomeUserService homeUserService;
    private AnnounceService announceService;
    private SwipyRefreshLayout mRefreshLayout;

    public IntroAdapter(Context context, UserBean user, SwipyRefreshLayout refreshLayout) {
        this.mContext = context;
        this.mUser = user;
        this.mRefreshLayout = refreshLayout;
        homeUserService = StarApplication.mRestAdapterNew.create(HomeUserService.class);
        announceService = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        // initHeadView must run before refreshData, because the success callback writes to
        // tvVideo, llVideo and tvIntroAnnounce, which initVideo binds.
        headView = initHeadView();
        // Loads the first page with no callback, so its results show only through
        // notifyDataSetChanged.
        refreshData( null );
    }

    /**
     * Rebinds the existing header with the new user; later refreshData and moreData calls also use
     * this user's id.
     */
    public void updateUserInfo(UserBean user, String experience) {
        this.mUser = user;
        this.experence = experience;
        initUserBaseInfo(headView);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Adds one row for the header, so 3 announcements give 4 rows; with no announcements the
        // list holds only the header.
        return announcesList != null && announcesList.size() > 0 ? announcesList.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        // Indexes announcesList directly by adapter position, without the header offset that
        // getView applies.
        return announcesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Row 0 always returns the same header instance instead of a recycled view.
        if (position == 0) {
            return headView;
        } else {
            if (announcesList.size() == 0 && position == 1) {//无通告
                if (mEmptyView == null) {
                    mEmptyView = new EmptyView(mContext);
                }
                mEmptyView.showEmpty();
                mEmptyView.setEmptyString( "暂无影视作品" );
                return mEmptyView;
            }
            // Only views tagged with a ViewHolder are reused; the header and empty view are not
            // tagged here, so passing either in leads to a fresh inflate.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {

                convertView = View.inflate(mContext, R.layout.homepage_intro_announce_item, null);

                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
                viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.ivTag = (ImageView) convertView.findViewById(R.id.im_tag);
                viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.iv_announce_img);
                // Gives a 16:9 image across the width minus 20dp, and integer division floors
                // first: width 1080 and 20dp = 60px gives 1020 / 16 = 63, then 63 × 9 = 567px. It
                // is set only when the row is inflated.
                viewHolder.ivImg.getLayoutParams().height = (activityWidth - Utils.dpToPx(mContext, 20)) / 16 * 9;
                convertView.setTag(viewHolder);
            }
            // Stored so the listener below reads the announcement at position - 1, the header
            // offset.
            viewHolder.position = position;
            // The cast requires the adapter's context to be a BaseActivity, or a
            // ClassCastException is thrown here.
            viewHolder.ivImg.setOnClickListener(new AnnounceItemClickListener((BaseActivity) mContext,
                            announcesList.get(viewHolder.position -1).getaId(), "") );
            AnnounceBean announceBean = announcesList.get(position - 1);
            ImageLoader.loadImage(viewHolder.ivImg, announceBean.getBg(), R.drawable.default_image);
            viewHolder.tvTitle.setText(announceBean.getaTitle());
            // Types 0, 1 and 2 pick the all, model and actor labels; any other value leaves tvType
            // as it was, so a recycled row keeps its earlier text.
            int type = announceBean.getaType();
            if (type == 0) {
                viewHolder.tvType.setText(String.format(mContext.getString(R.string.homepage_announce_type),
                        mContext.getString(R.string.announce_type_all)));
            } else if (type == 1) {
                viewHolder.tvType.setText(String.format(mContext.getString(R.string.homepage_announce_type),
                        mContext.getString(R.string.announce_type_model)));
            } else if (type == 2) {
                viewHolder.tvType.setText(String.format(mContext.getString(R.string.homepage_announce_type),
                        mContext.getString(R.string.announce_type_actor)));
            }
            viewHolder.tvLocation.setText(String.format(mContext.getString(R.string.homepage_announce_localtion),
                    announceBean.getaCity()));
            // Only status 0 shows the remaining time; every other status shows the fixed ended
            // text.
            if (announceBean.getaStatus() == 0) {
                viewHolder.tvTime.setText(mContext.getString(R.string.announce_lefttime, announceBean.getTimeVar()));
            } else {
                viewHolder.tvTime.setText("通告报名已结束");
            }
            // A top announcement shows the recommend icon whatever its status. Otherwise status 2
            // and status 1 each pick their own icon, and any other status hides the tag.
            if (announceBean.isTop()) {
                viewHolder.ivTag.setVisibility(View.VISIBLE);
                viewHolder.ivTag.setBackgroundResource(R.drawable.icon_announce_recommend);
            } else if (announceBean.getaStatus() == 2) {
                viewHolder.ivTag.setVisibility(View.VISIBLE);
                viewHolder.ivTag.setBackgroundResource(R.drawable.icon_announce_choice);
            } else if (announceBean.getaStatus() == 1) {
                viewHolder.ivTag.setVisibility(View.VISIBLE);
                viewHolder.ivTag.setBackgroundResource(R.drawable.icon_announce_over);
            } else {
                viewHolder.ivTag.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public void refreshData(final Callback callback) {
        mRefreshLayout.setDirection( SwipyRefreshLayoutDirection.BOTTOM );
        homeUserService.getUserResource(mUser.getId(), new ServiceResult<HomeUserService.ResourceList>(mContext) {
            @Override
            public void success(HomeUserService.ResourceList resourceList) {
                // A null body returns here without calling callback, so a waiting caller gets
                // neither success nor failure.
                if (resourceList == null) {
                    return;
                }
                // With no videos, both the label and the video strip are hidden.
                if (resourceList.videos == null || resourceList.videos.isEmpty()) {//无作品
                    tvVideo.setVisibility(View.GONE);
                    llVideo.setVisibility(View.GONE);
                } else {
                    tvVideo.setVisibility(View.VISIBLE);
                    llVideo.setVisibility(View.VISIBLE);
                    // Builds the tiles; addVideoItem gives full tiles only to the first 10 videos.
                    addVideoItem(resourceList.videos);
                    notifyDataSetChanged();
                }
                // An empty result only hides the label; announcesList keeps whatever it held
                // before.
                if (resourceList.announces == null || resourceList.announces.isEmpty()) {//无通告
                    tvIntroAnnounce.setVisibility(View.GONE);
                } else {
                    tvIntroAnnounce.setVisibility(View.VISIBLE);
                    // Replaces the reference, so moreData later appends into the list object that
                    // came from the server.
                    announcesList = resourceList.announces;
                    notifyDataSetChanged();
                }
                // Reports success(1) even when both videos and announcements were empty.
                if (callback != null) callback.success( 1 );
            }

            @Override
            public void error() {
                // Runs the base error handling before reporting failure(-1) to the caller.
                super.error();
                if (callback != null) {
                    callback.failure(-1);
                }
            }
        });
    }

    @Override
    public void moreData(final Callback callback) {
        // A null last element is treated as the end of the list: report failure, show the no-more
        // toast and skip the request.
        if (announcesList.size() > 0 && announcesList.get(announcesList.size() - 1) == null) {
            if (callback != null) {
                callback.failure( -1 );
            }
            Utils.showToast( mContext, R.string.homepage_no_more_announce );
            return;
        }
        // The paging cursor is the last loaded announcement's aId, or 0 when none are loaded;
        // after ids 40 and 37 it is 37.
        int sinceId = 0;
        if (announcesList.size() > 0) {
            sinceId = announcesList.get( announcesList.size() - 1 ).getaId();
        }
        announceService.getUserAnnounceList( sinceId, mUser.getId(), new ServiceResult<List<AnnounceBean>>(mContext){
            @Override
            public void success(List<AnnounceBean> announces) {
                // The callback gets success before the page is checked, so an empty page still
                // counts as success and only shows the toast.
                if (callback != null) {
                    callback.success( 1 );
                }

                if (announces == null || announces.size() == 0) {
                    Utils.showToast( mContext, R.string.homepage_no_more_announce );
                } else {
                    announcesList.addAll( announces );
                    notifyDataSetChanged();
                }
            }
        });
    }

    private View initHeadView() {
        View introView = View.inflate(mContext, R.layout.homepage_intro_page, null);
        initUserBaseInfo(introView);
        initVideo(introView);
        // Width is read after the header is built, since only getView needs it later.
        activityWidth = Utils.getDefaultWidth(mContext);
        return introView;
    }

    private void initVideo(View introView) {
        llVideo = (LinearLayout) introView.findViewById(R.id.ll_video);
        tvVideo = (TextView) introView.findViewById(R.id.tv_video);
        tvIntroAnnounce = (TextView) introView.findViewById(R.id.tv_intro_announce);
        announcesList = new ArrayList<AnnounceBean>();
        // Compares the session user's id with the profile's id to choose the "me" or "other"
        // wording for both labels.
        if (SessionManager.getmInstance(mContext).getID() == mUser.getId()) {
            tvVideo.setText(mContext.getString(R.string.homepage_intro_video_me));
            tvIntroAnnounce.setText(mContext.getString(R.string.homepage_intro_announce_me));
        } else {
            tvVideo.setText(mContext.getString(R.string.homepage_intro_video_other));
            tvIntroAnnounce.setText(mContext.getString(R.string.homepage_intro_announce));
        }
    }

    private void initUserBaseInfo(View introView) {
        TextView tvCity = (TextView) introView.findViewById(R.id.tv_intro_city);
        TextView tvCareer = (TextView) introView.findViewById(R.id.tv_intro_job);
        TextView tvCompany = (TextView) introView.findViewById(R.id.tv_intro_company);
        // Only UserType.E makes the experience row visible; for other types the row keeps the
        // visibility the layout gives it.
        if (mUser.getType() == UserType.E) {
            introView.findViewById(R.id.ll_intro_experience).setVisibility(View.VISIBLE);
            TextView tvExp = (TextView) introView.findViewById(R.id.tv_intro_experience);
            tvExp.setText(experence);
        }
        // Null or empty fields show the no_filled text, which TextUtils.isEmpty treats alike.
        tvCity.setText(TextUtils.isEmpty(mUser.getLocal_city()) ? mContext.getString(R.string.no_filled) : mUser.getLocal_city());
        tvCareer.setText(TextUtils.isEmpty(mUser.getCareer()) ? mContext.getString(R.string.no_filled) : mUser.getCareer() );
        tvCompany.setText(TextUtils.isEmpty(mUser.getCompany()) ? mContext.getString(R.string.no_filled) : mUser.getCompany());
    }

    private class ViewHolder {

        ImageView ivImg;//通告图片
        TextView tvTitle;
        TextView tvType;
        TextView tvLocation;
        TextView tvTime;
        ImageView ivTag;
        /**
         * Adapter position of the row that last bound this holder.
         */
        int position;
    }

    /**
     * Inflates one tile per video into llVideo, each opening either that video or the more-videos
     * screen.
     */
    private void addVideoItem(List<RecVideo> videoList) {
        for (int i = 0; i < videoList.size(); i++) {
            final RecVideo recVideo = videoList.get(i);
            View item = View.inflate(mContext, R.layout.homepage_intro_video_item, null);
            // Indexes 0 to 9 become video tiles and every index from 10 up becomes a more tile, so
            // 12 videos give 10 video tiles and then 2 more tiles.
            if (i < 10) {
                ((TextView) item.findViewById(R.id.tv_title)).setText(recVideo.getTitle());
                ImageView imgVideo = (ImageView) item.findViewById(R.id.iv_img);
                ImageLoader.loadImage(imgVideo, recVideo.getThumb(), R.drawable.default_image);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, VideoDetailActivity.class);
                        intent.putExtra("vid", recVideo.getVid());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // A more tile hides its title and play icon and shows the more-videos icon as its
                // background.
                item.findViewById(R.id.tv_title).setVisibility(View.GONE);
                item.findViewById(R.id.im_play).setVisibility(View.GONE);
                item.findViewById(R.id.iv_img).setBackgroundResource(R.drawable.icon_video_more);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, HomeVideoMoreActivity_.class);
                        // Passes the profile user's id and a fixed module id to the more-videos
                        // screen.
                        intent.putExtra(UID, mUser.getId());
                        intent.putExtra(MODULE_ID, "29");
                        mContext.startActivity(intent);
                    }
                });
            }
            llVideo.addView(item);
        }
    }
}
