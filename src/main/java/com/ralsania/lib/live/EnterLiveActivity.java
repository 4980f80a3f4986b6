/*
 * Gatekeeper screen that prepares an audience member's connection to a live room, then hands off
 * to LiveAudienceActivity. It resolves the LiveInfo from the intent or by liveId and checks the
 * live is on. When LiveConfig.contextReady is set it enters the room and chat conversation
 * directly; otherwise it first fetches a signature and starts the media context. Progress arrives
 * through server callbacks, three broadcast actions and delayed handler messages that re-run a
 * step, each step with its own retry counter. go2qLive launches the audience screen only after two
 * success signals, and a 15 s timeout message ends the attempt through liveRetry.
 */
package com.ralsania.lib.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.View.OnClickListener;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.tencent.TIMManager;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.activities.BaseActivity;
import com.ralsania.lib.beans.LiveInfo;
import com.ralsania.lib.live.qcloud.QCloudUtils;
import com.ralsania.lib.live.qcloud.activities.LiveAudienceActivity;
import com.ralsania.lib.live.qcloud.control.LiveController;
import com.ralsania.lib.services.LiveService;
import com.ralsania.lib.utils.LogUtils;
import com.ralsania.lib.utils.ScreenUtils;

public class EnterLiveActivity extends BaseActivity {
	LiveInfo liveInfo;
	private int liveId;
	private String background;
	/**
	 * Shared live manager taken from the application; liveRetry closes its room and context.
	 */
	LiveController qavsdkControl;
	private LiveService liveService;
	private LiveLoadingFragment loadingFragment;
	private BaseActivity activity;
	int enterAttempts;
	/**
	 * Shared by conversation-join retries and token-error room retries, so both together get at
	 * most five retries.
	 */
	int enterRetries = 5;
	/**
	 * Shared by initContext's exception path and the context-complete broadcast.
	 */
	int contextRetries = 5;
	int closeRoomRetries = 5;
	/**
	 * Counts success signals; go2qLive proceeds only on the second.
	 */
	private int readyCount;

