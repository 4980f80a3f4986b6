/*
 * Builds a user's profile page: a scrolling list of the user's moments topped by four header views
 * for the profile card, a contribution board, the current live broadcast and intro videos. Each
 * header is created in a fixed order in init and starts its own network load, so the header views
 * fill in independently. The shared userHolder is filled by UserInfoLoader; the follow, message,
 * menu, share and contribution actions wait on it. Follow, blacklist and gift responses write
 * their flags back into that holder and then refresh the follow button. Paging and pull-to-refresh
 * of the moments go through MomentListAdapter2.
 */
package com.ralsania.lib.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.avoscloud.leanchatlib.activity.AVChatActivity;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.adapters.MomentListAdapter2;
import com.ralsania.lib.beans.ConsumeCoinBean;
import com.ralsania.lib.beans.GiftBean;
import com.ralsania.lib.beans.GiftUpdateBean;
import com.ralsania.lib.beans.PopularityBean;
import com.ralsania.lib.beans.RecVideo;
import com.ralsania.lib.beans.RelationshipBean;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserBeanNew;
import com.ralsania.lib.gift.GiftSender;
import com.ralsania.lib.loader.UserInfoLoader;
import com.ralsania.lib.pulltorefresh_and_loadmore.LoadMoreListView;
import com.ralsania.lib.services.FriendShipService;
import com.ralsania.lib.services.HomePageInfoService;
import com.ralsania.lib.services.HomeUserService;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.ui.BlacklistReportDialog;
import com.ralsania.lib.ui.ConfirmDialog;
import com.ralsania.lib.ui.GifPickerDialog;
import com.ralsania.lib.ui.UserAvatarView;
import com.ralsania.lib.ui.UserNameView;
import com.ralsania.lib.ui.gallery.ImageGalleryDialog;
import com.ralsania.lib.utils.ImageLoader2;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.ScreenUtils2;
import com.ralsania.lib.utils.ShareHelper;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.tracking.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(resName = "activity_user_homepage_new")
public class HomepageNewActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	@ViewById(resName = "list_homepage")
	ListView listView;
	@ViewById(resName = "refresh_layout")
	SwipyRefreshLayout refreshLayout;
	/**
	 * Top bar: its background switches between transparent and black as the list scrolls, and it
	 * is the anchor for the more-menu popup.
	 */
	@ViewById(resName = "action_menu")
	RelativeLayout actionMenu;
	/**
	 * Set to INVISIBLE in setupList. updateFollowButton later hides it on the user's own page and
	 * shows it on anyone else's.
	 */
	@ViewById(resName = "layout_menu")
	LinearLayout layoutMenu;
	@ViewById(resName = "layout_attention")
	View attentionLayout;
	@ViewById(resName = "iv_attention_icon")
	ImageView attentionIcon;
	@ViewById(resName = "tv_attention_text")
	TextView attentionText;

	int pendingCount;
	private HomeUserService homeUserService;
	private HomePageInfoService homePageService;
	List<UserBeanNew> users;
	MomentListAdapter2 adapter;
	ImageView headerBg;
	private UserNameView userNameView;
	private TextView popularityText;
	private TextView fansText;
	TextView coinText;
	private RelativeLayout liveLayout;
	private RelativeLayout liveInner;
	LinearLayout liveInfoLayout;
	ImageView liveAvatar;
	TextView liveComment;
	TextView livePeople;
	TextView liveHeat;

	private LinearLayout videoLayout;
	LinearLayout videoInfoLayout;
	private LinearLayout videoContainer;
	private TextView videoCommentText;
	private RelativeLayout contributionClickLayout;
	UserAvatarView contributorAvatar1,contributorAvatar2,contributorAvatar3;
	private LinearLayout contributeLayout,contributionLayoutRoot;
	/**
	 * True only when the page's user id equals the logged-in session id; onResume checks it before
	 * syncing the header background.
	 */
	private boolean isSelfPage = false;
	boolean isFromLive = false;
	private UserService blackListService;
	private UserService coinService;
	private FriendShipService friendService;
	/**
	 * The user id from the launching intent. The contribution board, coin total and contribution
	 * screen all read it, so createUserHeader must set it before the other headers are built.
	 */
	int userId6;
	private int pageIndex;
	private PopupWindow menuWindow;
	UserBean user;
	/**
	 * Stays null until a profile load succeeds, or until a saved state is restored. Most click
	 * handlers return early or show a toast while it is null.
	 */
	UserService.UserInfoHolder userHolder;
    private UserBean.Relationship relationship = null;
    private UserBean pendingUser = null;
    private UserAvatarView avatarView;
	private Context context;
    private ImageView momentBg;
	/**
	 * Only addIntroVideos reads it, to decide whether to append an extra "more" tile after the
	 * listed videos.
	 */
	boolean hasMoreVideos = false;

	/**
	 * Launches the generated subclass with the id under "user_id", which every create*Header
	 * method reads back with -1 as the missing value.
	 */
	public static void start(Context context, int uid) {
		Intent intent = new Intent(context, HomepageNewActivity_.class);
		intent.putExtra("user_id", uid);
		context.startActivity(intent);
	}

	/**
	 * The four headers are added in display order: profile, contribution, live, videos.
	 * createUserHeader must run first because it sets userId6, user and the UserService instances
	 * that the later headers and loads depend on. Each header is added as non-selectable.
	 */
	@AfterViews
	void init() {
		setPageTag("6");
		this.context = this;
		// Both services must exist before the live and video headers are built, since those start
		// their requests right away.
		homeUserService = StarApplication.newApiAdapter.create(HomeUserService.class);
		homePageService = StarApplication.newApiAdapter.create(HomePageInfoService.class);
		View headerView = createUserHeader();
		listView.addHeaderView(headerView, null, false);
		headerView = createContributionHeader();
		listView.addHeaderView(headerView, null, false);
		headerView = createLiveHeader();
		listView.addHeaderView(headerView, null, false);
		headerView = createVideoHeader();
		listView.addHeaderView(headerView, null, false);

		setupList();

		ShareSDK.initSDK(this);
	}

	/**
	 * Reads the user id and isFromLive from the intent. A missing id finishes the activity and
	 * returns null. Otherwise it inflates the profile card, sizes it to the cover height, creates
	 * the three services, seeds user with the bare id and starts the profile and coin loads. On
	 * the user's own page the avatar and the background image get extra click handlers.
	 */
	private View createUserHeader() {
		int userId = getIntent().getIntExtra("user_id", -1);
		userId6 = userId;
		isFromLive = getIntent().getBooleanExtra("isFromLive",false);
		View rtView = null;
		// -1 is the default when no "user_id" extra is present.
		if (userId == -1)
			finish();
		else {
			RelativeLayout headerView = (RelativeLayout) View.inflate(this, R.layout.moments_list_header, null);
			headerBg = (ImageView) headerView.findViewById(R.id.iv_moment_header_bg);
			headerBg.setTag("");
			ViewGroup.LayoutParams params = headerBg.getLayoutParams();
			// The header image, the moment background and the list row all share this one computed
			// cover height.
			params.height = ScreenUtils2.getCoverHeight(this);
			headerBg.setLayoutParams(params);

            momentBg = (ImageView) headerView.findViewById(R.id.iv_moment_bg);
            momentBg.setLayoutParams(params);
			// A ListView header needs AbsListView.LayoutParams, so the header row gets its own
			// params with the cover height copied in.
			AbsListView.LayoutParams p = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.height = params.height;
			headerView.setLayoutParams(p);

			userNameView = (UserNameView) headerView.findViewById(R.id.user_name_view);
			popularityText = (TextView) headerView.findViewById(R.id.tv_popularity);
			fansText = (TextView) headerView.findViewById(R.id.tv_fans);
			// The blacklist service is built from apiAdapter while the others use newApiAdapter.
			// coinService must exist before loadConsumeCoin runs a few lines below.
			blackListService = StarApplication.apiAdapter.create(UserService.class);
			coinService = StarApplication.newApiAdapter.create(UserService.class);
			friendService = StarApplication.newApiAdapter.create(FriendShipService.class);
			// Placeholder holding only the id. refreshUserData replaces it once the full profile
			// arrives, but loadVideos and the adapter already read it before then.
			user = new UserBean();
			user.setId(userId);
			loadUserInfo(userId);
			headerBg = (ImageView) headerView.findViewById(R.id.iv_moment_header_bg);
			headerBg.setTag("");
			avatarView = (UserAvatarView) headerView.findViewById(R.id.iv_user_avatar);
			avatarView.setOnClickListener(this);
			coinText = (TextView) headerView.findViewById(R.id.tv_coin);
			// On the user's own page the avatar opens settings with request code 32, which
			// onActivityResult handles, and tapping the background opens the picker.
			if (userId == UserSession.getInstance(this).getUserId()) {
				isSelfPage = true;
				avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(HomepageNewActivity.this, UserInfoSettingActivity_.class), 32);
					}
				});
				headerBg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showBackgroundPicker(v);
					}
				});
			} else {
				loadUserInfo(userId);
			}
			loadConsumeCoin();
			rtView = headerView;
		}
		return rtView;
	}

	/**
	 * Fetches the total coins the user has spent and shows it after a fixed label prefix. A
	 * failure only shows a toast.
	 */
	private void loadConsumeCoin() {
		coinService.getConsumeCoin(userId6, new Callback<ConsumeCoinBean>() {
			@Override
			public void success(ConsumeCoinBean consumeCoinBean, Response response) {
				// The response can arrive after the activity has started finishing, so it returns
				// before touching any views.
				if (isFinishing())
					return;
				if (consumeCoinBean != null) {
					coinText.setText("\u7f3a\u7c73\u5e01\uff1a" + consumeCoinBean.getCoin_consume());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				ScreenUtils.showToast(getApplicationContext(), R.string.get_data_failed);
			}
		});
	}

	/**
	 * Inflates the contribution card and starts the board load for userId6, so it has to run after
	 * createUserHeader. Tapping the card goes through onClick to the contribution screen.
	 */
	private View createContributionHeader() {
		contributionLayoutRoot = (LinearLayout) View.inflate(this,R.layout.moments_list_header_contribution,null);
		contributionClickLayout = (RelativeLayout) contributionLayoutRoot.findViewById(R.id.rlly_contribution);
		contributionClickLayout.setOnClickListener(this);
		contributorAvatar1 = (UserAvatarView) contributionLayoutRoot.findViewById(R.id.uav_popularity1);
		contributorAvatar2 = (UserAvatarView) contributionLayoutRoot.findViewById(R.id.uav_popularity2);
		contributorAvatar3 = (UserAvatarView) contributionLayoutRoot.findViewById(R.id.uav_popularity3);
		contributeLayout = (LinearLayout) contributionLayoutRoot.findViewById(R.id.lly_contribute);
		loadContributedBoard(userId6,0);
		return contributionLayoutRoot;
	}

	/**
	 * Appends contributor avatars to contributeLayout from the board response. Nothing is cleared
	 * first, so every call adds to what is already there. Avatars are drawn rounded at 30dp, and
	 * an empty, null or failed response leaves the layout unchanged.
	 */
	private void loadContributedBoard(int UID,int increment) {
		StarApplication.newApiAdapter.create(UserService.class).getContributedBoard(UID,increment, new Callback<List<PopularityBean>>() {
			@Override
			public void success(List<PopularityBean> popularityBeans, Response response) {
				if(popularityBeans!=null && popularityBeans.size()>0){
					int h = ScreenUtils.dipToPx(HomepageNewActivity.this,30);
					LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					// At most 10 entries are drawn: a list of 14 draws indices 0 to 9.
					int count = popularityBeans.size()>10?10:popularityBeans.size();
					for(int i=0;i<count;i++){
						PopularityBean s = popularityBeans.get(i);
						// Indices 0 to 8 each add three views: a left dotted line, the avatar and
						// a right dotted line.
						if(i<9){
							ImageView imageView = new ImageView(HomepageNewActivity.this);
							ImageView leftView = new ImageView(HomepageNewActivity.this);
							leftView.setBackgroundResource(R.drawable.popularity_dotted_line_left);
							lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
							// The left dotted line grows by 4dp per rank: index 0 is 30dp wide and
							// index 8 is 62dp.
							lp.width = ScreenUtils.dipToPx(HomepageNewActivity.this,30+i*4);
							lp.height = h;
							lp.gravity = Gravity.CENTER_VERTICAL;
							leftView.setLayoutParams(lp);
							contributeLayout.addView(leftView);

							imageView.setImageBitmap(ScreenUtils.showRoundCornerImage(HomepageNewActivity.this, s.getAvatar(), h).getLeft());
							contributeLayout.addView(imageView);
							lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
							lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							imageView.setLayoutParams(lp);

							ImageView rightView = new ImageView(HomepageNewActivity.this);
							rightView.setBackgroundResource(R.drawable.popularity_dotted_line_right);
							lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
							// The right dotted line is half the avatar height, so 15dp worth of
							// pixels.
							lp.width = h/2;
							lp.height = h;
							lp.gravity = Gravity.CENTER_VERTICAL;
							rightView.setLayoutParams(lp);
							contributeLayout.addView(rightView);
						}else if(i==9){
							ImageView imageView = new ImageView(HomepageNewActivity.this);
							ImageView leftView = new ImageView(HomepageNewActivity.this);
							leftView.setBackgroundResource(R.drawable.popularity_dotted_line_left);
							lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.width = ScreenUtils.dipToPx(HomepageNewActivity.this,30+9*4);
							lp.height = h;
							lp.gravity = Gravity.CENTER_VERTICAL;
							leftView.setLayoutParams(lp);
							contributeLayout.addView(leftView);

							imageView.setImageBitmap(ScreenUtils.showRoundCornerImage(HomepageNewActivity.this, s.getAvatar(), h).getLeft());
							contributeLayout.addView(imageView);
							lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
							lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							imageView.setLayoutParams(lp);
						}
					}
				}
			}

			// A failed board load leaves the header empty without any message.
			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

	/**
	 * Inflates the live card with its info block hidden, so a user who is not live shows no live
	 * details. It then loads the live data for the intent's user id.
	 */
	private View createLiveHeader() {
		int userId = getIntent().getIntExtra("user_id", -1);
		View rtView = null;
		if (userId == -1)
			finish();
		else {
			liveLayout = (RelativeLayout) View.inflate(this, R.layout.moments_list_header_live, null);
			liveInner = (RelativeLayout) liveLayout.findViewById(R.id.rlly_live);
			liveInfoLayout = (LinearLayout) liveLayout.findViewById(R.id.lly_live);
			// Only loadLiveInfo shows this block, and only when the response has at least one
			// entry.
			liveInfoLayout.setVisibility(View.GONE);
			liveAvatar = (ImageView) liveLayout.findViewById(R.id.iv_live_avatar);
			liveComment = (TextView) liveLayout.findViewById(R.id.tv_live_comment);
			livePeople = (TextView) liveLayout.findViewById(R.id.tv_live_people);
			liveHeat = (TextView) liveLayout.findViewById(R.id.tv_live_heat);
			liveAvatar.setOnClickListener(this);
			loadLiveInfo(userId);
			rtView = liveLayout;
		}
		return rtView;
	}

	/**
	 * Inflates the intro-video card with its info block hidden and starts the video load. It
	 * relies on user already being set by createUserHeader.
	 */
	private View createVideoHeader() {
		int userId = getIntent().getIntExtra("user_id", -1);
		View rtView = null;
		if (userId == -1) {
			finish();
		} else {
			videoLayout = (LinearLayout) View.inflate(this, R.layout.moments_list_header_vedio, null);
			videoInfoLayout = (LinearLayout) videoLayout.findViewById(R.id.lly_video);
			videoInfoLayout.setVisibility(View.GONE);
			videoContainer = (LinearLayout) videoLayout.findViewById(R.id.ll_video);
			videoCommentText = (TextView) videoLayout.findViewById(R.id.tv_comment);
			loadVideos();
			rtView = videoLayout;
		}
		return rtView;
	}

	/**
	 * Requests the intro videos for user.getId(). At this point that is the placeholder's id from
	 * the intent. Only a non-empty result shows the section, and a failure leaves it hidden.
	 */
	private void loadVideos() {
		homePageService.getVideos(user.getId(), new Callback<List<RecVideo>>() {
			@Override
			public void success(List<RecVideo> videos, Response response) {
				if (isFinishing())
					return;
				if (videos != null && videos.size() > 0) {
					videoInfoLayout.setVisibility(View.VISIBLE);
					addIntroVideos(videos);
				}
			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

	/**
	 * Adds one tile per video, up to 11. Tiles 0 to 9 show the title and thumbnail and open that
	 * video. A tile at index 10 is turned into a "more" tile that opens the full video library, so
	 * 11 or more videos give 10 thumbnails and one "more" tile.
	 */
	private void addIntroVideos(List<RecVideo> videos){
		int count = videos.size()>=11?11:videos.size();
		for(int i=0;i<count;i++){
			final RecVideo v = videos.get(i);
			final View view = View.inflate(this,R.layout.homepage_intro_video_item,null);
			if(i<10){
				((TextView)view.findViewById(R.id.tv_title)).setText(v.getTitle());
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_img);
				ImageLoader2.displayImage(imageView,v.getThumb(),R.drawable.default_image);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v1) {
						Intent intent = new Intent(context, MyIntroVideoActivity_.class);
						// The whole RecVideo object goes into the intent, so the next screen does
						// not have to fetch it again.
						intent.putExtra(MyIntroVideoActivity.VIDEO,v);
						context.startActivity(intent);
					}
				});
			}else {
				view.findViewById(R.id.tv_title).setVisibility(View.GONE);
				view.findViewById(R.id.im_play).setVisibility(View.GONE);
				view.findViewById(R.id.iv_img).setBackgroundResource(R.drawable.icon_video_more);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The static flag is set just before the launch, so the library screen
						// reads it as true on this path.
						MyVideoLibActivity.hasTitle = true;
						Intent intent = new Intent(context, MyVideoLibActivity_.class);
						intent.putExtra("Uid", userHolder.getUser().getId());
						intent.putExtra("isSelf", false);
						context.startActivity(intent);
					}
				});
			}
			videoContainer.addView(view);
		}
		// Appends a separate "more" tile after the loop whenever the flag is set, with the same
		// look and target as the index-10 tile.
		if(hasMoreVideos){
			final View view = View.inflate(this,R.layout.homepage_intro_video_item,null);
			view.findViewById(R.id.tv_title).setVisibility(View.GONE);
			view.findViewById(R.id.im_play).setVisibility(View.GONE);
			view.findViewById(R.id.iv_img).setBackgroundResource(R.drawable.icon_video_more);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyVideoLibActivity.hasTitle = true;
					Intent intent = new Intent(context, MyVideoLibActivity_.class);
					intent.putExtra("Uid", userHolder.getUser().getId());
					intent.putExtra("isSelf", false);
					context.startActivity(intent);
				}
			});
			videoContainer.addView(view);
		}
	}

	/**
	 * Wires the top bar, paging, scrolling and pull-to-refresh, then loads page 0. Load-more asks
	 * for the next page and pull-down starts over from 0.
	 */
	private void setupList() {
		bindMenuClickListeners();
		pageIndex = 0;
		((LoadMoreListView) listView).setLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The compound assignment updates the field before the call, so successive
				// load-mores request pages 1, 2, 3 and so on.
				refreshMoments(pageIndex += 1);
			}
		});
		listView.setOnScrollListener(this);
		adapter = new MomentListAdapter2(this, refreshLayout, user);
		refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// A pull from the top resets to page 0 and empties the adapter before reloading,
				// so no old moments stay mixed in.
				pageIndex = 0;
				adapter.clearMoments();
				adapter.notifyDataSetChanged();
				refreshMoments(pageIndex);
			}
		});
		refreshLayout.setColorSchemeColors(R.color.actionbar_bg_color);
		refreshMoments(pageIndex);
		// Hidden until user info arrives and updateFollowButton decides whether the follow and
		// message bar belongs on this page.
		layoutMenu.setVisibility(View.INVISIBLE);
	}

	/**
	 * Loads the profile through the shared loader and passes the result to bindHolder.
	 */
	private void loadUserInfo(final int uid) {
		UserInfoLoader.getInstance().loadUserInfo(uid, getApplicationContext(), new UserInfoLoader.OnUserInfoLoadingListener() {
			@Override
			public void onSuccess(UserService.UserInfoHolder holder) {
				// When the loader returns nothing for the logged-in user's own id, the holder
				// cached in the session is used instead. For other users a null result is simply
				// ignored by bindHolder.
				if (holder == null && UserSession.getInstance(getApplicationContext()).getUserId() == uid) {
					holder = UserSession.getInstance(HomepageNewActivity.this).getUserInfoHolder();
				}
				bindHolder(holder);
			}
		});
	}

	/**
	 * Ignores a null holder or one without a user. Otherwise it fills in the name, popularity and
	 * fan count, stores the holder and refreshes the rest of the page from it.
	 */
	private void bindHolder(UserService.UserInfoHolder holder) {
		if (holder != null && holder.getUser() != null) {
			com.avoscloud.leanchatlib.d.d.a(holder);
			userNameView.setUser(holder.getUser());
			popularityText.setText("人气：" + holder.getUser().getPopularity());
			fansText.setText("粉丝：" + holder.getUser().getFans_count());
			this.userHolder = holder;
			refreshUserData();
		}
	}

	/**
	 * Shows only the first entry of the response: avatar, title, like count and the top value. An
	 * empty list or a failure keeps the block hidden.
	 */
	private void loadLiveInfo(final int uid) {
		homePageService.getHomePageInfoForLive1(uid, new Callback<ArrayList<UserBeanNew>>() {
					@Override
					public void success(ArrayList<UserBeanNew> userBeanNews, Response response) {
						if (isFinishing())
							return;
						if (userBeanNews != null && userBeanNews.size() > 0) {
							liveInfoLayout.setVisibility(View.VISIBLE);
							UserBeanNew u = userBeanNews.get(0);
							ImageLoader2.displayImage(liveAvatar, u.getAvatar_thumb(), R.drawable.default_avatar);
							liveComment.setText(u.getOrigin_title());
							// The numbers are turned into strings first, because setText(int)
							// would treat them as string resource ids.
							livePeople.setText(u.getLike_count() + "");
							liveHeat.setText(u.getTop() + "");
						}
					}

					@Override
					public void failure(RetrofitError error) {
					}
				}
		);
	}

	/**
	 * After coming back from settings or the picker on the user's own page, the header is reloaded
	 * only if the session's background URL differs from the one last drawn.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isSelfPage) {
			UserSession session = UserSession.getInstance(this);
			// The tag starts as "" and loadBackground sets it to the loaded URI, so an unchanged
			// background is not fetched again on each resume.
			if (headerBg.getTag() != null && !session.getBackground().equals(headerBg.getTag().toString())) {
				loadBackground(session.getBackground());
			}
		}
	}

	/**
	 * Keeps the loaded profile holder so it can be restored without another request.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
		outState.putParcelable("userHolder", userHolder);
	}

	/**
	 * Puts back the holder saved under "userHolder", so the handlers that check userHolder work
	 * again.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		userHolder = savedInstanceState.getParcelable("userHolder");
	}

	/**
	 * 刷新个人信息
	 */
	private void refreshUserData() {
		// Needs a non-null userHolder. It replaces the placeholder user, passes the user and
		// experience to the moments adapter, refreshes the follow state and loads the custom
		// background only when the holder has a non-empty URL.
		user = userHolder.getUser();
		bindUser(user);
		adapter.setUser(user, userHolder.getExperience());
		updateFollowButton();
		if (!TextUtils.isEmpty(userHolder.getBg())) {
			loadBackground(userHolder.getBg());
		}
	}

	/**
	 * Fetches the image through the global loader and applies it only when a bitmap actually
	 * arrives, so a failed load keeps the current header.
	 */
	private void loadBackground(String bg) {
		StarApplication.imageLoader.loadImage(bg, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (loadedImage != null) {
					headerBg.setImageBitmap(loadedImage);
					// Recording the URI is what lets onResume skip reloading the same background.
					headerBg.setTag(imageUri);
				}
			}
		});
	}

	/**
	 * Request code 32 is the settings screen, and on success the page is rebound from the
	 * session's updated holder. For request code 101, result 10 removes the moment at the returned
	 * position and result 11 updates its comment and popularity counts. A missing or negative
	 * position does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 32 && resultCode == RESULT_OK) {
			UserSession userSession = UserSession.getInstance(getApplicationContext());
			UserService.UserInfoHolder holder = userSession.getUserInfoHolder();
			bindHolder(holder);
		} else if (requestCode == 101) {
			// This branch and the next read extras from data without a null check, so both result
			// codes must come back with an intent.
			if (resultCode == 10) {
				int pos = data.getIntExtra("moment_position", -1);
				if (pos >= 0) adapter.removeMoment(pos);
			} else if (resultCode == 11) {
				LogUtils.d("moment", "num changed");
				int pos = data.getIntExtra("moment_position", -1);
				if (pos < 0)
					return;
				int comment_count = data.getIntExtra("comment_count", -1);
				int popularity_num = data.getIntExtra("popularity_num", -1);
				adapter.updateMoment(pos, comment_count, popularity_num);
			}
		}
	}

	/**
	 * Both the intro row and the intro icon open the same intro screen. The title area closes the
	 * page, and the more button opens the popup.
	 */
	private void bindMenuClickListeners() {
		actionMenu.findViewById(R.id.lly_intro).setOnClickListener(this);
		actionMenu.findViewById(R.id.iv_intro).setOnClickListener(this);
		actionMenu.findViewById(R.id.iv_more).setOnClickListener(this);
		actionMenu.findViewById(R.id.layout_title).setOnClickListener(this);
	}

	/**
	 * Needs userHolder and user to be set. On the user's own page the action bar is hidden.
	 * Otherwise the follow icon and text follow isFriend, and the bar background follows
	 * isBlacklist, so both flags show at once.
	 */
	private void updateFollowButton() {
		UserSession session = UserSession.getInstance(getApplicationContext());
		if (session.getUserId() == user.getId()) {
			layoutMenu.setVisibility(View.GONE);
		} else {
			layoutMenu.setVisibility(View.VISIBLE);
			if (userHolder.isFriend()) {
				attentionIcon.setImageResource(R.drawable.icon_homepage_check);
				attentionText.setText(R.string.has_attention);
			} else {
				attentionIcon.setImageResource(R.drawable.icon_homepage_follow);
				attentionText.setText(R.string.add_attention);
			}
			if (userHolder.isBlacklist()) {
				attentionLayout.setBackgroundResource(R.drawable.bg_homepage_attention_blacklist);
			} else {
				attentionLayout.setBackgroundResource(R.drawable.bg_homepage_attention);
			}
		}
	}

	/**
	 * Writes the user back into the holder as well, so later reads of userHolder.getUser() see the
	 * same object as the user field.
	 */
	private void bindUser(UserBean user) {
		if (userHolder != null)
			userHolder.setUser(user);
		this.user = user;
		avatarView.setUser(user);
		userNameView.setUser(user);
	}

	/**
	 * Picks one of three menu layouts: settings and share on the user's own page, or
	 * remove-from-blacklist versus add-to-blacklist plus report and share for others. It then
	 * shows the menu as a popup pinned to the top-right just below the action bar. Every item
	 * routes to onClick.
	 */
	private void showMoreMenu() {
		View contentView;
		UserSession session = UserSession.getInstance(getApplicationContext());
		if (session.getUserId() == user.getId()) {
			contentView = View.inflate(this, R.layout.homepage_menu_self, null);
			contentView.findViewById(R.id.homepage_menu_setting).setOnClickListener(this);
			contentView.findViewById(R.id.homepage_menu_share).setOnClickListener(this);
		} else {
			if (userHolder.isBlacklist()) {
				contentView = View.inflate(this, R.layout.homepage_menu_rm_blacklist, null);
				contentView.findViewById(R.id.homepage_menu_rm_blacklist).setOnClickListener(this);
				contentView.findViewById(R.id.homepage_menu_report).setOnClickListener(this);
				contentView.findViewById(R.id.homepage_menu_share).setOnClickListener(this);
			} else {
				contentView = View.inflate(this, R.layout.homepage_menu_add_blacklist, null);
				contentView.findViewById(R.id.homepage_menu_add_blacklist).setOnClickListener(this);
				contentView.findViewById(R.id.homepage_menu_report).setOnClickListener(this);
				contentView.findViewById(R.id.homepage_menu_share).setOnClickListener(this);
			}
		}
		menuWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		menuWindow.setAnimationStyle(R.style.popup_anim);
		// An empty background drawable together with outside-touchable lets a tap outside the
		// popup dismiss it.
		menuWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		actionMenu.getLocationOnScreen(location);
		try {
			if (menuWindow != null) {
				// The y offset is the bar's screen top plus its height: a bar at y=48 that is 96px
				// tall puts the popup at y=144, flush under it.
				menuWindow.showAtLocation(actionMenu, Gravity.TOP | Gravity.RIGHT, 0, location[1] + actionMenu.getHeight());
			}
		} catch (Exception e) {
			Log.d("HomePageNewActivity", "popupWindow");
		}
	}

	/**
	 * Only hands the page number to the adapter, which does the loading and list updates.
	 */
	private void refreshMoments(int pageIndex) {
		adapter.loadMoments(pageIndex);
	}

	/**
	 * Pauses image loading during a fling and resumes it when scrolling stops, so decoding does
	 * not compete with fast scrolling. Touch-scrolling leaves the loader in whatever state it was
	 * in.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 用户手指没有触碰到屏幕，列表停止滚动
				StarApplication.imageLoader.resume();
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 用户手指离开屏幕，产生惯性滑动
				StarApplication.imageLoader.pause();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 用户手指触碰屏幕出于滑动状态
				break;
		}
	}

	/**
	 * Position 0 is the profile header. Once it has scrolled off the top the bar turns black, so
	 * its buttons stay readable over the list, and while it is visible the bar stays transparent
	 * over the cover image.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem >= 1) {
			actionMenu.setBackgroundColor(getResources().getColor(R.color.black));
		} else {
			actionMenu.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	/**
	 * Following takes one tap, but unfollowing asks for confirmation first. Nothing happens until
	 * the profile has loaded.
	 */
	@Click(resName = "layout_attention")
	void onAttentionClick() {
		if (userHolder == null)
			return;
		if (userHolder.isFriend()) {
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(R.string.tip);
			dialog.setMessage(R.string.cancel_attention_dialog);
			dialog.setDialogListener(new ConfirmDialog.DialogListener() {
				@Override
				public void onConfirmButtonClick(View view) {
					cancelAttention();
				}
			});

			dialog.show();
		} else {
			addAttention();
		}
	}

	/**
	 * The picked gift's id and the gift itself go to sendGift, which needs the gift for the
	 * follow-up animation screen.
	 */
	@Click(resName = "layout_send_gif")
	void onSendGifClick() {
		EventTracker.trackEvent("6.6");
		new GifPickerDialog(this, new GifPickerDialog.GifSendListener() {
			@Override
			public void onSendGift(GiftBean gift) {
				sendGift(gift.id, gift);
			}
		}, "6.6.1").show();
	}

	/**
	 * Chat opens when the server allows it outright, or when the viewer both follows the user and
	 * has sent a gift. Otherwise a message names whichever of the two requirements is missing.
	 */
	@Click(resName = "layout_send_message")
	void onSendMessageClick() {
		EventTracker.trackEvent("6.7");
		if (userHolder == null)
			return;
		// Example: canChat false, friend true, gift false goes past this branch and past the next
		// two, and ends with the "send a gift" message.
		if (userHolder.isCanChat() || (userHolder.isFriend() && userHolder.isGiveGift())) {
			AVChatActivity.a(this, user.getIm_client_id());
		} else if (!userHolder.isGiveGift() && !userHolder.isFriend()) {
			ScreenUtils.showMessage(getApplicationContext(), "很抱歉，还不能私信!\n需要关注并送礼");
		} else if (userHolder.isGiveGift() && !userHolder.isFriend()) {
			ScreenUtils.showMessage(getApplicationContext(), "很抱歉，需要关注后才可私信");
		} else if (!userHolder.isGiveGift() && userHolder.isFriend()) {
			ScreenUtils.showMessage(getApplicationContext(), "很抱歉，需要送礼后才可私信");
		}
	}

	/**
	 * Single click dispatcher for the header views, the top bar and the popup items. The settings,
	 * add-blacklist and remove-blacklist items close the popup before acting.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.homepage_menu_setting) {
			// menuWindow is only created in showMoreMenu, and these ids exist only inside that
			// popup.
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			startActivityForResult(new Intent(this, UserInfoSettingActivity_.class), 32);
		} else if (id == R.id.homepage_menu_add_blacklist) {
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			addToBlackList();
		} else if (id == R.id.homepage_menu_rm_blacklist) {
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			removeFromBlackList();
		} else if (id == R.id.homepage_menu_report) {
			new BlacklistReportDialog(this, user.getId()).show();
		} else if (id == R.id.iv_more) {
			if (userHolder == null) {
				ScreenUtils.showToast(getApplicationContext(), R.string.homepage_userinfo_empty);
			} else {
				showMoreMenu();
			}
		} else if (id == R.id.lly_intro) {//个人简介
			EventTracker.trackEvent("6.11");
			Intent intent = new Intent(this,IntroActivity_.class);
			// The intro screen gets the raw intent id, not the loaded user's id.
			intent.putExtra("uid",getIntent().getIntExtra("user_id",-1));
			startActivity(intent);
		} else if (id == R.id.iv_intro) {//个人简介
			EventTracker.trackEvent("6.11");
			Intent intent = new Intent(this,IntroActivity_.class);
			intent.putExtra("uid",getIntent().getIntExtra("user_id",-1));
			startActivity(intent);
		} else if (id == R.id.homepage_menu_share) {
			if (userHolder == null)
				ScreenUtils.showToast(getApplicationContext(), R.string.homepage_userinfo_empty);
			else {
				ShareHelper.shareUser(this, userHolder.getUser(), UserSession.getInstance(this).getUserId());
			}
		} else if (id == R.id.layout_title) {
			finish();
		} else if (id == R.id.iv_user_avatar) {
			showAvatarGallery();
		} else if (id == R.id.rlly_contribution){
			EventTracker.trackEvent("6.14");
			if (userHolder == null || userHolder.getUser() == null) {
				ScreenUtils.showToast(getApplicationContext(), R.string.homepage_userinfo_empty);
			} else {
				// Passes userId6 and the loaded total popularity, so this path needs the profile
				// to have loaded.
				startActivity(new Intent(this,ContributionActivity_.class)
					.putExtra("UID",userId6)
					.putExtra("UerTotalPopularity",userHolder.getUser().getPopularity()));
			}
		}
	}

	/**
	 * Shows the single current avatar full-screen, and does nothing until the profile has loaded.
	 */
	private void showAvatarGallery() {
		if (userHolder != null) {
			ArrayList<String> images = new ArrayList<>();
			images.add(userHolder.getUser().getAvatar());
			new ImageGalleryDialog(this, images, 0).show();
		}
	}

	/**
	 * Blacklist changes are handled by separate callback classes that receive this activity.
	 */
	private void addToBlackList() {
		blackListService.addToBlackList(user.getId(), new AddBlackListCallback(this));
	}

	private void removeFromBlackList() {
		blackListService.removeFromBlackList(user.getId(), new RemoveBlackListCallback(this));
	}

	/**
	 * On success the server's relationship flags replace the holder's friend, gift and chat flags
	 * and the bar is redrawn. A null body changes nothing, and a failure shows a toast.
	 */
	private void addAttention() {
		friendService.addAttention(user.getId(), new Callback<RelationshipBean>() {
			@Override
			public void success(RelationshipBean s, Response response) {
				if (isFinishing())
					return;
				if (s != null) {
					userHolder.setFriend(s.isFriend());
					userHolder.setGiveGift(s.isGiveGift());
					userHolder.setCanChat(s.isCanChat());
					updateFollowButton();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				ScreenUtils.showToast(getApplicationContext(), R.string.add_attention_failed);
			}
		});
	}

	/**
	 * The mirror of addAttention, called only after the confirm dialog is accepted. Its response
	 * updates the same three holder flags.
	 */
	final void cancelAttention() {
		friendService.cancelAttention(user.getId(), new Callback<RelationshipBean>() {
			@Override
			public void success(RelationshipBean s, Response response) {
				if (isFinishing())
					return;
				if (s != null) {
					userHolder.setFriend(s.isFriend());
					userHolder.setGiveGift(s.isGiveGift());
					userHolder.setCanChat(s.isCanChat());
					updateFollowButton();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				ScreenUtils.showToast(getApplicationContext(), R.string.cancel_attention_failed);
			}
		});
	}

	/**
	 * On a non-null result it shows a success toast, opens the balloon animation with the gift's
	 * scale, image and count, and marks the gift as given so the chat rule in onSendMessageClick
	 * can pass.
	 */
	private void sendGift(int id, final GiftBean gift) {
		new GiftSender().sendGift(this, null, user.getId(), id, new GiftSender.SendGiftLsn() {
			@Override
			public void success(int userType, GiftUpdateBean s) {
				if (s != null) {
					ScreenUtils.showToast(getApplicationContext(), R.string.present_success);
					Intent intent = new Intent(HomepageNewActivity.this, FlyBallonActivity_.class);
					intent.putExtra("giftScale", gift.scale);
					intent.putExtra("localPic", gift.image_web);
					intent.putExtra("giftNum", gift.giftnum);
					HomepageNewActivity.this.startActivity(intent);
					if (userHolder != null) {
						userHolder.setGiveGift(true);
						updateFollowButton();
					}
				}
			}
		});
	}

	/**
	 * Opens a dialog 75% as wide as the screen, so 810px on a 1080px screen, with one
	 * change-background action. That action's listener also receives the dialog.
	 */
	private void showBackgroundPicker(View v) {
		Dialog dialog = new Dialog(this, R.style.my_dialog);
		dialog.setContentView(R.layout.dialog_pick_moment_bg);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (ScreenUtils2.getScreenWidth(this) * 0.75); // 宽度为当前屏幕的0.75
		dialogWindow.setAttributes(p);
		dialog.findViewById(R.id.tv_change_bg).setOnClickListener(new ChangeBackgroundClickListener(this, dialog));

		dialog.show();
	}

}
