/*
 * Runs the chat and gift layer of a live room. It shows live IM messages in a RecyclerView and
 * sends text, likes, gifts, follow, mute and finish notices through the conversation. Incoming
 * messages arrive as EventBus events and are dispatched by message type; gifts go either into a
 * GiftQueue shown in two lanes or into a bounded queue for gift ids 106 to 108. A background
 * HandlerThread (GiftHandler) polls those queues and sends gift requests, ANIMHandler runs the
 * matching animations on the main looper, and each animation's end re-posts the runnable that
 * polls again, until closeThread clears the handlers. setConversation, setIsAnchor and setUid use
 * views and services built in onCreateView, so they must be called after it.
 */
package com.avoscloud.leanchatlib.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avoscloud.leanchatlib.adapter.LiveMultipleItemAdapter;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.event.ImTypeLiveMessageEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarLiveGiftEvent;
import com.avoscloud.leanchatlib.event.InputBottomBarLiveTextEvent;
import com.avoscloud.leanchatlib.event.LiveShareEvent;
import com.avoscloud.leanchatlib.event.LiveShutupEvent;
import com.avoscloud.leanchatlib.model.AVIMLiveFinishMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveGiftMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveHeartBeatMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveJoinMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveLeftMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveLikeMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveSystemMessage;
import com.avoscloud.leanchatlib.model.AVIMLiveTextMessage;
import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.avoscloud.leanchatlib.utils.NotificationUtils;
import com.ivonhoe.interpolator.BezierInterpolator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.activities.ContributionActivity_;
import org.rj.stars.adapters.HorizontalListViewAdapter;
import org.rj.stars.beans.LiveGiftBean;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserBeanNew;
import org.rj.stars.fragments.BaseFragment;
import org.rj.stars.interfaces.AttentionCallback;
import org.rj.stars.listener.BackClickListener;
import org.rj.stars.listener.InputPanShowListener;
import org.rj.stars.live.event.LiveEndEvent;
import org.rj.stars.services.LiveService;
import org.rj.stars.services.UserService;
import org.rj.stars.services.result.ResultCode;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.HorizontalListView;
import org.rj.stars.ui.StrokeTextView;
import org.rj.stars.ui.UserAvatarView;
import org.rj.stars.utils.GiftQueue;
import org.rj.stars.utils.LiveGiftUtils;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.PopupForLive;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.ShareUtilsPlat;
import org.rj.stars.utils.ShutupUtils;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the room's overlay views and also answers back presses by handing them to the input bar.
 */
public class LiveChatFragment extends BaseFragment implements BackClickListener {

    /**
     * Set by setConversation; incoming events and input-bar events are accepted only when their
     * conversation id or tag equals this conversation's id.
     */
    protected AVIMConversation imConversation;
    protected RecyclerView recyclerView;
    protected LiveMultipleItemAdapter itemAdapter;
    protected SwipeRefreshLayout refreshLayout;
    protected LinearLayoutManager layoutManager;
    protected LiveInputBottomBar inputBottomBar;
    /**
     * setLiveId writes this, but initHorLv, run from onCreateView, overwrites it with the activity
     * intent extra "LIVEID" (0 when absent), so whichever runs last wins.
     */
    protected int liveId;
    protected LiveService liveService;

    /**
     * Static so the static runnables and notify methods below can reach them; each onCreateView
     * replaces them, so they refer to the handlers of the most recently created view.
     */
    private static ANIMHandler animHandler;
    private static GiftHandler giftHandler;
    private static LiveGiftUtils liveGiftUtils;
    private static HandlerThread handlerThread;

    /**
     * MSG_SHOW_ANIM, MSG_SUPER_ANIM and MSG_SEND_GIFT are handled by GiftHandler on the gift
     * thread; MSG_SHOW_FIR, MSG_SHOW_SEC, MSG_SHOW_PETAL, MSG_SHOW_YACHT and MSG_SHOW_CAR are
     * handled by ANIMHandler on the main looper.
     */
    public static final int MSG_SHOW_ANIM = 0x01;
    public static final int MSG_SUPER_ANIM = 0x02;
    public static final int MSG_SEND_GIFT = 0x03;
    public static final int MSG_SEND_MSG = 0x04;
    public static final int MSG_SHOW_PETAL = 0x05;
    public static final int MSG_SHOW_YACHT = 0x06;
    public static final int MSG_SHOW_CAR = 0x07;
    public static final int MSG_SHOW_FIR = 0x08;
    public static final int MSG_SHOW_SEC = 0x09;

    private boolean isAnchor = false;
    private View rlNameplate, rlPop;
    private RelativeLayout rlPopularity;
    private FrameLayout liveFragment, layoutPraise, flPetal;
    private UserAvatarView liveAvatar, liveFinishAvatar, liveGiftFirAvatar, liveGiftSecAvatar;
    private ViewGroup.LayoutParams livePopularityParams, firHitParams, secHitParams;
    private TextView liveUsername, liveOnline, livePopularity, livePresent,
            liveFinishNickname, liveViewer;

    private LinearLayout llGift, llFlower, llShare, rlCar, rlYacht;
    private View liveGiftFir, liveGiftSec, finishView, vLayer;
    private ImageView liveAttention, yachtWaterOne, yachtWaterTwo, yachtWaterThree, yachtWaterFour, ivWeChat, ivFriend, ivWeibo, ivQQ, ivQQZone;
    private StrokeTextView tvFlower, tvCarUsername, tvYacht, tvFirHitCount, tvSecHitCount;
    private TextView liveGiftFirUsername, liveGiftFirName, liveGiftSecUsername, liveGiftSecName;

    /**
     * One heart drawable is chosen at random for each bubble; the same Random also picks the petal
     * image in showPetals.
     */
    private int[] iconHearts = {R.drawable.icon_heart_blue, R.drawable.icon_heart_green, R.drawable.icon_heart_red, R.drawable.icon_heart_yellow};
    private Random randomIndexForIconHeart = new Random();
    private int[] iconPetals = {R.drawable.petal_a, R.drawable.petal_b, R.drawable.petal_c, R.drawable.petal_d, R.drawable.petal_e};

    /**
     * The gift each lane is showing, or null when the lane is idle. They are volatile because
     * showGiftAnim reads and fills them on the gift thread while the combo listener on the main
     * thread replaces them.
     */
    private volatile Map<String, Object> firAttrsInfo, secAttrsInfo;
    /**
     * superAttrsInfo is the super gift taken on the gift thread and read later by ANIMHandler;
     * attrs is the sender identity (uid, nickname, tRank) built by initAttrInfo and copied into
     * every outgoing message.
     */
    private Map<String, Object> superAttrsInfo, attrs;
    /**
     * Cleared only by closeThread; once false, the gift lanes stop re-posting their polls and
     * bubble draws nothing.
     */
    private volatile boolean isOnline = true;
    private volatile long onlineNum = 0;
    /**
     * Total popularity shown in the popularity box. Gift and heartbeat messages only raise it,
     * sendGift adds each sent gift's value, and updateCount may set any parsed value.
     */
    private volatile long userPopularity = 0;
    /**
     * animQueue feeds both normal lanes; superAnimQueue holds at most 50 entries, and
     * addAnimToQueue's put waits while it is full.
     */
    private volatile GiftQueue animQueue;
    private volatile LinkedBlockingQueue<Map<String, Object>> superAnimQueue;
    private boolean isLeft = false;

    /**
     * Uids seen in join messages; being a set, repeated joins by one uid count once, and its size
     * is the viewer figure reported by the no-argument sendFinish.
     */
    private Set<Integer> audienceSet;
    private UserBean anchor;
    /**
     * Set when a finish message arrives from the conversation, so neither sendFinish shows the
     * finish panel or sends a finish message of its own afterwards.
     */
    private boolean isStopByServer = false;
    private boolean isKeyboardShow = false;
    /**
     * Only the first like of this view sends the like notice (msgId 1001).
     */
    private boolean isFirstBubble;
    /**
     * Reused by animateToShow and animateToHide; isOpen is true while either set is running, and a
     * new slide request is ignored during that time.
     */
    private AnimatorSet animatorSetHide = new AnimatorSet();
    private AnimatorSet animatorSetShow = new AnimatorSet();
    private boolean isOpen;

    /**
     * True from the moment a super gift is taken until showSuperAnim finds the queue empty;
     * meanwhile both normal lanes wait and showHitCountAnim does nothing.
     */
    private volatile boolean isSuperAnimShow = false;
    /**
     * Combo state for gifts this user sends: hitCombo goes back to 0 whenever the combo id from
     * the input bar changes and then rises by one per successful gift. Example: three sends with
     * id "a" carry 1, 2, 3; a following send with id "b" carries 1.
     */
    private volatile String lastHitComboId = "";
    private volatile int hitCombo = 0;

    /**
     * Each runnable only sends a message, so the poll itself runs on the gift thread that owns
     * giftHandler. removeCallbacks matches by instance, which is why closeThread and the lanes
     * always use these same objects.
     */
    private static Runnable firAnimRunnable = new Runnable() {
        @Override
        public void run() {
            notifyShowAnim(1);
        }
    };
    private static Runnable secAnimRunnable = new Runnable() {
        @Override
        public void run() {
            notifyShowAnim(2);
        }
    };
    private static Runnable superAnimRunnable = new Runnable() {
        @Override
        public void run() {
            notifySuperAnim();
        }
    };

    /**
     * singleWidth is the popularity text box's layout width at load time, used as the width per
     * digit.
     */
    private int screenWidth, singleWidth, screenHeight;
    private int uid;
    private String avatar, nickname, subject;
    private UserService service;
    private long starPopularity;
    private ShareUtilsPlat shareUtilsPlat = new ShareUtilsPlat();
    /**
     * loadUserInfoRetry counts loadUserInfo attempts; loadAnchorRetry counts failed setUid
     * requests.
     */
    private int loadUserInfoRetry = 0;
    private int loadAnchorRetry = 0;

    /**
     * Share target chosen on the finish panel, 1 to 5, or -1 when none is chosen.
     */
    private int select = -1;
    private boolean isRight = false;