	/**
	 * Static, so the one-second delay in go2qLive happens once per process.
	 */
	private static boolean firstEnter = true;

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages: 0 re-enters the room, 1 is the 15 s timeout, 2 re-inits the context, 4
			// rejoins the conversation.
			switch (msg.what) {
			case 0:
				enterRoom();
				break;

			case 1:
				liveRetry();
				break;

			case 2:
				initContext();
				break;

			case 4:
				enterConversation();
				break;
			}
			return false;
		}
	});

	final void liveRetry() {
		// Removes the timeout so it cannot fire a second time.
		handler.removeMessages(1);
		if (qavsdkControl != null) {
			// Close errors are logged so the screen still shows the error and finishes.
			try {
				qavsdkControl.closeRoom();
				qavsdkControl.closeContext();
			} catch (Exception e) {
				LogUtils.e("EnterLiveActivity", "liveRetry error:", e);
			}
		}
		ScreenUtils.showToast(R.string.live_enter_error);
		removeLoading();
		finish();
	}

	final void liveEnd() {
		handler.removeMessages(1);
		ScreenUtils.showToast(R.string.live_end);
		removeLoading();
		finish();
	}

	final void go2qLive() {
		if (isFinishing()) {
			return;
		}

		// Example: the conversation join calls in first (count 1, returns), then room creation
		// completes (count 2, continues).
		readyCount++;
		if (readyCount < 2)
			return;

		LogUtils.d("EnterLiveActivity", "go to QLiveActivity");
		handler.removeMessages(1);

		if (firstEnter) {
			// 首次进入时延迟1秒
			try {
				// Blocks the calling thread for 1000 ms.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			firstEnter = false;
		}
		// Fills the static LiveConfig read by the next screen; isAnchor is forced to false.
		LiveConfig.liveId = liveInfo.getId();
		LiveConfig.uid = liveInfo.getUid();
		LiveConfig.isAnchor = false;
		LiveConfig.convId = liveInfo.getConvId();
		LiveConfig.liveUserId = liveInfo.getLiveUserId() + "";
		// getRoomId must be a decimal integer string, or Integer.parseInt throws.
		LiveConfig.roomId = Integer.parseInt(liveInfo.getRoomId());
		LiveConfig.roomIdText = liveInfo.getRoomId();
		LiveConfig.audiences = liveInfo.getAudiences();
		startActivity(new Intent(this, LiveAudienceActivity.class));
		finish();
		removeLoading();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_live);
		// Timeout: unless removed, message 1 runs liveRetry after 15 s.
		handler.sendEmptyMessageDelayed(1, 15000);
		activity = this;
		qavsdkControl = StarApplication.getInstance().getLiveManager();
		liveService = StarApplication.newApiAdapter.create(LiveService.class);

		// A parcelled LiveInfo takes priority; otherwise liveId and bg come from extras and the
		// info is fetched later.
		liveInfo = getIntent().getParcelableExtra("liveInfo");
		if (liveInfo == null) {
			liveId = getIntent().getIntExtra("liveId", 0);
			background = getIntent().getStringExtra("bg");
			// A missing or non-positive id ends the screen before the receiver is registered.
			if (liveId <= 0) {
				finish();
				return;
			}
		} else {
			liveId = liveInfo.getId();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralsania.lib.ACTION_START_CONTEXT_COMPLETE");
		filter.addAction("com.ralsania.lib.ACTION_ROOM_CREATE_COMPLETE");
		filter.addAction("com.ralsania.lib.ACTION_CLOSE_ROOM_COMPLETE");
		// Registered on this activity; onDestroy unregisters it.
		activity.registerReceiver(actionReceiver, filter);

		loadingFragment = new LiveLoadingFragment();
		getSupportFragmentManager().a().b(R.id.layout_loading, loadingFragment).a();

		checkNetworkAndLoad();

		findViewById(R.id.layout_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The timeout is dropped when the screen stops, so it never fires in the background.
		handler.removeMessages(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Zeroed so any retry still triggered afterwards goes straight to liveRetry.
		enterRetries = 0;
		contextRetries = 0;
		closeRoomRetries = 0;
		loadingFragment = null;
		if (actionReceiver != null) {
			try {
				// The catch absorbs the IllegalArgumentException thrown when onCreate returned
				// before registering.
				activity.unregisterReceiver(actionReceiver);
			} catch (Exception e) {
			}
		}
	}

	public void enterLive() {
		// Only cloud type 0 is handled; any other type shows live_no_match.
		if (liveInfo.getCloudType() != 0) {
			ScreenUtils.showToast(R.string.live_no_match);
			finish();
		} else if (LiveConfig.contextReady) {
			enterRoom();
			enterConversation();
		} else {
			prepareAudience();
		}
	}

	private void checkLiveState() {
		liveService.liveState(liveId, new AVResCallback<LiveState>(this) {
			@Override
			public void onSuccess(@NonNull LiveState liveState) {
				// Only LIVE_ON continues; any other state or an error ends with live_end.
				if (liveState.getState() == LiveInfo.LIVE_ON) {
					enterLive();
				} else {
					liveEnd();
				}
			}

			@Override
			public void onError(@NonNull Throwable throwable) {
				LogUtils.w("EnterLiveActivity", "liveState fail:" + throwable);
				liveEnd();
			}
		});
	}

	private void checkNetworkAndLoad() {
		if (!QCloudUtils.isNetworkAvailable(activity)) {
			ScreenUtils.showToast(R.string.no_network);
			finish();
		} else {
			if (liveInfo == null) {
				loadLiveInfo();
			} else {
				checkLiveState();
			}
		}
	}

	private void loadLiveInfo() {
		liveService.getLiveInfo(liveId, new AVResCallback<LiveInfo>(this) {
			@Override
			public void onSuccess(@NonNull LiveInfo info) {
				if (info != null) {
					liveInfo = info;
					checkLiveState();
				} else {
					liveEnd();
				}
			}

			@Override
			public void onError(@NonNull Throwable throwable) {
				liveEnd();
			}
		});
	}

	private void prepareAudience() {
		liveService.audiencePrepare(liveInfo.getId(), new AVResCallback<RoomInfo>(activity) {
			@Override
			public void onSuccess(RoomInfo roomInfo) {
				if (roomInfo != null) {
					// The signature and identifier are stored for initContext's login.
					LiveConfig.userSig = roomInfo.getSig();
					LiveConfig.userIdentifier = roomInfo.getIdStr();
					initContext();
				} else {
					liveEnd();
				}
			}

			@Override
			public void onError(@NonNull Throwable throwable) {
				LogUtils.w("EnterLiveActivity", "audiencePrepare fail:" + throwable);
				liveEnd();
			}
		});
	}

	// 加入群聊
	final void enterConversation() {
		try {
			// A successful join counts as one of go2qLive's two signals.
			AVIMClient.getInstance(com.avoscloud.leanchatlib.b.c.a().c()).getConversation(liveInfo.getConvId()).join(new AVIMConversationCallback() {
				@Override
				public void done(AVIMException e) {
					if (e == null) {
						LogUtils.d("EnterLiveActivity", "enterConversation");
						go2qLive();
					} else {
						LogUtils.w("EnterLiveActivity", "enterConversation error:" + e);
						// With five retries: up to six join attempts, 500 ms apart, before
						// liveRetry.
						if (enterRetries <= 0) {
							liveRetry();
						} else {
							enterRetries--;
							handler.sendEmptyMessageDelayed(4, 500);
						}
					}
				}
			});
		} catch (Exception e) {
			// A synchronous failure follows the same retry path as an error in the callback.
			LogUtils.e("EnterLiveActivity", "enterConversation 2 error:", e);
			if (enterRetries <= 0) {
				liveRetry();
			} else {
				enterRetries--;
				handler.sendEmptyMessageDelayed(4, 500);
			}
		}
	}

	// 初始化上下文并登录
	final void initContext() {
		LogUtils.d("EnterLiveActivity", "initContext");
		// Context start and TIM login run back to back; only a thrown exception retries here, 500
		// ms later.
		qavsdkControl.startContext(QCloudUtils.getContextConfig(this));
		try {
			TIMManager.getInstance().init(StarApplication.getInstance());

			LogUtils.d("EnterLiveActivity", "login return code:" + StarApplication.getInstance().getLiveManager().login(LiveConfig.userSig, LiveConfig.userIdentifier));
		} catch (Exception e) {
			LogUtils.e("EnterLiveActivity", "error", e);
			if (contextRetries <= 0) {
				liveRetry();
			} else {
				contextRetries--;
				handler.sendEmptyMessageDelayed(2, 500);
			}
		}
	}

	// 进入房间
	final void enterRoom() {
		if (QCloudUtils.isNetworkAvailable(activity)) {
			LogUtils.d("EnterLiveActivity", "qavsdkControl.enterRoom");
			qavsdkControl.enterRoom(Integer.parseInt(liveInfo.getRoomId()), false);
		} else {
			// No network only shows a toast; the 15 s timeout then ends the attempt if nothing
			// else does.
			ScreenUtils.showToast(R.string.no_network);
		}
	}

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving after finish are ignored.
			if (isFinishing()) {
				return;
			}
			String action = intent.getAction();
			switch (action) {
			case "com.ralsania.lib.ACTION_START_CONTEXT_COMPLETE":
				// A missing extra defaults to ERROR and counts as failure.
				int ret = intent.getIntExtra(Constants.EXTRA_ERROR_ID, Constants.ERROR);
				LogUtils.d("EnterLiveActivity", "ACTION_START_CONTEXT_COMPLETE, ret=" + ret);
				if (ret != Constants.SUCCESS) {
					if (contextRetries <= 0) {
						liveRetry();
					} else {
						contextRetries--;
						// Context failures reported by broadcast retry after 1500 ms, slower than
						// the 500 ms exception path.
						handler.sendEmptyMessageDelayed(2, 1500);
					}
				} else {
					// Room entry and conversation join run side by side; go2qLive waits for both
					// signals.
					enterRoom();
					enterConversation();
				}
				break;

			case "com.ralsania.lib.ACTION_ROOM_CREATE_COMPLETE":
				ret = intent.getIntExtra(Constants.EXTRA_ERROR_ID, Constants.ERROR);
				// A missing type defaults to CR_OTHERS, which ends the attempt.
				int errorType = intent.getIntExtra(Constants.EXTRA_ROOM_ERROR_TYPE, Constants.CR_OTHERS);
				if (ret != Constants.SUCCESS) {
					LogUtils.d("EnterLiveActivity", "room completion errorType = " + errorType);
					switch (errorType) {
					// Only a token error retries room entry, 500 ms later, spending enterRetries.
					case Constants.CR_TOKEN_ERROR:
						if (enterRetries <= 0) {
							liveRetry();
						} else {
							enterRetries--;
							handler.sendEmptyMessageDelayed(0, 500);
						}
						break;

					// These errors end the attempt at once; error types not listed leave it to the
					// timeout.
					case Constants.CR_MEMORY_LIMIT:
					case Constants.CR_FORBID:
					case Constants.CR_ROOM_EXIST:
					case Constants.CR_OTHERS:
					case Constants.CR_USER_EXIST:
						liveRetry();
						LogUtils.d("EnterLiveActivity", "room completion error id= " + ret + ".");
						break;
					}
				} else {
					go2qLive();
				}
				break;

			case "com.ralsania.lib.ACTION_CLOSE_ROOM_COMPLETE":
				ret = intent.getIntExtra(Constants.EXTRA_ERROR_ID, Constants.ERROR);
				LogUtils.d("EnterLiveActivity", "ACTION_CLOSE_ROOM_COMPLETE, ret=" + ret);
				// A failed close retries the conversation join, spending closeRoomRetries; success
				// counts as a go2qLive signal.
				if (ret != Constants.SUCCESS) {
					if (closeRoomRetries <= 0) {
						liveRetry();
					} else {
						closeRoomRetries--;
						enterConversation();
					}
				} else {
					go2qLive();
				}
				break;
			}
		}
	};

	private void removeLoading() {
		// Nulled so a second call does nothing.
		if (loadingFragment != null) {
			getSupportFragmentManager().a().a(loadingFragment).a();
			loadingFragment = null;
		}
	}
}
