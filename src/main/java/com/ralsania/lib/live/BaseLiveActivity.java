/*
 * Base screen for a live broadcast that serves both the anchor and the audience, told apart by the
 * static LiveConfig.isAnchor flag. onCreate copies the room and live ids from LiveConfig, builds
 * the LiveService client and shows a loading fragment. It also installs a layout listener that
 * pauses the chat fragment once and later resumes it. The anchor path runs startAnchor, then
 * anchorStart, then onLiveReady, and a successful start schedules a heartbeat on the timer.
 * Leaving goes through anchorLeave, audienceLeave or finishLive; onDestroy zeroes the retry
 * counters and cancels the timer these callbacks share, so late callbacks stop.
 */
package com.ralsania.lib.live;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.avoscloud.leanchatlib.activity.LiveChatFragment;
import com.baidu.location.BDLocation;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.BaseActivity;
import com.ralsania.lib.beans.LiveInfo;
import com.ralsania.lib.compents.LocationHelper;
import com.ralsania.lib.live.event.CloseLiveEvent;
import com.ralsania.lib.services.LiveService;
import com.ralsania.lib.ui.ConfirmPop;
import com.ralsania.lib.utils.AppLifecycle;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.StatisticsInitializer;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 直播界面的基类
 */
public abstract class BaseLiveActivity extends BaseActivity {
	/**
	 * Created in onCreate; every server call below goes through it, so none of them may run before
	 * onCreate.
	 */
	protected LiveService liveService;
    public Context context;
    /**
     * Created in onCreate as a screen-bright lock; nothing in this class acquires or releases it.
     */
    protected PowerManager.WakeLock wakeLock;
    private InputMethodManager inputMethodManager;
    protected String roomIdText = "";
    protected int roomId;// 房间ID
    protected int liveId;// 直播间ID
    public String liveUserId;
    protected LiveInfo liveInfo;
    protected ProgressDialog loadingDialog;

    private LiveLoadingFragment loadingFragment;
    public LiveChatFragment chatFragment;
    /**
     * Budget for closeLiveService, which decrements before checking, so from 3 it sends at most
     * two close requests (3→2 send, 2→1 send, 1→0 finish).
     */
    private int closeRetries = 3;
    /**
     * Budget for anchorStart, which checks before decrementing, so from 3 it sends at most three
     * start requests before giving up with a toast.
     */
    private int anchorRetries = 3;
    int pendingCount;