    private Context mContext;
    private List<UserBeanNew> userBeans;
    private List<UserBeanNew> oldUserBeans;
    private HorizontalListView hlv;
    private int count = 10;
    private HorizontalListViewAdapter hlva;
    /**
     * Set to 45 dp in initHorLv; refreshInTime reloads the audience strip only while its scroll
     * position mNextX is below this.
     */
    private int limitWidth;
    /**
     * Offset passed to getLiveAudiences: 0 reloads the first page, the current list size fetches
     * the next page.
     */
    private int start = 0;
    private Message message = null;
    /**
     * IDEL is the only message mHandler acts on; TIME is the refresh period of 5000 ms.
     */
    private final int IDEL = 808;
    private final int TIME = 5000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window translucent.
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        liveService = StarApplication.mRestAdapterNew.create(LiveService.class);
        // liveGiftUtils is static and obtained from LiveGiftUtils.getInstance; setBitMap reads
        // gift bitmaps from it.
        liveGiftUtils = LiveGiftUtils.getInstance(this.getActivity());
        audienceSet = new HashSet<>();
        animQueue = new GiftQueue();
        // The capacity of 50 bounds how many super gifts can wait while one is playing.
        superAnimQueue = new LinkedBlockingQueue<>(50);
        // The gift thread is started before getLooper is called, since the looper only exists once
        // the thread runs.
        handlerThread = new HandlerThread("GiftThread", Thread.MAX_PRIORITY);
        handlerThread.start();
        giftHandler = new GiftHandler(handlerThread.getLooper());
        // Animations and view changes are posted here so they run on the main thread even when
        // requested from the gift thread.
        animHandler = new ANIMHandler(Looper.getMainLooper());
        // Starts the three polling loops; each loop checks its queue on the gift thread and, when
        // nothing is there, re-posts itself after one second.
        giftHandler.post(firAnimRunnable);
        giftHandler.post(secAnimRunnable);
        giftHandler.post(superAnimRunnable);
        View view = inflater.inflate(R.layout.fragment_live_chat, container, false);
        // The finish panel is inflated now but is only attached by showFinishPop; initFinishView
        // fills it once the anchor profile has loaded.
        finishView = inflater.inflate(R.layout.popup_window_live_finish, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_chat_rv_chat);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_chat_srl_pullrefresh);
        // Pull-to-refresh stays off; the layout is hidden when the finish panel appears.
        refreshLayout.setEnabled(false);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        vLayer = view.findViewById(R.id.v_layer);
        itemAdapter = new LiveMultipleItemAdapter(vLayer);
        itemAdapter.resetRecycledViewPoolSize(recyclerView);
        recyclerView.setAdapter(itemAdapter);

        inputBottomBar = (LiveInputBottomBar) view.findViewById(R.id.fragment_chat_inputbottombar);
        setInputBottomBarListener();

        rlNameplate = view.findViewById(R.id.rl_live_nameplate);
        rlPop = view.findViewById(R.id.rl_live_pop);
        liveAvatar = (UserAvatarView) view.findViewById(R.id.iv_live_avatar);
        liveUsername = (TextView) view.findViewById(R.id.tv_live_username);
        liveOnline = (TextView) view.findViewById(R.id.tv_live_online);
        rlPopularity = (RelativeLayout) view.findViewById(R.id.rl_popularity);
        // Opens the contribution screen for the anchor with the current popularity total; anchor
        // stays null until setUid succeeds.
        rlPopularity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsAgent.singleClick("54.10");
                startActivity(new Intent(mActivity, ContributionActivity_.class)
                        .putExtra("UID", anchor.getId())
                        .putExtra("UerTotalPopularity", userPopularity));
            }
        });
        liveAttention = (ImageView) view.findViewById(R.id.iv_live_attention);
        livePopularity = (TextView) view.findViewById(R.id.tv_live_popularity);

        llGift = (LinearLayout) view.findViewById(R.id.ll_gift);

        liveGiftFir = view.findViewById(R.id.rl_live_gift_fir);
        // Drawable alpha runs from 0 to 255, so 100 makes the lane background partly see-through.
        liveGiftFir.getBackground().setAlpha(100);

        liveGiftFirAvatar = (UserAvatarView) view.findViewById(R.id.iv_live_gift_fir_avatar);
        liveGiftFirUsername = (TextView) view.findViewById(R.id.tv_live_gift_fir_username);
        liveGiftFirName = (TextView) view.findViewById(R.id.tv_live_gift_fir_name);
        liveGiftFirAttention = (ImageView) view.findViewById(R.id.iv_live_gift_fir);

        tvFirHitCount = (StrokeTextView) view.findViewById(R.id.tv_fir_hit_count);
        // The resting translationX is kept so showAnim slides in to it and hideGiftAnim puts the
        // lane back on it; firHitParams lets hideGiftAnim restore the combo text's layout.
        firCurTranslationX = liveGiftFir.getTranslationX();
        firHitParams = tvFirHitCount.getLayoutParams();

        liveGiftSec = view.findViewById(R.id.rl_live_gift_sec);
        liveGiftSec.getBackground().setAlpha(100);
        liveGiftSecAvatar = (UserAvatarView) view.findViewById(R.id.iv_live_gift_sec_avatar);
        liveGiftSecUsername = (TextView) view.findViewById(R.id.tv_live_gift_sec_username);
        liveGiftSecName = (TextView) view.findViewById(R.id.tv_live_gift_sec_name);
        liveGiftSecAttention = (ImageView) view.findViewById(R.id.iv_live_gift_sec);

        tvSecHitCount = (StrokeTextView) view.findViewById(R.id.tv_sec_hit_count);
        secCurTranslationX = liveGiftSec.getTranslationX();
        secHitParams = tvSecHitCount.getLayoutParams();

        rlCar = (LinearLayout) view.findViewById(R.id.rl_car);
        tvCarUsername = (StrokeTextView) view.findViewById(R.id.tv_car_username);

        screenWidth = Utils.getDefaultWidth(getActivity());
        screenHeight = Utils.getDefaultHeight(getActivity());

        yachtWaterOne = (ImageView) view.findViewById(R.id.yacht_water_one);
        yachtWaterTwo = (ImageView) view.findViewById(R.id.yacht_water_two);
        yachtWaterThree = (ImageView) view.findViewById(R.id.yacht_water_three);
        yachtWaterFour = (ImageView) view.findViewById(R.id.yacht_water_four);
        rlYacht = (LinearLayout) view.findViewById(R.id.rl_yacht);
        tvYacht = (StrokeTextView) view.findViewById(R.id.tv_yacht_text);

        liveFragment = (FrameLayout) view.findViewById(R.id.rl_live_fragment);
        layoutPraise = (FrameLayout) view.findViewById(R.id.layout_praise);
        isFirstBubble = true;

        flPetal = (FrameLayout) view.findViewById(R.id.fl_petal);
        // The petal area covers the upper half of the screen height.
        flPetal.getLayoutParams().height = screenHeight / 2;
        llFlower = (LinearLayout) view.findViewById(R.id.ll_flower);
        tvFlower = (StrokeTextView) view.findViewById(R.id.tv_flower_text);

        // The user service must exist before setUid and doAttention are called.
        service = StarApplication.mRestAdapter.create(UserService.class);
        // The fixed notice from sendSystemMsg is added to the local list only and never sent;
        // loadUserInfo ends by building the sender attrs.
        scrollToBottom();
        loadUserInfo();
        sendSystemMsg();

        // A tap on the background first closes an open keyboard; otherwise an audience member's
        // tap sends a like, while the anchor's tap does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isKeyboardShow) {
                    hideSoftInputView();
                } else if (!isAnchor) {
                    sendLike();
                }
            }
        });

        // Sets up the audience strip and starts its five-second refresh cycle.
        initHorLv(view);
        // Registers the onEvent methods; onDestroyView unregisters them.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The conversation id is added as a tag while the fragment is resumed and removed again in
        // onPause.
        if (imConversation != null) {
            NotificationUtils.addTag(imConversation.getConversationId());
        }
        itemAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imConversation != null) {
            NotificationUtils.removeTag(imConversation.getConversationId());
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending messages and callbacks of all three handlers so queued work no longer
        // reaches the destroyed views.
        if (animHandler != null) animHandler.removeCallbacksAndMessages(null);
        if (giftHandler != null) {
            giftHandler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pushes the role into the input bar and the adapter; the audience-only and anchor-only
     * branches elsewhere read isAnchor.
     */
    public void setIsAnchor(boolean isAnchor, int anchorId) {
        this.isAnchor = isAnchor;
        inputBottomBar.setAnchorInfo(isAnchor, anchorId);
        itemAdapter.setIsAnchor(isAnchor);
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    private void setInputBottomBarListener() {
        inputBottomBar.setInputPanShowListener(new InputPanShowListener() {
            @Override
            public void onInputPanShow() {
                scrollToBottom();
            }

            @Override
            public void onSoftInputShow() {
                animHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToBottom();
                    }
                }, 200);
            }
        });

        inputBottomBar.setGiftPanShowListener(new LiveInputBottomBar.GiftPanShowListener() {
            @Override
            public void onGiftPanShow() {
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onGiftPanDismiss() {
                if (recyclerView != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * Loads the anchor's profile; on success it fills the nameplate and finish panel and shows the
     * follow button only to an audience member who is not yet a friend. A null holder or user ends
     * without retrying.
     */
    public void setUid(final int uid) {
        service.getInfo(uid, new Callback<UserService.UserInfoHolder>() {
            @Override
            public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                if (userInfoHolder == null || userInfoHolder.getUser() == null) {
                    return;
                }
                anchor = userInfoHolder.getUser();
                initAnchorInfo();
                initFinishView();

                if (userInfoHolder.isFriend() || isAnchor) {
                    liveAttention.setVisibility(View.GONE);
                } else {
                    liveAttention.setVisibility(View.VISIBLE);
                    liveAttention.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsAgent.singleClick("54.9");
                            doAttention(uid);
                        }
                    });
                }

                liveAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsAgent.singleClick("54.1");
                        PopupForLive pop = new PopupForLive(getActivity(), vLayer);
                        // The popup reads imConversation's id, so the conversation must be set
                        // before the avatar is tapped.
                        pop.showLiveFouceInfoMenu(anchor.getId(), isAnchor, imConversation.getConversationId(), anchor.getNickname());
                        pop.setCallback(new AttentionCallback() {

                            @Override
                            public void onSuccess() {
                                liveAttention.setVisibility(View.GONE);

                            }
                        });
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // without the anchor the room can't be used: try again, then close it as when the live can't connect
                if (++loadAnchorRetry <= 3) {
                    setUid(uid);
                } else if (getActivity() != null) {
                    Utils.showToast(R.string.network_failed);
                    getActivity().finish();
                }
            }
        });
    }

    public void setConversation(AVIMConversation conversation) {
        imConversation = conversation;
        inputBottomBar.setTag(imConversation.getConversationId());
    }

    /**
     * The anchor always sees 0; a negative count is clamped, so -1 shows 0.
     */
    public void setAudiences(int count) {
        onlineNum = isAnchor ? 0 : (count >= 0 ? count : 0);
        liveOnline.setText(onlineNum + " 在看");
    }

    /**
     * starPopularity keeps the value at load time so the no-argument sendFinish can report only
     * the popularity gained during this live.
     */
    private void initAnchorInfo() {
        liveAvatar.setPic(anchor.getAvatar(), "U");
        liveUsername.setText(anchor.getNickname());
        userPopularity = anchor.getPopularity();
        starPopularity = anchor.getPopularity();
        livePopularityParams = livePopularity.getLayoutParams();
        singleWidth = livePopularityParams.width;
        updateLivePopularity();
    }

    /**
     * Sizes the box to the digit count. Example: singleWidth 20 px and popularity 12345 give 5
     * digits and a width of 100 px.
     */
    private void updateLivePopularity() {
        livePopularityParams.width = singleWidth * String.valueOf(userPopularity).length();
        livePopularity.setLayoutParams(livePopularityParams);
        livePopularity.setText(userPopularity + "");
    }

    /**
     * Builds a system message with the fixed notice and shows it locally; nothing is sent to the
     * conversation.
     */
    private void sendSystemMsg() {
        String tip = "星模圈提倡绿色纯净健康直播，严禁色情、政治、宗教、赌博、吸烟、低俗、引诱、暴露等直播内容都将被封停账号，网警24小时在线巡查哦！";
        AVIMLiveSystemMessage message = new AVIMLiveSystemMessage();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("text", tip);
        message.setText(tip);
        message.setAttrs(attrs);
        itemAdapter.addMessage(message);
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * The counter is raised before each request; success resets it, stores the user in the session
     * and cache, then builds attrs. Failures retry while the count is at most 3, so up to four
     * requests are made, and after the last failure attrs is built from whatever the session
     * already holds.
     */
    private void loadUserInfo() {
        loadUserInfoRetry++;
        UserService service = StarApplication.mRestAdapter.create(UserService.class);
        service.getInfo(SessionManager.getmInstance(getActivity()).getID(), new Callback<UserService.UserInfoHolder>() {
            @Override
            public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                loadUserInfoRetry = 0;
                SessionManager sm = SessionManager.getmInstance(getActivity());
                sm.updateInfo(userInfoHolder.getUser());
                AVUserCacheUtils.cacheUser(userInfoHolder);
                initAttrInfo();
            }

            @Override
            public void failure(RetrofitError error) {
                if (loadUserInfoRetry <= 3) {
                    loadUserInfo();
                } else {
                    initAttrInfo();
                }
            }
        });
    }

    /**
     * Outgoing messages copy attrs, so they carry exactly the uid, nickname and tRank stored here;
     * an exception is logged and leaves attrs as far as it got.
     */
    private void initAttrInfo() {
        try {
            uid = SessionManager.getmInstance(getActivity()).getID();
            avatar = SessionManager.getmInstance(getActivity()).getAvator();
            nickname = SessionManager.getmInstance(getActivity()).getName();
            attrs = new HashMap<>();
            attrs.put("uid", uid);
            attrs.put("nickname", nickname);
            attrs.put("tRank", SessionManager.getmInstance(getActivity()).getUser().getT_rank());
        } catch (Exception e) {
            Log.e("LiveChatFragment", "initAttrInfo failed!!!", e);
        }
    }

    /**
     * Runs on the gift thread. While a super gift plays, the lane retries after one second.
     * Otherwise a gift the lane already holds is used before polling, so a gift hidden by
     * stopNormalGift is shown again later; an empty queue retries after one second, and a gift
     * hands the drawing to the main thread. When isOnline is false nothing is re-posted, which
     * ends the lane's loop.
     */
    private void showGiftAnim(int i) {
        try {
            if (1 == i && isOnline) {
                if (isSuperAnimShow) {
                    giftHandler.postDelayed(firAnimRunnable, 1000);
                } else {
                    if (firAttrsInfo == null) firAttrsInfo = animQueue.pollFir();
                    if (firAttrsInfo == null) {
                        giftHandler.postDelayed(firAnimRunnable, 1000);
                    } else {
                        showFirGift();
                    }
                }
            } else if (2 == i && isOnline) {
                if (isSuperAnimShow) {
                    giftHandler.postDelayed(secAnimRunnable, 1000);
                } else {
                    if (secAttrsInfo == null) secAttrsInfo = animQueue.pollSec();
                    if (secAttrsInfo == null) {
                        giftHandler.postDelayed(secAnimRunnable, 1000);
                    } else {
                        showSecGift();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "showGiftAnim failed!!!", e);
        }
    }


    /**
     * Main thread. Fills lane one with the sender's avatar, nickname, gift name and gift bitmap,
     * slides it in, and starts the combo animation, whose end decides what the lane does next.
     * nickname, giftName and giftId are read with toString, so each must be present.
     */
    private void showFirGiftAnim() {
        setAvatar(firAttrsInfo, liveGiftFirAvatar);
        liveGiftFirUsername.setText(firAttrsInfo.get("nickname").toString());
        liveGiftFirName.setText("送了一个" + firAttrsInfo.get("giftName").toString());
        setBitMap(Integer.valueOf(firAttrsInfo.get("giftId").toString()), liveGiftFirAttention);
        liveGiftFir.setVisibility(View.VISIBLE);
        showAnim(liveGiftFir, firCurTranslationX);
        tvFirHitCount.setVisibility(View.VISIBLE);
        showHitCountAnim(getHitComboParam(firAttrsInfo), tvFirHitCount, 1);
    }

    /**
     * Lane two counterpart of showFirGiftAnim, with the same requirements on the map.
     */
    private void showSecGiftAnim() {
        setAvatar(secAttrsInfo, liveGiftSecAvatar);
        liveGiftSecUsername.setText(secAttrsInfo.get("nickname").toString());
        liveGiftSecName.setText("送了一个" + secAttrsInfo.get("giftName").toString());
        setBitMap(Integer.valueOf(secAttrsInfo.get("giftId").toString()), liveGiftSecAttention);
        liveGiftSec.setVisibility(View.VISIBLE);
        showAnim(liveGiftSec, secCurTranslationX);
        tvSecHitCount.setVisibility(View.VISIBLE);
        showHitCountAnim(getHitComboParam(secAttrsInfo), tvSecHitCount, 2);
    }

    /**
     * When no bitmap exists for the id, the view keeps whatever image it showed before.
     */
    private void setBitMap(int giftId, ImageView imageView) {
        Bitmap imgRes = liveGiftUtils.getResourceById(giftId);
        if (imgRes != null) imageView.setImageBitmap(imgRes);
    }

    /**
     * A missing count shows as "x 1"; a hitCombo of 3 shows "x 3".
     */
    private String getHitComboParam(Map<String, Object> attrsInfo) {
        return attrsInfo.get("hitCombo") == null ? "x 1" : "x " + attrsInfo.get("hitCombo").toString();
    }

    /**
     * A missing avatar is passed as an empty string.
     */
    private void setAvatar(Map<String, Object> attrsInfo, UserAvatarView userAvatarView) {
        if (attrsInfo.get("avatar") == null)
            userAvatarView.setPic("", "U");
        else
            userAvatarView.setPic(attrsInfo.get("avatar").toString(), "U");
    }

    /**
     * Slides the lane in from 500 px left of its resting position over 200 ms.
     */
    private void showAnim(View liveGift, float curTranslationX) {
        ObjectAnimator moveIn = ObjectAnimator.ofFloat(liveGift, "translationX", curTranslationX - 500f, curTranslationX);
        moveIn.setDuration(200);
        moveIn.start();
    }

    /**
     * Pops the combo text: a 100 ms fade-in with a 50 ms delayed shrink from 5 to 0.2, then 0.2 to
     * 1.2, 1.2 to 0.85, 0.85 to 1 at 125 ms each, then a 300 ms hold at 1, about 850 ms in all.
     * Skipped entirely while a super gift is showing.
     */
    private void showHitCountAnim(String hitCombo, final StrokeTextView view, final int i) {
        if (!isSuperAnimShow) {
            view.setText(hitCombo);
            view.setAlpha(0);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(100);

            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 5, 0.2f);
            PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 5, 0.2f);
            ObjectAnimator fir = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhZ).setDuration(125);
            fir.setStartDelay(50);
            pvhY = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.2f);
            pvhZ = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.2f);
            ObjectAnimator sec = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhZ).setDuration(125);
            pvhY = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 0.85f);
            pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 0.85f);
            ObjectAnimator thi = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhZ).setDuration(125);
            pvhY = PropertyValuesHolder.ofFloat("scaleX", 0.85f, 1f);
            pvhZ = PropertyValuesHolder.ofFloat("scaleY", 0.85f, 1f);
            ObjectAnimator fou = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhZ).setDuration(125);
            pvhY = PropertyValuesHolder.ofFloat("scaleX", 1f, 1f);
            pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1f, 1f);
            // The scale from 1 to 1 changes nothing visible; it only holds the text, and its end
            // listener drives the lane's next step.
            ObjectAnimator fif = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhZ).setDuration(300);

            fif.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Lane one: with nothing queued the lane clears its gift, hides and polls
                    // again after one second. The next gift becomes current either way; if it has
                    // the same uid and giftId the count pops again in place without hiding, e.g.
                    // uid 7 gift 3 followed by uid 7 gift 3 with hitCombo 2 shows "x 2".
                    if (i == 1) {
                        Map<String, Object> attrsInfo = animQueue.pollFir();
                        if (attrsInfo == null) {
                            firAttrsInfo = null;
                            hideGiftAnim(liveGiftFir, firCurTranslationX, view, firHitParams);
                            giftHandler.postDelayed(firAnimRunnable, 1000);
                        } else {
                            int curUid = Integer.valueOf(firAttrsInfo.get("uid").toString());
                            int nextUid = Integer.valueOf(attrsInfo.get("uid").toString());
                            int curGiftId = Integer.valueOf(firAttrsInfo.get("giftId").toString());
                            int nextGiftId = Integer.valueOf(attrsInfo.get("giftId").toString());

                            firAttrsInfo = attrsInfo;
                            if (nextUid == curUid && nextGiftId == curGiftId) {
                                String hitComboCount = attrsInfo.get("hitCombo") == null ? "x 1" : "x " + attrsInfo.get("hitCombo").toString();
                                showHitCountAnim(hitComboCount, view, i);
                            } else {
                                // A different sender or gift hides the lane; the poll one second
                                // later finds firAttrsInfo already set and shows that gift without
                                // polling.
                                hideGiftAnim(liveGiftFir, firCurTranslationX, view, firHitParams);
                                giftHandler.postDelayed(firAnimRunnable, 1000);
                            }
                        }
                    } else {
                        // Lane two mirror of the lane one branch, using pollSec, secAttrsInfo and
                        // the lane two views.
                        Map<String, Object> attrsInfo = animQueue.pollSec();
                        if (attrsInfo == null) {
                            secAttrsInfo = null;
                            hideGiftAnim(liveGiftSec, secCurTranslationX, view, secHitParams);
                            giftHandler.postDelayed(secAnimRunnable, 1000);
                        } else {
                            int curUid = Integer.valueOf(secAttrsInfo.get("uid").toString());
                            int nextUid = Integer.valueOf(attrsInfo.get("uid").toString());
                            int curGiftId = Integer.valueOf(secAttrsInfo.get("giftId").toString());
                            int nextGiftId = Integer.valueOf(attrsInfo.get("giftId").toString());

                            secAttrsInfo = attrsInfo;
                            if (nextUid == curUid && nextGiftId == curGiftId) {
                                String hitComboCount = attrsInfo.get("hitCombo") == null ? "x 1" : "x " + attrsInfo.get("hitCombo").toString();
                                showHitCountAnim(hitComboCount, view, i);
                            } else {
                                hideGiftAnim(liveGiftSec, secCurTranslationX, view, secHitParams);
                                giftHandler.postDelayed(secAnimRunnable, 1000);
                            }
                        }
                    }
                }
            });

            // fir and fadeIn start together, then sec, thi, fou and fif run one after another.
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(fir).with(fadeIn);
            animSet.play(sec).after(fir);
            animSet.play(thi).after(sec);
            animSet.play(fou).after(thi);
            animSet.play(fif).after(fou);
            animSet.start();
        }
    }

    /**
     * Resting translationX and gift image view for each lane, read by the show and hide paths.
     */
    private float firCurTranslationX;
    private ImageView liveGiftFirAttention;

    private float secCurTranslationX;
    private ImageView liveGiftSecAttention;

    /**
     * Fades the lane and its combo text out together over 200 ms. On end the lane is hidden and
     * its translation and alpha restored so the next showAnim starts from the resting state; the
     * combo text is hidden and given back its stored layout params.
     */
    private void hideGiftAnim(final View liveGift, final float curTranslationX, final StrokeTextView view, final ViewGroup.LayoutParams params) {
        try {
            ObjectAnimator giftFadeOut = ObjectAnimator.ofFloat(liveGift, "alpha", 1f, 0f);
            giftFadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    liveGift.setVisibility(View.INVISIBLE);
                    liveGift.setTranslationX(curTranslationX);
                    liveGift.setAlpha(1f);
                }
            });
            ObjectAnimator hitComboFadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            hitComboFadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                    view.setLayoutParams(params);
                }
            });

            AnimatorSet animSet = new AnimatorSet();
            animSet.play(giftFadeOut).with(hitComboFadeOut);
            animSet.setDuration(200);
            animSet.start();
        } catch (Exception e) {
            Log.e("LiveChatFragment", "hideGiftAnim failed!!!", e);
        }
    }

    /**
     * Called on the gift thread; the message moves the work to the main thread, where the
     * animation reads superAttrsInfo.
     */
    private void showPetal() {
        Message message = animHandler.obtainMessage();
        message.what = MSG_SHOW_PETAL;
        animHandler.sendMessage(message);
    }

    private void showYacht() {
        Message message = animHandler.obtainMessage();
        message.what = MSG_SHOW_YACHT;
        animHandler.sendMessage(message);
    }

    private void showCar() {
        Message message = animHandler.obtainMessage();
        message.what = MSG_SHOW_CAR;
        animHandler.sendMessage(message);
    }

    /**
     * Gift thread. An empty queue while online clears isSuperAnimShow and polls again after one
     * second; otherwise the head is taken. addAnimToQueue only puts ids 106, 107 and 108 here, so
     * one branch always matches. Each animation re-posts superAnimRunnable when it ends, so super
     * gifts play one at a time and the flag stays true across back-to-back ones.
     */
    private void showSuperAnim() {
        try {
            if (superAnimQueue.isEmpty() && isOnline) {
                isSuperAnimShow = false;
                giftHandler.postDelayed(superAnimRunnable, 1000);
            } else {
                superAttrsInfo = superAnimQueue.take();
                int giftId = getGiftId(superAttrsInfo);
                if (106 == giftId) {
                    isSuperAnimShow = true;
                    showPetal();
                } else if (107 == giftId) {
                    isSuperAnimShow = true;
                    showCar();
                } else if (108 == giftId) {
                    isSuperAnimShow = true;
                    showYacht();
                }
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "showSuperAnim failed!!!", e);
        }
    }

    /**
     * Drops 8 bursts of 10 petals, 500 ms apart, so 80 petals start within 3.5 s. The banner fades
     * in over 300 ms and scales 0.1 to 4 after a 200 ms delay, then to 0.85, 1.2 and 1 at 250 ms
     * each. After a 7000 ms delay it grows to 3 over 500 ms, then shrinks to 0.1 while fading out
     * over 500 ms.
     */
    private void showPetalAnim(Map<String, Object> attrsInfo) {
        for (int j = 0; j < 8; j++) {
            animHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 10; i++) {
                        showPetals();
                    }
                }
            }, j * 500);
        }
        llFlower.setAlpha(0);
        llFlower.setVisibility(View.VISIBLE);
        tvFlower.setText(attrsInfo.get("nickname").toString() + "送了爱の玫瑰");

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(llFlower, "alpha", 0f, 1f).setDuration(300);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 0.1f, 4);
        PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 0.1f, 4);
        ObjectAnimator fir = ObjectAnimator.ofPropertyValuesHolder(llFlower, pvhY, pvhZ).setDuration(250);
        fir.setStartDelay(200);
        pvhY = PropertyValuesHolder.ofFloat("scaleX", 4, 0.85f);
        pvhZ = PropertyValuesHolder.ofFloat("scaleY", 4, 0.85f);
        ObjectAnimator sec = ObjectAnimator.ofPropertyValuesHolder(llFlower, pvhY, pvhZ).setDuration(250);
        pvhY = PropertyValuesHolder.ofFloat("scaleX", 0.85f, 1.2f);
        pvhZ = PropertyValuesHolder.ofFloat("scaleY", 0.85f, 1.2f);
        ObjectAnimator thi = ObjectAnimator.ofPropertyValuesHolder(llFlower, pvhY, pvhZ).setDuration(250);
        pvhY = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 1f);
        pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 1f);
        ObjectAnimator fou = ObjectAnimator.ofPropertyValuesHolder(llFlower, pvhY, pvhZ).setDuration(250);

        AnimatorSet animInSet = new AnimatorSet();
        animInSet.play(fir).with(fadeIn);
        animInSet.play(sec).after(fir);
        animInSet.play(thi).after(sec);
        animInSet.play(fou).after(thi);
        animInSet.start();

        pvhY = PropertyValuesHolder.ofFloat("scaleX", 1f, 3f);
        pvhZ = PropertyValuesHolder.ofFloat("scaleY", 1f, 3f);
        ObjectAnimator fif = ObjectAnimator.ofPropertyValuesHolder(llFlower, pvhY, pvhZ).setDuration(500);
        pvhY = PropertyValuesHolder.ofFloat("scaleX", 3f, 0.1f);
        pvhZ = PropertyValuesHolder.ofFloat("scaleY", 3f, 0.1f);
        ObjectAnimator six = ObjectAnimator.ofPropertyValuesHolder(llFlower, pvhY, pvhZ).setDuration(500);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(llFlower, "alpha", 1f, 0f).setDuration(500);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                llFlower.setAlpha(0);
                llFlower.setVisibility(View.INVISIBLE);
                // Re-posting the poll here is what lets the next super gift play, and lets normal
                // lanes resume once the queue is found empty.
                giftHandler.post(superAnimRunnable);
            }
        });

        AnimatorSet animOutSet = new AnimatorSet();
        animOutSet.play(six).with(fadeOut).after(fif);
        animOutSet.setStartDelay(7000);
        animOutSet.start();
    }

    /**
     * Four water images cross the screen width over 8000 ms, fading in during the first 1000 ms,
     * and go transparent when the fourth finishes. The yacht moves from off the left edge to the
     * horizontal centre in 3500 ms, decelerating, then after 4500 ms leaves to the right edge in
     * another 3500 ms, accelerating, so both parts end at 8000 ms.
     */
    private void showYachtAnim(Map<String, Object> attrsInfo) {
        try {
            rlYacht.setVisibility(View.VISIBLE);
            tvYacht.setText(attrsInfo.get("nickname").toString() + "送了游艇");
            ObjectAnimator oneMoveIn = ObjectAnimator.ofFloat(yachtWaterOne, "translationX", 0, screenWidth);
            ObjectAnimator threeMoveIn = ObjectAnimator.ofFloat(yachtWaterThree, "translationX", -screenWidth, 0);
            ObjectAnimator twoMoveIn = ObjectAnimator.ofFloat(yachtWaterTwo, "translationX", 0, -screenWidth);
            ObjectAnimator fourMoveIn = ObjectAnimator.ofFloat(yachtWaterFour, "translationX", screenWidth, 0);

            fourMoveIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    yachtWaterOne.setAlpha(0);
                    yachtWaterTwo.setAlpha(0);
                    yachtWaterThree.setAlpha(0);
                    yachtWaterFour.setAlpha(0);
                }
            });

            oneMoveIn.setDuration(8000);
            twoMoveIn.setDuration(8000);
            threeMoveIn.setDuration(8000);
            fourMoveIn.setDuration(8000);

            ObjectAnimator fadeInOne = ObjectAnimator.ofFloat(yachtWaterOne, "alpha", 0f, 1f);
            fadeInOne.setDuration(1000);
            ObjectAnimator fadeInTwo = ObjectAnimator.ofFloat(yachtWaterTwo, "alpha", 0f, 1f);
            fadeInTwo.setDuration(1000);
            ObjectAnimator fadeInThree = ObjectAnimator.ofFloat(yachtWaterThree, "alpha", 0f, 1f);
            fadeInThree.setDuration(1000);
            ObjectAnimator fadeInFour = ObjectAnimator.ofFloat(yachtWaterFour, "alpha", 0f, 1f);
            fadeInFour.setDuration(1000);

            AnimatorSet fadeInSet = new AnimatorSet();
            fadeInSet.playTogether(oneMoveIn, twoMoveIn, threeMoveIn, fourMoveIn, fadeInOne, fadeInTwo, fadeInThree, fadeInFour);
            fadeInSet.start();

            int yachtWidth = Utils.dpToPx(getActivity(), 300);
            int yachtHeight = Utils.dpToPx(getActivity(), 100);
            // The centre x is (screenWidth - yachtWidth) / 2; with a 1080 px screen and a 900 px
            // yacht (300 dp at density 3) it is 90 px.
            ObjectAnimator fadeInX = ObjectAnimator.ofFloat(rlYacht, "translationX", -yachtWidth, (screenWidth - yachtWidth) / 2);
            ObjectAnimator fadeInY = ObjectAnimator.ofFloat(rlYacht, "translationY", -yachtHeight, -yachtHeight / 2);

            AnimatorSet fadeIn = new AnimatorSet();
            fadeIn.playTogether(fadeInX, fadeInY);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(3500);
            fadeIn.start();

            ObjectAnimator fadeOutX = ObjectAnimator.ofFloat(rlYacht, "translationX", (screenWidth - yachtWidth) / 2, screenWidth);
            ObjectAnimator fadeOutY = ObjectAnimator.ofFloat(rlYacht, "translationY", -yachtHeight / 2, 0);

            // The yacht is hidden and the super poll re-posted only when the vertical exit
            // finishes, which is the last movement of the sequence.
            fadeOutY.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rlYacht.setVisibility(View.INVISIBLE);
                    giftHandler.post(superAnimRunnable);
                }
            });

            AnimatorSet fadeOut = new AnimatorSet();
            fadeOut.playTogether(fadeOutX, fadeOutY);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(3500);
            fadeOut.setStartDelay(4500);
            fadeOut.start();
        } catch (Exception e) {
            Log.e("LiveChatFragment", "showYachtAnim failed!!!", e);
        }
    }

    /**
     * One 8000 ms animator moves the car from one car width right of its place to one screen width
     * left of it while dropping two car heights, along a Bezier easing curve. On end the car is
     * parked one screen width to the right, reset vertically, hidden, and the super poll
     * re-posted.
     */
    private void showCarAnim(Map<String, Object> attrsInfo) {
        try {
            rlCar.setVisibility(View.VISIBLE);
            tvCarUsername.setText(attrsInfo.get("nickname").toString() + "送了跑车");
            int carWidth = Utils.dpToPx(getActivity(), 200);
            int carHeight = Utils.dpToPx(getActivity(), 100);

            PropertyValuesHolder fadeAllX = PropertyValuesHolder.ofFloat("translationX", carWidth, -screenWidth);
            PropertyValuesHolder fadeAllY = PropertyValuesHolder.ofFloat("translationY", 0, 2 * carHeight);
            ObjectAnimator all = ObjectAnimator.ofPropertyValuesHolder(rlCar, fadeAllX, fadeAllY).setDuration(8000);
            all.setInterpolator(new BezierInterpolator(0.13f, 0.71f, 0.82f, 0.27f));
            all.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rlCar.setTranslationX(screenWidth);
                    rlCar.setTranslationY(0);
                    rlCar.setVisibility(View.INVISIBLE);
                    giftHandler.post(superAnimRunnable);
                }
            });
            all.start();
        } catch (Exception e) {
            Log.e("LiveChatFragment", "showCarAnim failed!!!", e);
        }
    }

    /**
     * Handles live messages for this conversation by type: 104 heart, 105 finish, 107 leave, 102
     * gift, 106 join, 101 text, 103 system, 109 heartbeat; any other type is ignored.
     */
    public void onEvent(ImTypeLiveMessageEvent event) {
        if (imConversation != null && event != null && imConversation.getConversationId().equals(event.conversation.getConversationId())) {
            // A 104 message only draws a heart; nothing is added to the message list.
            if (event.message.getMessageType() == 104) {
                bubble();
            } else if (event.message.getMessageType() == 105) {
                // On a finish message: mark the stop as from the conversation, stop the gift
                // loops, quit the conversation, broadcast LiveEndEvent, fill the panel with the
                // viewer and present counts from the message, close the gift panel and keyboard,
                // and show the finish panel one second later.
                isStopByServer = true;
                closeThread();
                quitChatRoom();
                EventBus.getDefault().post(new LiveEndEvent());

                AVIMLiveFinishMessage finishMessage = (AVIMLiveFinishMessage) event.message;
                Map<String, Object> attrs = finishMessage.getAttrs();
                liveViewer.setText(attrs.get("viewer") + "");
                livePresent.setText(attrs.get("present") + "");
                inputBottomBar.hideGiftPan();
                hideSoftInputView();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFinishPop();
                    }
                }, 1000);
            } else if (event.message.getMessageType() == 107) {
                // A leave message from another user updates the count; this user's own leave
                // message is skipped.
                AVIMLiveLeftMessage msg = (AVIMLiveLeftMessage) event.message;
                if (msg != null && msg.getFrom() != null && !msg.getFrom().equals(ChatManager.getInstance().getSelfId())) {
                    updateAudienceCount(msg.getAttrs());
                }
            } else if (event.message.getMessageType() == 102) {
                // Gifts from this user are skipped here because sendGift already queued and listed
                // them. Popularity only rises, so a late total cannot lower the display: shown 500
                // and received 480 keeps 500.
                AVIMLiveGiftMessage giftMessage = (AVIMLiveGiftMessage) event.message;

                Map<String, Object> attrs = giftMessage.getAttrs();
                int uid = Integer.valueOf(attrs.get("uid").toString());
                if (this.uid != uid) {
                    long popularity = Long.valueOf(attrs.get("totalPopularity").toString());
                    if (popularity > userPopularity) {
                        userPopularity = popularity;
                        updateLivePopularity();
                    }
                    addAnimToQueue(attrs);
                    addMessage(event.message);
                }
            } else if (event.message.getMessageType() == 106) {
                // A join updates the count from totalCount and records the uid; the join line is
                // listed only when showTip is true and the joiner is not this user.
                AVIMLiveJoinMessage joinMessage = (AVIMLiveJoinMessage) event.message;
                Map<String, Object> attrs = joinMessage.getAttrs();
                int uid = (Integer) attrs.get("uid");
                updateAudienceCount(attrs);
                audienceSet.add(uid);
                boolean showTip = Boolean.parseBoolean(attrs.get("showTip").toString());
                if (showTip && this.uid != uid) {
                    addMessage(event.message);
                }
            } else if (event.message.getMessageType() == 101) {
                onReceiveTextMessage((AVIMLiveTextMessage) event.message);
            } else if (event.message.getMessageType() == 103) {
                // msgId 1002 notices are listed only for the anchor; 1003 goes to the mute
                // handling; other system messages are listed.
                AVIMLiveSystemMessage systemMessage = (AVIMLiveSystemMessage) event.message;
                int msgId = (Integer) systemMessage.getAttrs().get("msgId");
                if (msgId == 1002 && !isAnchor) return;

                if (msgId == 1003) {
                    onReceiveShutupMessage(systemMessage);
                } else {
                    addMessage(event.message);
                }
            } else if (event.message.getMessageType() == 109) {
                updateLiveInfo((AVIMLiveHeartBeatMessage) event.message);
            }
        }
    }

    /**
     * Appends, refreshes the whole list and jumps to the newest entry.
     */
    private void addMessage(AVIMTypedMessage message) {
        itemAdapter.addMessage(message);
        itemAdapter.notifyDataSetChanged();
        scrollToBottom();
    }

    /**
     * totalCount must be present and numeric; the text is the count followed by a fixed suffix.
     */
    private void updateAudienceCount(Map<String, Object> attrs) {
        onlineNum = Long.valueOf(attrs.get("totalCount").toString());
        liveOnline.setText(onlineNum + " 在看");
    }

    /**
     * Adds one random petal at a random x along the top of the petal area, with a horizontal speed
     * of 2 to 7 and a vertical speed of 2 to 6 px per step. The evaluator ignores fraction and
     * works from wall time in 30 ms steps: with speeds 4 and 3, after 900 ms (30 steps) the petal
     * is 120 px left of its start and 90 px down. After 4000 ms the view is removed and the bitmap
     * recycled.
     */
    private void showPetals() {
        int index = randomIndexForIconHeart.nextInt(iconPetals.length);
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconPetals[index]);
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        Random random = new Random();
        final int startX = random.nextInt(screenWidth);

        int tempv_v = random.nextInt(5) + 2;
        int tempv_h = random.nextInt(6) + 2;
        final float vertical_v = tempv_v;
        final float horizontal_v = tempv_h;

        final ImageView imageViewNew = new ImageView(getActivity());
        imageViewNew.setImageBitmap(bitmap);
        imageViewNew.setX(startX);
        imageViewNew.setY(0);
        flPetal.addView(imageViewNew);

        imageViewNew.getLayoutParams().width = imgWidth;
        imageViewNew.getLayoutParams().height = imgHeight;

        class PetalWrapper {
            long startTime;
            float x;
            float y;
            float startX;
            float startY;

            float vertical_v;
            float horizontal_v;
        }

        PetalWrapper petalWrapper = new PetalWrapper();
        petalWrapper.x = imageViewNew.getX();
        petalWrapper.y = imageViewNew.getY();
        petalWrapper.startX = imageViewNew.getX();
        petalWrapper.startY = imageViewNew.getY();
        petalWrapper.vertical_v = vertical_v;
        petalWrapper.horizontal_v = horizontal_v;
        petalWrapper.startTime = System.currentTimeMillis();

        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<PetalWrapper>() {
            @Override
            public PetalWrapper evaluate(float fraction, PetalWrapper startValue, PetalWrapper endValue) {
                long now = System.currentTimeMillis();
                // endValue is the single wrapper passed to ofObject; it is updated in place and
                // returned on every frame.
                long diff = (now - endValue.startTime) / 30;

                endValue.x = endValue.startX - diff * endValue.horizontal_v;
                endValue.y = endValue.startY + diff * endValue.vertical_v;

                return endValue;
            }
        }, petalWrapper);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PetalWrapper petalWrapper = (PetalWrapper) animation.getAnimatedValue();

                imageViewNew.setX(petalWrapper.x);
                imageViewNew.setY(petalWrapper.y);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flPetal.removeView(imageViewNew);
                if (bitmap != null) bitmap.recycle();
            }
        });
        animator.setDuration(4000).start();
    }

    /**
     * Adds one heart at the bottom centre of the praise area for 3500 ms. While scale is below 1
     * it grows by 0.1 per frame, about ten frames, moving y from about startY + 0.25 h to startY -
     * 0.2 h. It then drifts sideways up to 2 px per frame, turning with a 1.5 % chance per frame
     * or at either edge, rises linearly to -0.2 h, and fades after 70 %: at fraction 0.85 alpha is
     * 0.5.
     */
    private void bubble() {
        if (isOnline) {
            int index = randomIndexForIconHeart.nextInt(iconHearts.length);
            final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconHearts[index]);
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            final Random random = new Random();
            final int startY = layoutPraise.getHeight() - imgHeight;
            final int right = layoutPraise.getWidth() - imgWidth;
            // scaleHeight and scaleRaiseHeight are 20 % and 30 % of the image height and set how
            // far the heart moves while it grows.
            final float scaleHeight = imgHeight * 0.2f;
            final float scaleRaiseHeight = imgHeight * 0.3f;
            final ImageView imageViewNew = new ImageView(getActivity());
            imageViewNew.setImageBitmap(bitmap);
            imageViewNew.setX(right / 2);
            imageViewNew.setY(startY);
            layoutPraise.addView(imageViewNew);

            imageViewNew.getLayoutParams().width = imgWidth;
            imageViewNew.getLayoutParams().height = imgHeight;

            class HeartWrapper {
                public float scale;
                public float x;
                public float y;
                public float alpha;
                public boolean isAdd;

                @Override
                public String toString() {
                    return "HeartWrapper{" +
                            "scale=" + scale +
                            ", x=" + x +
                            ", y=" + y +
                            ", alpha=" + alpha +
                            ", isAdd=" + isAdd +
                            '}';
                }
            }
            final HeartWrapper heartWrapper = new HeartWrapper();
            heartWrapper.alpha = 1f;
            heartWrapper.x = imageViewNew.getX();
            heartWrapper.y = imageViewNew.getY();
            heartWrapper.scale = 0f;
            ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<HeartWrapper>() {
                @Override
                public HeartWrapper evaluate(float fraction, HeartWrapper startValue, HeartWrapper endValue) {
                    if (endValue.scale < 1f) {
                        endValue.scale += 0.1f;
                        if (endValue.scale > 1f) {
                            endValue.scale = 1f;
                        }
                        endValue.alpha = 1f;
                        endValue.y = startY - scaleHeight * endValue.scale + scaleRaiseHeight * (1f - endValue.scale);
                        endValue.isAdd = random.nextBoolean();
                    } else {
                        if (random.nextDouble() < 0.015) {
                            endValue.isAdd = !endValue.isAdd;
                        }
                        endValue.x = endValue.x + (endValue.isAdd ? 1 : -1) * random.nextFloat() * 2;
                        if (endValue.x > right) {
                            endValue.x = right;
                            endValue.isAdd = false;
                        }
                        if (endValue.x < 0) {
                            endValue.x = 0;
                            endValue.isAdd = true;
                        }
                        // Rises from startY at fraction 0 to 0 at fraction 1, less scaleHeight, so
                        // the heart ends just above the top of the area.
                        endValue.y = startY - (startY + 0) * fraction - scaleHeight;
                        if (fraction > 0.7) {
                            endValue.alpha = (float) (1 - (fraction - 0.7) / 0.3);
                        }
                    }
                    return endValue;
                }
            }, heartWrapper);

            animator.setDuration(3500).start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    HeartWrapper heartWrapper = (HeartWrapper) animation.getAnimatedValue();

                    imageViewNew.setScaleX(heartWrapper.scale);
                    imageViewNew.setScaleY(heartWrapper.scale);

                    imageViewNew.setX(heartWrapper.x);
                    imageViewNew.setY(heartWrapper.y);

                    imageViewNew.setAlpha(heartWrapper.alpha);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layoutPraise.removeView(imageViewNew);
                    if (bitmap != null) bitmap.recycle();
                }

            });
        }
    }

    /**
     * Sends only non-empty text whose tag is this conversation's id.
     */
    public void onEvent(InputBottomBarLiveTextEvent textEvent) {
        if (imConversation != null && textEvent != null && !TextUtils.isEmpty(textEvent.sendContent) &&
                imConversation.getConversationId().equals(textEvent.tag)) {
            sendText(textEvent.sendContent);
        }
    }

    /**
     * Moves the gift request to the gift thread by packing the gift bean and combo id into a
     * MSG_SEND_GIFT message.
     */
    public void onEvent(InputBottomBarLiveGiftEvent giftEvent) {
        if (imConversation != null && giftEvent != null && giftEvent.giftBean != null &&
                imConversation.getConversationId().equals(giftEvent.tag)) {
            Message msg = Message.obtain();
            msg.what = MSG_SEND_GIFT;
            Bundle bundle = msg.getData();
            bundle.putParcelable("giftBean", giftEvent.giftBean);
            bundle.putString("hitComboId", giftEvent.hitComboId);
            giftHandler.sendMessage(msg);
        }
    }

    public void onEvent(LiveShareEvent shareEvent) {
        if (imConversation != null && shareEvent != null &&
                imConversation.getConversationId().equals(shareEvent.tag)) {
            showSharePop();
        }
    }

    /**
     * Handles the anchor muting a user: the uid is recorded in ShutupUtils, and a msgId 1003
     * notice carrying the muted uid and nickname is listed locally and sent; receivers act on it
     * in onReceiveShutupMessage. Errors are logged.
     */
    public void onEvent(LiveShutupEvent liveShutupEvent) {
        try {
            if (imConversation != null && liveShutupEvent != null &&
                    imConversation.getConversationId().equals(liveShutupEvent.tag)) {
                int shutupUid = liveShutupEvent.getShutupUid();
                ShutupUtils.addShutupAudiences(shutupUid);
                Map<String, Object> attrsInfo = new HashMap<>(attrs);
                attrsInfo.put("msgId", 1003);
                attrsInfo.put("shutupUid", shutupUid);
                attrsInfo.put("shutupNickname", liveShutupEvent.getShutupNickname());
                String text = liveShutupEvent.getShutupNickname() + "已被禁言！";
                attrsInfo.put("text", text);
                sendSysText(attrsInfo, text);
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "onEvent LiveShutupEvent failed!!! " + e);
        }
    }

    /**
     * Jumps to the last adapter position with no offset.
     */
    private void scrollToBottom() {
        layoutManager.scrollToPositionWithOffset(itemAdapter.getItemCount() - 1, 0);
    }

    /**
     * Copies the sender attrs, adds the text, then lists and sends the message through
     * sendLCMessage.
     */
    private void sendText(String content) {
        AVIMLiveTextMessage message = new AVIMLiveTextMessage();
        Map<String, Object> attrsInfo = new HashMap<>(attrs);
        attrsInfo.put("text", content);
        message.setText(content);
        message.setAttrs(attrsInfo);
        sendLCMessage(message);
    }

    /**
     * The given attrs, normally a copy of the sender attrs with a msgId, travel with the message
     * so receivers can route it.
     */
    private void sendSysText(Map<String, Object> attrsInfo, String text) {
        AVIMLiveSystemMessage message = new AVIMLiveSystemMessage();
        message.setText(text);
        message.setAttrs(attrsInfo);
        sendLCMessage(message);
    }

    /**
     * Draws a local heart and sends a like with no callback, so a failed like is neither retried
     * nor logged. The first like with attrs ready also sends the msgId 1001 notice.
     */
    private void sendLike() {
        bubble();
        AVIMLiveLikeMessage message = new AVIMLiveLikeMessage();
        imConversation.sendMessage(message, 0, null);
        if (isFirstBubble && attrs != null) {
            isFirstBubble = false;
            Map<String, Object> attrsInfo = new HashMap<>(attrs);
            attrsInfo.put("msgId", 1001);
            String text = nickname + "点亮爱心！";
            attrsInfo.put("text", text);
            sendSysText(attrsInfo, text);
        }
    }

    /**
     * Needs anchor, liveId and subject, so it is useful only after setUid succeeded.
     */
    private void showSharePop() {
        PopupForLive popupForLive = new PopupForLive(getActivity());
        popupForLive.showLiveShareMenu(anchor, liveId, subject);
    }

    /**
     * Unless the live was already stopped from the conversation, shows the audience and popularity
     * from liveInfo on the finish panel and sends a finish message with three retries; when that
     * send succeeds, sendMsg sees the finish type and quits the conversation.
     */
    public void sendFinish(LiveInfo liveInfo) {
        if (isStopByServer) {
            Log.i("LiveChatFragment", "stop by server liveId: " + liveInfo.getId());
        } else {
            liveViewer.setText(liveInfo.getAudiences() + "");
            livePresent.setText(liveInfo.getPopularity() + "");
            showFinishPop();

            AVIMLiveFinishMessage message = new AVIMLiveFinishMessage();
            Map<String, Object> attrsInfo = new HashMap<>();
            attrsInfo.put("viewer", liveInfo.getAudiences());
            attrsInfo.put("present", liveInfo.getPopularity());
            message.setAttrs(attrsInfo);
            sendMsg(message, 3, true);
        }

    }

    /**
     * Same as the other sendFinish but with local figures: distinct joined uids and popularity
     * gained since the anchor loaded, e.g. 1350 now less 1000 at load gives 350.
     */
    public void sendFinish() {
        if (!isStopByServer) {
            int localAudiences = audienceSet.size();
            long localPopularity = userPopularity - starPopularity;
            liveViewer.setText(localAudiences + "");
            livePresent.setText(localPopularity + "");
            showFinishPop();

            AVIMLiveFinishMessage message = new AVIMLiveFinishMessage();
            Map<String, Object> attrsInfo = new HashMap<>();
            attrsInfo.put("viewer", localAudiences);
            attrsInfo.put("present", localPopularity);
            message.setAttrs(attrsInfo);
            sendMsg(message, 3, true);
        }
    }

    /**
     * Runs on the gift thread. On success it treats the gift as a follow, hiding the follow button
     * and sending a msgId 1002 notice if it was still visible, adds the gift's popularity, takes
     * the price off the input bar's coins, builds the gift attrs with the next combo count and
     * queues the local animation. Known failure codes show their own toast; other codes and errors
     * are only logged or ignored.
     */
    private void sendGift(final LiveGiftBean gift, final String hitComboId) {
        try {
            liveService.sendNewGift(liveId, anchor.getId(), gift.getId(), 1,
                    new ServiceResult<Object>(getActivity()) {
                        @Override
                        public void success(Object object) {
                            AnalyticsAgent.singleClick("54.4.1");
                            if (liveAttention.getVisibility() != View.GONE) {
                                liveAttention.setVisibility(View.GONE);
                                Map<String, Object> attrsInfo = new HashMap<>(attrs);
                                attrsInfo.put("msgId", 1002);
                                String text = nickname + "关注了主播！";
                                attrsInfo.put("text", text);
                                sendSysText(attrsInfo, text);
                            }
                            userPopularity += gift.getPopularity();
                            updateLivePopularity();
                            if (inputBottomBar != null) {
                                inputBottomBar.reduceCoin(gift.getPrice());
                            }

                            // The combo restarts whenever the input bar passes a new combo id.
                            if (!lastHitComboId.equals(hitComboId)) {
                                lastHitComboId = hitComboId;
                                hitCombo = 0;
                            }

                            final int giftId = gift.getId();
                            if (!lastHitComboId.equals(hitComboId)) {
                                lastHitComboId = hitComboId;
                                hitCombo = 0;
                            }
                            final Map<String, Object> attrsInfo = new HashMap<>(attrs);
                            attrsInfo.put("avatar", avatar);
                            attrsInfo.put("giftId", giftId);
                            attrsInfo.put("giftName", gift.getName());
                            attrsInfo.put("giftPath", gift.getImageUrl());
                            attrsInfo.put("popularity", gift.getPopularity());
                            attrsInfo.put("totalPopularity", userPopularity);
                            // Pre-increment, so the first gift of a combo carries 1.
                            attrsInfo.put("hitCombo", ++hitCombo);
                            attrsInfo.put("hitComboId", hitComboId);
                            addAnimToQueue(attrsInfo);

                            final AVIMLiveGiftMessage giftMessage = new AVIMLiveGiftMessage();
                            giftMessage.setAttrs(attrsInfo);
                            // Normal gifts are listed on the main thread and sent without a
                            // refresh on success; super gifts go through sendLCMessage, which
                            // lists, refreshes and scrolls before sending.
                            if (106 != giftId && 107 != giftId && 108 != giftId) {
                                animHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        itemAdapter.addMessage(giftMessage);
                                        sendMsg(giftMessage, 3, false);
                                    }
                                });
                            } else {
                                sendLCMessage(giftMessage);
                            }
                        }

                        @Override
                        public void otherCode(int code) {
                            if (code == ResultCode.GIFT_10101) {
                                Utils.showToast("不能送礼给自己哦!");
                            } else if (code == ResultCode.GIFT_10102) {
                                Utils.showToast("用户屏蔽了好友送礼:(");
                            } else if (code == ResultCode.COIN_10201) {
                                Utils.showToast("星币不足,赶紧充值吧!");
                            } else if (code == ResultCode.FANS_10301) {
                                Utils.showToast("送礼成功,关注用户数已达上限");
                            }
                        }

                        @Override
                        public void error() {
                            Log.e("LiveChatFragment", "sendGift server failed!!! ");
                        }
                    });
        } catch (Exception e) {
            Log.e("LiveChatFragment", "sendGift failed!!! " + e.getMessage());
        }
    }

    @Override
    public boolean onBackPressed() {
        return inputBottomBar.onBackPressed();
    }

    /**
     * Lists the message locally first so the sender sees it at once, then sends with three retries
     * and refreshes on success.
     */
    public void sendLCMessage(AVIMTypedMessage message) {
        itemAdapter.addMessage(message);
        itemAdapter.notifyDataSetChanged();
        scrollToBottom();
        sendMsg(message, 3, true);
    }

    /**
     * Slides the nameplate and popularity panel back in and sets the gift lanes' bottom margin to
     * 75 dp; showSoftInputView hides them and uses 20 dp.
     */
    @Override
    public void hideSoftInputView() {
        isKeyboardShow = false;
        inputBottomBar.hideSoftInputView();
        animateToShow();
        updateMargin(75);
    }

    public void showSoftInputView() {
        isKeyboardShow = true;
        animateToHide();
        updateMargin(20);
    }

    /**
     * The anchor keeps the conversation here; it is quit once the finish message has been sent.
     */
    public void quitRoom() {
        closeThread();
        if (!isAnchor) {
            quitChatRoom();
        }
    }

    /**
     * isOnline is cleared first, so a poll re-posted afterwards by an ending animation finds it
     * false and stops; then all callbacks and messages on both handlers are dropped.
     */
    private void closeThread() {
        isOnline = false;
        if (giftHandler != null) {
            giftHandler.removeCallbacks(firAnimRunnable);
            giftHandler.removeCallbacks(secAnimRunnable);
            giftHandler.removeCallbacks(superAnimRunnable);
            giftHandler.removeCallbacksAndMessages(null);
        }
        if (animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * Swaps the whole content of the live container for the finish panel and hides the message
     * list and input bar.
     */
    private void showFinishPop() {
        setCurrentModuleId("55");
        refreshLayout.setVisibility(View.INVISIBLE);
        inputBottomBar.setVisibility(View.INVISIBLE);
        liveFragment.removeAllViews();
        liveFragment.addView(finishView);
    }

    public void quitChatRoom() {
        if (imConversation != null) {
            imConversation.quit(null);
        }
    }

    /**
     * Called once the anchor loads. The share row is shown only to the anchor; each share icon
     * sets select to its number from 1 to 5 and shares right away.
     */
    private void initFinishView() {
        finishView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        liveFinishNickname = (TextView) finishView.findViewById(R.id.tv_live_nickname);
        liveFinishAvatar = (UserAvatarView) finishView.findViewById(R.id.iv_live_finish_avatar);
        liveViewer = (TextView) finishView.findViewById(R.id.tv_live_viewer);
        livePresent = (TextView) finishView.findViewById(R.id.tv_live_present);
        llShare = (LinearLayout) finishView.findViewById(R.id.ll_share);
        if (isAnchor) {
            llShare.setVisibility(View.VISIBLE);
        }
        liveFinishNickname.setText(anchor.getNickname());
        liveFinishAvatar.setPic(anchor.getAvatar(), "U");
        finishView.findViewById(R.id.iv_live_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsAgent.singleClick("55.1");
                getActivity().finish();
            }
        });

        ivWeChat = (ImageView) finishView.findViewById(R.id.iv_weChat);
        finishView.findViewById(R.id.iv_weChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 1;
                LiveChatFragment.this.share();
            }
        });

        ivFriend = (ImageView) finishView.findViewById(R.id.iv_friend);
        finishView.findViewById(R.id.iv_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 2;
                LiveChatFragment.this.share();
            }
        });

        ivWeibo = (ImageView) finishView.findViewById(R.id.iv_weibo);
        finishView.findViewById(R.id.iv_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 3;
                LiveChatFragment.this.share();
            }
        });

        ivQQ = (ImageView) finishView.findViewById(R.id.iv_qq);
        finishView.findViewById(R.id.iv_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 4;
                LiveChatFragment.this.share();
            }
        });

        ivQQZone = (ImageView) finishView.findViewById(R.id.iv_qqZone);
        finishView.findViewById(R.id.iv_qqZone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select = 5;
                LiveChatFragment.this.share();
            }
        });
    }

    /**
     * Static so the static runnables can call them; the lane number travels in arg1.
     */
    private static void notifySuperAnim() {
        Message msg = Message.obtain();
        msg.what = MSG_SUPER_ANIM;
        giftHandler.sendMessage(msg);
    }

    private static void notifyShowAnim(int i) {
        Message msg = Message.obtain();
        msg.what = MSG_SHOW_ANIM;
        msg.arg1 = i;
        giftHandler.sendMessage(msg);
    }

    /**
     * Hands a lane's drawing from the gift thread to the main thread.
     */
    private void showFirGift() {
        Message message = animHandler.obtainMessage();
        message.what = MSG_SHOW_FIR;
        animHandler.sendMessage(message);
    }

    private void showSecGift() {
        Message message = animHandler.obtainMessage();
        message.what = MSG_SHOW_SEC;
        animHandler.sendMessage(message);
    }

    /**
     * Super gifts go to the bounded queue, where put waits while 50 are pending; all others go to
     * the normal GiftQueue. Any exception, including interruption while waiting, is logged and the
     * gift is dropped.
     */
    private void addAnimToQueue(Map<String, Object> attrs) {
        try {
            if (isSuperGift(attrs)) {
                superAnimQueue.put(attrs);
            } else {
                animQueue.offer(attrs);
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "Put AttrsInfo into Queue failed!!!", e);
        }
    }

    /**
     * Success hides the follow button and announces the follow with a msgId 1002 notice. On
     * failure, status 408, 405 and 406 each map to their own toast, 406 reusing the success text;
     * any other status gives the failed toast, and no response at all gives the disconnected
     * toast.
     */
    private void doAttention(final int uid) {
        service.addAttention(uid, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Utils.showToast(getActivity(), R.string.add_attention_success);
                liveAttention.setVisibility(View.GONE);
                Map<String, Object> attrsInfo = new HashMap<>(attrs);
                attrsInfo.put("msgId", 1002);
                String text = nickname + "关注了主播！";
                attrsInfo.put("text", text);
                sendSysText(attrsInfo, text);
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getResponse() != null) {
                    LogUtil.d("attention", "add attention response code:" + error.getResponse().getStatus());
                    if (error.getResponse().getStatus() == 408) {
                        Utils.showToast(R.string.attention_reject);
                    } else if (error.getResponse().getStatus() == 405) {
                        Utils.showToast(R.string.attention_max);
                    } else if (error.getResponse().getStatus() == 406) {
                        Utils.showToast(R.string.add_attention_success);
                    } else {
                        Utils.showToast(R.string.add_attention_failed);
                    }
                } else {
                    Utils.showToast("网络已断开");
                }
            }
        });
    }

    /**
     * Tapping the chosen target again clears the choice and resets every icon.
     */
    private void checkShareChoice(int choice) {
        if (select == choice) {
            select = -1;
            setAllUnselect();
        } else {
            selectOne(choice);
        }
    }

    private void selectOne(int choice) {
        select = choice;
    }

    private void setAllUnselect() {
        ivWeChat.setImageResource(R.drawable.icon_wechat);
        ivFriend.setImageResource(R.drawable.icon_friends);
        ivWeibo.setImageResource(R.drawable.icon_weibo);
        ivQQ.setImageResource(R.drawable.icon_qq);
        ivQQZone.setImageResource(R.drawable.icon_qqzone);
    }

    /**
     * Maps select to a platform name for ShareUtilsPlat; -1 or any other value shares nothing.
     */
    private void share() {
        if (select == 1) {
            shareUtilsPlat.showUserForLive(getActivity(), anchor, liveId, "WeChat", subject);
        } else if (select == 2) {
            shareUtilsPlat.showUserForLive(getActivity(), anchor, liveId, "WechatMoments", subject);
        } else if (select == 3) {
            shareUtilsPlat.showUserForLive(getActivity(), anchor, liveId, "Weibo", subject);
        } else if (select == 4) {
            shareUtilsPlat.showUserForLive(getActivity(), anchor, liveId, "QQ", subject);
        } else if (select == 5) {
            shareUtilsPlat.showUserForLive(getActivity(), anchor, liveId, "QQZone", subject);
        }
    }

    /**
     * Slides the popularity panel in from its own width to the left and the nameplate down from
     * its own height over 200 ms; skipped while either slide set is running.
     */
    private void animateToShow() {
        ObjectAnimator leftAnim = ObjectAnimator.ofFloat(rlPop, "translationX", -rlPop.getWidth(), 0);
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(rlNameplate, "translationY", -rlNameplate.getHeight(), 0);
        animatorSetShow.playTogether(leftAnim, topAnim);
        animatorSetShow.setDuration(200);
        animatorSetShow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isOpen = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isOpen = true;
            }
        });
        if (!isOpen) {
            animatorSetShow.start();
        }
    }

    /**
     * Reverse of animateToShow: slides both panels out by their own width and height.
     */
    private void animateToHide() {
        ObjectAnimator leftAnim = ObjectAnimator.ofFloat(rlPop, "translationX", 0, -rlPop.getWidth());
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(rlNameplate, "translationY", 0, -rlNameplate.getHeight());
        animatorSetHide.playTogether(leftAnim, topAnim);
        animatorSetHide.setDuration(200);
        animatorSetHide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isOpen = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                isOpen = true;
            }
        });
        if (!isOpen) {
            animatorSetHide.start();
        }
    }

    /**
     * Converts the dp value to px before setting the bottom margin; the layout params must be
     * RelativeLayout params, otherwise the cast fails and is logged.
     */
    private void updateMargin(int marginBottom) {
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) llGift.getLayoutParams();
            params.bottomMargin = Utils.dpToPx(getActivity(), marginBottom);
            llGift.setLayoutParams(params);
        } catch (Exception e) {
            Log.e("LiveChatFragment", "updateMargin failed!!!", e);
        }
    }

    /**
     * Anchor only: parses both strings and updates the display only on change. Unlike the gift and
     * heartbeat paths, this may lower the popularity; non-numeric input is logged and ignored.
     */
    public void updateCount(String audiences, String hisPopularity) {
        try {
            if (isAnchor) {
                long tempOnlineNum = Long.parseLong(audiences);
                if (tempOnlineNum != onlineNum) {
                    onlineNum = tempOnlineNum;
                    liveOnline.setText(onlineNum + " 在看");
                }
                long tempUserPopularity = Long.parseLong(hisPopularity);
                if (tempUserPopularity != userPopularity) {
                    userPopularity = tempUserPopularity;
                    updateLivePopularity();
                }
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "updateCount failed!!!", e);
        }
    }

    /**
     * True only for ids 106, 107 and 108; a missing or bad id reads as 0 and gives false.
     */
    private boolean isSuperGift(Map<String, Object> attrs) {
        try {
            int giftId = getGiftId(attrs);
            if (giftId == 106 || giftId == 107 || giftId == 108) {
                return true;
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "isSuperGift failed!!!", e);
        }
        return false;
    }

    /**
     * Returns 0 when giftId is missing or not an integer.
     */
    private int getGiftId(Map<String, Object> attrs) {
        int giftId = 0;
        try {
            if (attrs.get("giftId") != null) {
                giftId = Integer.valueOf(attrs.get("giftId").toString());
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "getGiftId failed!!!", e);
        }
        return giftId;
    }

    /**
     * Main thread, before a super animation: hides each visible lane and polls it again after one
     * second, where it then waits on isSuperAnimShow.
     */
    private void stopNormalGift() {
        if (liveGiftFir.getVisibility() == View.VISIBLE) {
            hideGiftAnim(liveGiftFir, firCurTranslationX, tvFirHitCount, firHitParams);
            giftHandler.postDelayed(firAnimRunnable, 1000);
        }

        if (liveGiftSec.getVisibility() == View.VISIBLE) {
            hideGiftAnim(liveGiftSec, secCurTranslationX, tvSecHitCount, secHitParams);
            giftHandler.postDelayed(secAnimRunnable, 1000);
        }
    }

    /**
     * Main-looper handler for everything that touches the gift and super-gift views.
     */
    private class ANIMHandler extends Handler {

        public ANIMHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_FIR:
                    showFirGiftAnim();
                    break;
                case MSG_SHOW_SEC:
                    showSecGiftAnim();
                    break;
                case MSG_SHOW_PETAL:
                    stopNormalGift();
                    showPetalAnim(superAttrsInfo);
                    break;
                case MSG_SHOW_YACHT:
                    stopNormalGift();
                    showYachtAnim(superAttrsInfo);
                    break;
                case MSG_SHOW_CAR:
                    stopNormalGift();
                    showCarAnim(superAttrsInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gift-thread handler for queue polls and gift requests, so they stay off the main thread.
     */
    private class GiftHandler extends Handler {

        public GiftHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ANIM:
                    showGiftAnim(msg.arg1);
                    break;
                case MSG_SUPER_ANIM:
                    showSuperAnim();
                    break;
                case MSG_SEND_GIFT:
                    Bundle bundle = msg.getData();
                    LiveGiftBean giftBean = bundle.getParcelable("giftBean");
                    final String hitComboId = bundle.getString("hitComboId");
                    sendGift(giftBean, hitComboId);
                    break;
            }
        }
    }

    /**
     * A failed send retries with one fewer try: 3 allows up to four attempts, 3, 2, 1, 0, after
     * which the error is logged. On success a finish type quits the conversation; otherwise the
     * list refreshes when isNotify is set. With no conversation nothing is sent.
     */
    private void sendMsg(final AVIMTypedMessage message, final int retryTime, final boolean isNotify) {
        try {
            if (imConversation != null) {
                imConversation.sendMessage(message, 0,
                        new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {
                                if (e == null) {
                                    if (message.getMessageType() == 105) {
                                        quitChatRoom();
                                    } else if (isNotify) {
                                        itemAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (retryTime > 0) {
                                        sendMsg(message, (retryTime - 1), isNotify);
                                    } else {
                                        Log.e("LiveChatFragment", "sendMessage retry failed!!!", e);
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "sendMessage failed!!!", e);
        }
    }

    /**
     * Debug log of a message's id, type, sender, time and content.
     */
    private void printMsgInfo(AVIMTypedMessage message) {
        if (message != null) {
            try {
                LogUtil.d("LiveChatFragment", "messageId:" + message.getMessageId() + " |message type:" + message.getMessageType() +
                        " |message from:" + message.getFrom() + " |message time:" + message.getTimestamp() + " |message content:" + message.getContent());
            } catch (Exception e) {
                LogUtil.d("LiveChatFragment", "printMsgInfo failed!!! " + e.getMessage());
            }
        }
    }

    /**
     * Popularity only rises here; the audience count takes any different value. Either key may be
     * missing and is then left alone.
     */
    private void updateLiveInfo(AVIMLiveHeartBeatMessage liveHeartBeatMessage) {
        try {
            Map<String, Object> attrs = liveHeartBeatMessage.getAttrs();
            if (attrs.get("totalPopularity") != null) {
                long totalPopularity = Long.valueOf(attrs.get("totalPopularity").toString());
                if (totalPopularity > userPopularity) {
                    userPopularity = totalPopularity;
                    updateLivePopularity();
                }
            }
            if (attrs.get("totalAudience") != null) {
                long totalAudience = Long.valueOf(attrs.get("totalAudience").toString());
                if (totalAudience != onlineNum) {
                    onlineNum = totalAudience;
                    liveOnline.setText(onlineNum + " 在看");
                }
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "updateLiveInfo failed!!!", e);
        }
    }

    /**
     * If this user is the one muted, the sender's uid is recorded as a muting anchor and the
     * notice listed once per anchor. Otherwise the muted uid is recorded so that user's later
     * texts are hidden here.
     */
    private void onReceiveShutupMessage(AVIMLiveSystemMessage systemMessage) {
        try {
            Map<String, Object> attrs = systemMessage.getAttrs();
            int shutupUid = Integer.valueOf(attrs.get("shutupUid").toString());
            if (uid == shutupUid) {
                int anchorUid = Integer.valueOf(attrs.get("uid").toString());
                if (!ShutupUtils.isShutupAnchors(anchorUid)) {
                    ShutupUtils.addShutupAnchors(anchorUid);
                    addMessage(systemMessage);
                }
            } else {
                ShutupUtils.addShutupCurAudiences(shutupUid);
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "onReceiveShutupMessage failed!!!", e);
        }
    }

    /**
     * For the anchor, texts from muted users are hidden and each one triggers a fresh mute notice;
     * for the audience, texts from uids muted in this room are hidden.
     */
    private void onReceiveTextMessage(AVIMLiveTextMessage textMessage) {
        try {
            Map<String, Object> attrs = textMessage.getAttrs();
            int msgUid = Integer.valueOf(attrs.get("uid").toString());
            if (isAnchor) {
                if (!ShutupUtils.isInShutupAudiences(msgUid)) {
                    addMessage(textMessage);
                } else {
                    sendShutupMessage(msgUid, attrs.get("nickname").toString());
                }
            } else {
                if (!ShutupUtils.isInShutupCurAudiences(msgUid)) {
                    addMessage(textMessage);
                }
            }
        } catch (Exception e) {
            Log.e("LiveChatFragment", "onReceiveTextMessage failed!!!", e);
        }
    }

    /**
     * Sent without being listed locally and without text; receivers read the mute fields from
     * attrs.
     */
    private void sendShutupMessage(int shutupUid, String shutupNickname) {
        Map<String, Object> attrsInfo = new HashMap<>(attrs);
        attrsInfo.put("msgId", 1003);
        attrsInfo.put("shutupUid", shutupUid);
        attrsInfo.put("shutupNickname", shutupNickname);
        AVIMLiveSystemMessage message = new AVIMLiveSystemMessage();
        message.setAttrs(attrsInfo);
        sendMsg(message, 3, true);
    }

    /**
     * Reads the live id from the intent, builds the audience strip with an empty list and starts
     * the timed refresh before the adapter is attached.
     */
    private void initHorLv(View v) {
        limitWidth = Utils.dpToPx(mActivity, 45);
        liveId = mActivity.getIntent().getIntExtra("LIVEID", 0);
        mContext = mActivity;
        hlv = (HorizontalListView) v.findViewById(R.id.horlv);
        userBeans = new ArrayList<>();
        oldUserBeans = new ArrayList<>();
        hlva = new HorizontalListViewAdapter(mContext, count, userBeans);
        refreshInTime();
        hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    AnalyticsAgent.singleClick("54.11");
                    PopupForLive pop = new PopupForLive(getActivity(), vLayer);
                    // Opens the profile popup for the tapped audience member; any failure is
                    // silently ignored.
                    pop.showLiveFouceInfoMenu(userBeans.get(i).getId(), isAnchor, imConversation.getConversationId(), userBeans.get(i).getNickname());
                    pop.setCallback(new AttentionCallback() {

                        @Override
                        public void onSuccess() {
                            liveAttention.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
        //hlv滑动到临界点回调
        hlv.setOnHrlRefreashListener(new HorizontalListView.HrlRefreashListener() {
            @Override
            public void hlvRefresh() {
                // At the left edge the first page is reloaded.
                if (hlv.isLeft) {
                    start = 0;
                    refreshInTime();
                }
            }

            @Override
            public void hlvMore() {
                // At the right edge the next page is fetched from the current list size. isEmpty
                // is set when the page is empty or every entry is already present, by UserBeanNew
                // equality, and is cleared otherwise.
                if (hlv.isRight) {
                    start = userBeans.size();
                    LiveService service = StarApplication.mRestAdapterNew.create(LiveService.class);
                    service.getLiveAudiences(liveId, start, new ServiceResult<List<UserBeanNew>>(mContext) {
                        @Override
                        public void success(List<UserBeanNew> userBeanNews) {
                            super.success(userBeanNews);
                            if (userBeanNews == null || userBeanNews.size() == 0) {
                                hlv.isEmpty = true;
                            } else {
                                if (userBeans.containsAll(userBeanNews)) {
                                    hlv.isEmpty = true;
                                } else {
                                    hlv.isEmpty = false;
                                }
                                userBeans.addAll(userBeanNews);
                                hlva.userBeanNews = userBeans;
                                hlva.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            @Override
            public void hlvNoRefresh() {
                // Stops the timed refresh.
                mHandler.removeCallbacksAndMessages(null);
            }
        });
        hlva.setOnRefreshListener(new HorizontalListViewAdapter.RefreshListener() {
            @Override
            public void hlvaRefresh() {
            }

            @Override
            public void hlvaMore() {
                // Clears the strip's isRefresh flag.
                hlv.isRefresh = false;
            }

            @Override
            public void hlvaNoRefresh() {
            }
        });
        hlva.notifyDataSetChanged();
        hlv.setAdapter(hlva);
    }


    //监听是否允许每5s一次刷新直播间观众数据，允许的话就刷新
    private void refreshInTime() {
        // Reloads the first page only while the strip is scrolled less than 45 dp. The previous
        // list is kept in oldUserBeans, the adapter is notified only when compareAudienceData sees
        // a change, and the next tick is scheduled five seconds later.
        if (hlv.mNextX < limitWidth) {
            LiveService service = StarApplication.mRestAdapterNew.create(LiveService.class);
            start = 0;
            service.getLiveAudiences(liveId, start, new ServiceResult<List<UserBeanNew>>(mContext) {
                @Override
                public void success(List<UserBeanNew> userBeanNews) {
                    super.success(userBeanNews);
                    // The reply can arrive after the view is gone; then nothing is touched.
                    if (getView() == null) return;
                    if (userBeanNews != null) {
                        if (oldUserBeans != null) {
                            oldUserBeans.clear();
                        }
                        oldUserBeans.addAll(userBeans);
                        // The response list becomes the shared list held by both this field and
                        // the adapter.
                        userBeans = userBeanNews;
                        hlva.userBeanNews = userBeanNews;
                    }
                    //监听两次返回的数据是否发生变化
                    if (compareAudienceData(oldUserBeans, userBeans)) {
                        hlva.notifyDataSetChanged();
                    }

                    // Replaces the tick mHandler scheduled, so one IDEL stays pending after each
                    // reply.
                    mHandler.removeCallbacksAndMessages(null);
                    message = mHandler.obtainMessage();
                    message.what = IDEL;
                    mHandler.sendMessageDelayed(message, TIME);
                }
            });
        }
    }


    //比较两次返回的观众数据是否发生变化
    private boolean compareAudienceData(List<UserBeanNew> oData, List<UserBeanNew> nData) {
        if (oData == null || nData == null) {
            if (oData == null && nData != null) {
                return true;
            } else if (oData != null && nData == null) {
                return true;
            }
        } else {
            int num = Math.min(oData.size(), nData.size());
            for (int i = 0; i < num; i++) {
                if (!(oData.get(i).getNickname().equals(nData.get(i).getNickname()))) {
                    return true;
                }
            }
            if (oData.size() != nData.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the looper of the thread that creates the fragment. Each IDEL tick schedules the next
     * one before refreshInTime's reply arrives, so the cycle keeps checking every five seconds
     * even when the strip is scrolled and no request is made.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case IDEL:
                    mHandler.removeCallbacksAndMessages(null);
                    message = mHandler.obtainMessage();
                    message.what = IDEL;
                    refreshInTime();
                    mHandler.sendMessageDelayed(message, TIME);
                    break;
                default:
                    break;
            }
        }
    };
}