    FrameLayout chatLayout;
	/**
	 * Daemon timer built in onCreate; cancelTimer sets it to null, and anchorStart's success
	 * callback checks that before scheduling the heartbeat.
	 */
	Timer timer;
	/**
	 * 用于心跳的计时任务
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the timer's own thread, not the UI thread.
			heartbeat();
		}
	};

	protected abstract int getLiveTitle();

	public abstract int getLayoutId();

	protected abstract void switchCamera();// 摄像头切换

	/**
	 * Set in onResume, cleared in onPause and onDestroy.
	 */
	boolean isResumed = false;

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			// Only message 2 is handled; onPause queues it, and onResume and onDestroy remove it.
			switch (arg0.what) {
			case 2:// 切到后台一分钟后退出直播
				finishLive(true, true);
				break;
			}
			return false;
		}
	});

	private void heartbeat() {
		// The callback overrides nothing, so the heartbeat's result and any failure are left to
		// AVResCallback.
		liveService.heartbeat(liveId, new AVResCallback<AVResult>(this) {});
	}

	private void cancelTimer() {
		// Setting the field to null makes a second call a no-op and tells anchorStart not to
		// schedule.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		LogUtils.i("BaseLiveActivity", "onResume");
		isResumed = true;
		// Cancels the pending auto-exit if the user comes back within 60 s of onPause.
		handler.removeMessages(2);
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogUtils.i("BaseLiveActivity", "onPause");
		isResumed = false;
		// Example: paused at t and resumed before t+60 s, the message is removed; otherwise
		// finishLive(true, true) runs at t+60 s.
		handler.sendEmptyMessageDelayed(2, 60 * 1000);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			isResumed = false;
			// Zeroing the counters makes any retry still triggered by an in-flight callback stop
			// at its guard instead of sending another request.
			closeRetries = 0;
			anchorRetries = 0;
			handler.removeMessages(2);
			EventBus.a().b(this);
			chatFragment.a(3);

			cancelTimer();
		} catch (Exception e) {
			LogUtils.e("BaseLiveActivity", "onDestroy quitChatRoom failed!!!", e);
		}
	}

	protected void startAnchor() {
		LogUtils.d("BaseLiveActivity", "onAnchorLive");
		removeLoading();
		LocationHelper locationHelper = LocationHelper.getInstance(this);
		// The cached fix is used only when it is a two-element array read as [latitude,
		// longitude]; otherwise a fresh location is requested and anchorStart waits for its
		// callback.
		double[] location = locationHelper.getLastLocation();
		if (location != null && location.length == 2) {
			anchorStart(location[0], location[1]);
		} else {
			locationHelper.requestLocation(new LocationHelper.OnLocationUpdate() {

				@Override
				public void onUpdate(BDLocation location) {
					anchorStart(location.getLatitude(), location.getLongitude());
				}
			});
		}
	}

	private void anchorStart(final double latitude, final double longitude) {
		LogUtils.d("BaseLiveActivity", "onAnchorLive 2");
		// When the budget is spent the screen closes with live_create_error instead of retrying.
		if (anchorRetries <= 0) {
			LogUtils.w("BaseLiveActivity", "onAnchorLive retry too much");
			ScreenUtils.showToast(R.string.live_create_error);
			finish();
			return;
		}
		anchorRetries--;
		liveService.anchorStart(liveId, getLiveTitle(), roomId, LiveConfig.convId, LiveConfig.anchorExtra, latitude, longitude, "", new AVResCallback<AVResult>(context) {
			@Override
			public void onSuccess(@NonNull AVResult oResult) {
				// Any action other than NOTHING_AND_START ends the screen with the server's
				// message and is not retried.
				if (oResult.getAction() != AVResult.NOTHING_AND_START) {
					ScreenUtils.showToast(oResult.getMsg());
					LogUtils.d("BaseLiveActivity", "onAnchorLive finish " + oResult.getMsg());
					finish();
					return;
				}

				LogUtils.d("BaseLiveActivity", "onAnchorLive 3");
				// After cancelTimer the field is null, so a start that succeeds after the live was
				// closed schedules no heartbeat.
				if (timer != null) {
					// First heartbeat 2 s after the start, then every 60 s until cancelTimer.
					timer.schedule(timerTask, 2000, 60 * 1000);
				}
				onLiveReady();
			}

			@Override
			public void onError(@NonNull Throwable throwable) {
				LogUtils.w("BaseLiveActivity", "onAnchorLive fail:" + throwable);
				// Retries at once with the same coordinates; each call spends one unit of
				// anchorRetries.
				anchorStart(latitude, longitude);
			}
		});
	}

	public void audienceEnter() {
		LogUtils.d("BaseLiveActivity", "onAudienceEnter");
		liveService.audienceEnter(liveId, new AVResCallback<AVResult>(this) {
			@Override
			public void onSuccess(@NonNull AVResult oResult) {
				// Loading is removed only on success; on error it stays and the failure is only
				// logged.
				removeLoading();
			}
			@Override
			public void onError(@NonNull Throwable throwable) {
				LogUtils.e("BaseLiveActivity", "audienceEnter failed!!", throwable);
			}
		});
	}

	protected void anchorLeave() {
		LogUtils.d("BaseLiveActivity", "onAnchorLeave");
		// Runs on a new thread because closeLiveService sleeps 500 ms before each request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				closeLiveService(true);
			}
		}).start();
	}

	/**
	 * Hook called after the anchor start succeeds; empty here.
	 */
	protected void onLiveReady() {
	}

	public void pushAction(String action) {
		LogUtils.d("BaseLiveActivity", "pushActionCallback");
		// Failures are logged only; the update is not retried.
		liveService.liveUpdate(liveId, action, new AVResCallback<AVResult>(this) {
			@Override
			public void onSuccess(@NonNull AVResult oResult) {
			}
			@Override
			public void onError(@NonNull Throwable throwable) {
				LogUtils.w("BaseLiveActivity", "pushActionCallback fail:"+throwable);
			}
		});
	}

	/**
	 * 关闭直播
	 */
	protected abstract void closeLive();

	private void closeLiveService(boolean url) {
		LogUtils.d("BaseLiveActivity", "liveCloseService");
		closeRetries--;
		if (closeRetries <= 0) {
			finish();
			return;
		}

		if (url) {
			try {
				// A 500 ms pause before every request made with true, including the first one from
				// anchorLeave.
				Thread.sleep(500);
			} catch (InterruptedException exc) {
				LogUtils.w("BaseLiveActivity", "liveCloseService InterruptedException");
			}
		}
		liveService.close(liveId, new AVResCallback<AVResult>(BaseLiveActivity.this) {
			@Override
			public void onSuccess(@NonNull AVResult oResult) {
				// The screen finishes only once a close request succeeds or the budget runs out.
				finish();
			}
			@Override
			public void onError(@NonNull Throwable throwable) {
				LogUtils.w("BaseLiveActivity", "liveCloseService fail:" + throwable);
				// Each failure retries through the same method, paying another 500 ms pause and
				// one unit of closeRetries.
				closeLiveService(true);
			}
		});
	}

	protected void audienceLeave() {
		LogUtils.d("BaseLiveActivity", "onAudienceLeave liveId:" + liveId);
		liveService.audienceLeave(liveId, new AVResCallback<AVResult>(this) {
			@Override
			public void onSuccess(@NonNull AVResult oResult) {
				// Leaving finishes the screen whether or not the server call succeeds.
				finish();
			}
			@Override
			public void onError(@NonNull Throwable throwable) {
				LogUtils.w("BaseLiveActivity", "onAudienceLeave fail:" + throwable);
				finish();
			}
		});
	}

	public void onLiveNotExist() {
		ScreenUtils.showToast(R.string.live_no_exist);
		finish();
	}

	protected void afterOnCreate() {
		LogUtils.d("BaseLiveActivity", "afterOnCreate");
	}

	protected void showMessage(int resId) {
		ScreenUtils.showToast(resId);
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtils.d("BaseLiveActivity", "onCreate isAnchor:" + isAnchor());
        // The page tag is set before super.onCreate; isAnchor can be logged this early because it
        // only reads a static flag.
        setPageTag("54");
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(getLayoutId());
		// Daemon thread, so a timer left running does not keep the process alive.
		timer = new Timer(true);
		liveService = StarApplication.newApiAdapter.create(LiveService.class);
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setTitle(R.string.live_init);
		loadingDialog.setIndeterminate(true);
		// Not cancelable by the user; only dismissLoading closes it.
		loadingDialog.setCancelable(false);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TAG");

	    chatLayout = (FrameLayout) findViewById(R.id.fl_live_chat);
        // The layout from getLayoutId must contain fragment_chat; many methods below use
        // chatFragment without a null check.
        chatFragment = (LiveChatFragment) getSupportFragmentManager().a(R.id.fragment_chat);

		// Copied from static LiveConfig fields, which callers must fill before launching this
		// screen.
		roomId = LiveConfig.roomId;
		roomIdText = LiveConfig.roomIdText;
		liveId = LiveConfig.liveId;
		liveUserId = LiveConfig.liveUserId;
        chatFragment.a();
		// Needs chatLayout, found above, to attach its listener.
		initLayoutListener();
		loadingFragment = new LiveLoadingFragment();
		getSupportFragmentManager().a().b(R.id.layout_loading, loadingFragment).a();
		// Starts with three retries left, so up to four coin requests are sent.
		refreshUserCoin(3);

        AppLifecycle.init(context);
        StatisticsInitializer.init();

        EventBus.a().a(this);
		// Last step, so subclasses see every field above initialised.
		afterOnCreate();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (chatFragment != null) {
			chatFragment.a();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed whenever the chat fragment exists and its a_() check is false;
                // the exit dialog appears only if g() is also true, otherwise the press is
                // swallowed.
                if (chatFragment != null && !chatFragment.a_()) {
                	if (chatFragment.g()) {
                		showExitDialog();
                	}
                } else {
                	result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    public void requestClose() {
        closeLive();
    }

    /**
     * 是否为主播
     */
    public final boolean isAnchor() {
    	// Reads the static flag set before launch, so it is valid even before onCreate runs.
    	return LiveConfig.isAnchor;
    }

    private void initLayoutListener() {
    	// Holder object so the anonymous listener can flip a flag captured from this method; once
    	// true, all later layouts are ignored.
    	final AtomicBoolean resumedAtEnd = new AtomicBoolean(false);
        chatLayout.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                // True until the first large height gap is seen; afterwards the listener only
                // waits to resume the chat.
                boolean resume = true;

                @Override
                public void onGlobalLayout() {
                	if (!resume) {
                		if (resumedAtEnd.get()) {
                    		return;
                    	}
                		// Resuming waits until the chat fragment itself is resumed, and the flag
                		// makes it happen once.
                		if (chatFragment.isResumed()) {
                			resumedAtEnd.compareAndSet(false, true);
                			resumeChat();
                		}
                		return;
                	}

                    // Gap between the root view and the chat container; e.g. root 1920 px and
                    // container 1200 px give 720 px.
                    int heightDiff = chatLayout.getRootView().getHeight() - chatLayout.getHeight();
                    // Threshold of 100 dp, 300 px at density 3, so the 720 px example pauses the
                    // chat.
                    if (heightDiff > ScreenUtils.dipToPx(context, 100)) {
                        resume = false;
                        pauseChat();
                    }
                }
            }
       );
    }

    private void resumeChat() {
        chatFragment.d();
    }

    private void pauseChat() {
    	chatFragment.e();
    }

    /*
     * Functions for handling events.
     */

	public void onEvent(com.avoscloud.leanchatlib.c.b event) {
	}

	private void showExitDialog() {
		try {
			ConfirmPop pop = new ConfirmPop(this);
			// Anchor and audience get different confirmation texts; both confirm into
			// finishLive(true, true).
			if (isAnchor()) {
				pop.setMessage("确定要关闭直播");
			} else {
				pop.setMessage("确定要退出直播");
			}
			pop.setOnOkListener(new ConfirmPop.onOKListener() {

				@Override
				public void onOK() {
					finishLive(true, true);
				}

			});
			pop.show();
		} catch (Exception e) {
			LogUtils.e("LiveChatFragment", "showFinishPop failed!!!", e);
		}
	}

    public void onEvent(com.avoscloud.leanchatlib.c.i event) {
        // The audience exits without asking; the anchor must confirm in the exit dialog.
        if (!isAnchor()) {
            finishLive(true, true);
        } else {
        	showExitDialog();
        }
    }

    public void onEvent(com.avoscloud.leanchatlib.c.k event) {
        switchCamera();
    }

    public void onEvent(CloseLiveEvent event) {
        // Stops the heartbeat and closes the live but leaves finishing the activity to closeLive.
        cancelTimer();
        closeLive();
    }

	protected void finishLive(boolean closeConv, boolean finishActivity) {
		// Order: the chat fragment calls run first, a(3) only when closeConv is true, then the
		// heartbeat stops, the subclass closes the live and, last, the activity finishes if asked.
		chatFragment.f();

		if (closeConv) {
			chatFragment.a(3);
		}

		cancelTimer();
		closeLive();

		if (finishActivity) {
			finish();
		}
	}

    protected void removeLoading() {
        // Nulled after removal, so repeated calls do nothing; a failed transaction is logged and
        // the field kept.
        if (loadingFragment != null) {
            try {
                getSupportFragmentManager().a().a(loadingFragment).a();
                loadingFragment = null;
            } catch (Exception e) {
                LogUtils.e("BaseLiveActivity", "removeLoading error:", e);
            }
        }
    }

    /**
     * i counts retries left; e.g. refreshUserCoin(3) failing every time sends requests with 3, 2,
     * 1 and 0, four in all.
     */
    private void refreshUserCoin(final int i) {
        if (liveService != null) {
            liveService.getUserCoin(new AVResCallback<UserInfo>(this) {
				@Override
				public void onSuccess(@NonNull UserInfo userInfo) {
					// Success stores the coin balance in UserInfoCache.
					UserInfoCache.getInstance().setCoin(userInfo.getCoin());
				}

				@Override
				public void onError(@NonNull Throwable throwable) {
					LogUtils.w("BaseLiveActivity", "refreshUserCoin fail:" + throwable);
					if (i > 0) {
						refreshUserCoin(i - 1);
					}
				}
            });
		}
	}
}
