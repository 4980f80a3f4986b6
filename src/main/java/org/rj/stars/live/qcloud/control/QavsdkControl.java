package org.rj.stars.live.qcloud.control;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVError;
import com.tencent.av.sdk.AVRoom;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;

import java.util.LinkedHashSet;
import java.util.Set;

import de.greenrobot.event.EventBus;

import org.rj.stars.live.LiveContext;
import org.rj.stars.live.event.EnableCameraCompleteEvent;
import org.rj.stars.live.event.SwitchCameraCompleteEvent;
import org.rj.stars.utils.LogUtil;

/**
 * 腾讯音视频SDK的封装：登录（启动context）、进入/退出直播房间、摄像头开关与切换、视频显示状态。
 * <p>
 * 结果以广播通知界面：
 * <ul>
 * <li>{@link #ACTION_START_CONTEXT_COMPLETE}、{@link #ACTION_ROOM_CREATE_COMPLETE}（附 {@link #EXTRA_AV_ERROR_RESULT}）</li>
 * <li>{@link #ACTION_CLOSE_ROOM_COMPLETE}</li>
 * <li>{@link #ACTION_ENDPOINTS_UPDATE_INFO}（附 "members"：房间里的成员）</li>
 * <li>{@link #ACTION_SURFACE_CREATED}：视频画面可以显示了</li>
 * </ul>
 * 摄像头的开关、切换完成后发出 {@link EnableCameraCompleteEvent}、{@link SwitchCameraCompleteEvent}。
 */
public class QavsdkControl {

    private static final String TAG = "QavsdkControl";

    public static final String ACTION_START_CONTEXT_COMPLETE = "org.rj.stars.ACTION_START_CONTEXT_COMPLETE";
    public static final String ACTION_ROOM_CREATE_COMPLETE = "org.rj.stars.ACTION_ROOM_CREATE_COMPLETE";
    public static final String ACTION_CLOSE_ROOM_COMPLETE = "org.rj.stars.ACTION_CLOSE_ROOM_COMPLETE";
    public static final String ACTION_ENDPOINTS_UPDATE_INFO = "org.rj.stars.ACTION_ENDPOINTS_UPDATE_INFO";
    public static final String ACTION_SURFACE_CREATED = "org.rj.stars.ACTION_SURFACE_CREATED";
    public static final String EXTRA_AV_ERROR_RESULT = "av_error_result";
    public static final String EXTRA_MEMBERS = "members";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private AVContext mAVContext;
    private String mIdentifier;
    private int mNetType;

    private int mRoomId;
    private boolean mIsAnchor;
    private final Set<String> mMembers = new LinkedHashSet<String>();

    private boolean mIsEnableCamera = false;
    private boolean mIsFrontCamera = true;
    private boolean mIsInOnOffCamera = false;
    private boolean mIsInSwitchCamera = false;

    private GLRootView mVideoView;
    private boolean mIsPaused = false;
    private int mRequestCount = 0;
    private String mSelfId;
    private boolean mLocalHasVideo = false;
    private String mRemoteId;
    private boolean mRemoteHasVideo = false;
    private int mRemoteVideoSrcType;
    private boolean mMirror = false;

    private final AVRoomMulti.Delegate mRoomDelegate = new AVRoomMulti.Delegate() {
        @Override
        protected void onEnterRoomComplete(int result) {
            LogUtil.d(TAG, "enter room " + mRoomId + " complete:" + result);
            sendBroadcast(new Intent(ACTION_ROOM_CREATE_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, result));
        }

        @Override
        protected void onExitRoomComplete(int result) {
            LogUtil.d(TAG, "exit room complete:" + result);
            mMembers.clear();
            sendBroadcast(new Intent(ACTION_CLOSE_ROOM_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, result));
        }

        @Override
        protected void onEndpointsUpdateInfo(int eventid, String[] updateList) {
            for (String identifier : updateList) {
                if (eventid == AVRoomMulti.EVENT_ID_ENDPOINT_EXIT) {
                    mMembers.remove(identifier);
                } else {
                    mMembers.add(identifier);
                }
            }
            sendBroadcast(new Intent(ACTION_ENDPOINTS_UPDATE_INFO)
                    .putExtra(EXTRA_MEMBERS, mMembers.toArray(new String[mMembers.size()])));
        }
    };

    public QavsdkControl(Context context) {
        this.mContext = context;
    }

    /**
     * 以直播账号登录（成功后 LiveContext.isLogin），完成后发出 {@link #ACTION_START_CONTEXT_COMPLETE}。
     *
     * @return 0 表示已开始登录
     */
    public int startContext(String identifier, String usersig) {
        if (mAVContext != null) {
            if (identifier != null && identifier.equals(mIdentifier)) {
                LiveContext.isLogin = true;
                sendBroadcast(new Intent(ACTION_START_CONTEXT_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, AVError.AV_OK));
                return AVError.AV_OK;
            }
            stopContext();
        }
        AVContext.Config config = new AVContext.Config();
        config.identifier = identifier;
        final AVContext avContext = AVContext.createContext(config);
        mAVContext = avContext;
        mIdentifier = identifier;
        int ret = avContext.startContext(mContext, new AVContext.StartContextCompleteCallback() {
            @Override
            protected void OnComplete(int result) {
                LogUtil.d(TAG, "start context complete:" + result);
                LiveContext.isLogin = result == AVError.AV_OK;
                if (result != AVError.AV_OK && mAVContext == avContext) {
                    mAVContext = null;
                    mIdentifier = null;
                }
                sendBroadcast(new Intent(ACTION_START_CONTEXT_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, result));
            }
        });
        if (ret != AVError.AV_OK) {
            mAVContext = null;
            mIdentifier = null;
        }
        return ret;
    }

    /**
     * 退出登录
     */
    public void stopContext() {
        final AVContext avContext = mAVContext;
        if (avContext == null) {
            return;
        }
        mAVContext = null;
        mIdentifier = null;
        LiveContext.isLogin = false;
        resetState();
        avContext.stopContext(new AVContext.StopContextCompleteCallback() {
            @Override
            protected void OnComplete() {
                avContext.destroy();
            }
        });
    }

    public AVContext getAVContext() {
        return mAVContext;
    }

    /**
     * 进入直播房间，完成后发出 {@link #ACTION_ROOM_CREATE_COMPLETE}。
     *
     * @param relationId 房间号
     * @param isAnchor   是否以主播身份进入
     */
    public void enterRoom(int relationId, boolean isAnchor) {
        mRoomId = relationId;
        mIsAnchor = isAnchor;
        mMembers.clear();
        int ret = mAVContext == null ? AVError.AV_ERR_FAILED
                : mAVContext.enterRoom(AVRoom.AV_ROOM_MULTI, mRoomDelegate, new AVRoomMulti.EnterRoomParam(relationId));
        if (ret != AVError.AV_OK) {
            LogUtil.e(TAG, "enter room " + relationId + " failed:" + ret);
            sendBroadcast(new Intent(ACTION_ROOM_CREATE_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, ret));
        }
    }

    /**
     * 退出房间（关掉摄像头），完成后发出 {@link #ACTION_CLOSE_ROOM_COMPLETE}。
     */
    public void exitRoom() {
        if (mAVContext == null) {
            return;
        }
        if (mIsEnableCamera) {
            mAVContext.getVideoCtrl().enableCamera(false, new AVVideoCtrl.EnableCameraCompleteCallback() {
                @Override
                protected void onComplete(boolean enable, int result) {
                }
            });
        }
        resetState();
        mAVContext.exitRoom();
    }

    private void resetState() {
        mIsEnableCamera = false;
        mIsInOnOffCamera = false;
        mIsInSwitchCamera = false;
        mLocalHasVideo = false;
        mRemoteHasVideo = false;
    }

    public void setNetType(int netType) {
        mNetType = netType;
    }

    /**
     * 绑定显示视频的view；画面就绪后发出 {@link #ACTION_SURFACE_CREATED}，房间里已有成员时再发出 {@link #ACTION_ENDPOINTS_UPDATE_INFO}。
     */
    public void onCreate(Context context, GLRootView videoView) {
        mVideoView = videoView;
        mIsPaused = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(ACTION_SURFACE_CREATED));
                if (!mMembers.isEmpty()) {
                    sendBroadcast(new Intent(ACTION_ENDPOINTS_UPDATE_INFO)
                            .putExtra(EXTRA_MEMBERS, mMembers.toArray(new String[mMembers.size()])));
                }
            }
        });
    }

    public void onResume() {
        mIsPaused = false;
    }

    public void onPause() {
        mIsPaused = true;
    }

    public void onDestroy() {
        mVideoView = null;
        mLocalHasVideo = false;
        mRemoteHasVideo = false;
        mRequestCount = 0;
    }

    /**
     * 打开或关闭摄像头（与当前状态相反），完成后发出 {@link EnableCameraCompleteEvent}。
     *
     * @return 0 表示已开始
     */
    public int toggleEnableCamera() {
        if (mAVContext == null) {
            return AVError.AV_ERR_FAILED;
        }
        mIsInOnOffCamera = true;
        int ret = mAVContext.getVideoCtrl().enableCamera(!mIsEnableCamera, new AVVideoCtrl.EnableCameraCompleteCallback() {
            @Override
            protected void onComplete(boolean enable, int result) {
                mIsInOnOffCamera = false;
                if (result == AVError.AV_OK) {
                    mIsEnableCamera = enable;
                }
                EventBus.getDefault().post(new EnableCameraCompleteEvent(result, enable));
            }
        });
        if (ret != AVError.AV_OK) {
            mIsInOnOffCamera = false;
        }
        return ret;
    }

    /**
     * 前后摄像头切换，完成后发出 {@link SwitchCameraCompleteEvent}。
     *
     * @return 0 表示已开始
     */
    public int toggleSwitchCamera() {
        if (mAVContext == null) {
            return AVError.AV_ERR_FAILED;
        }
        mIsInSwitchCamera = true;
        int cameraId = mIsFrontCamera ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA;
        int ret = mAVContext.getVideoCtrl().switchCamera(cameraId, new AVVideoCtrl.SwitchCameraCompleteCallback() {
            @Override
            protected void onComplete(int cameraId, int result) {
                mIsInSwitchCamera = false;
                boolean front = cameraId == AVVideoCtrl.FRONT_CAMERA;
                if (result == AVError.AV_OK) {
                    mIsFrontCamera = front;
                }
                EventBus.getDefault().post(new SwitchCameraCompleteEvent(result, front));
            }
        });
        if (ret != AVError.AV_OK) {
            mIsInSwitchCamera = false;
        }
        return ret;
    }

    public boolean getIsEnableCamera() {
        return mIsEnableCamera;
    }

    public boolean getIsFrontCamera() {
        return mIsFrontCamera;
    }

    public boolean getIsInOnOffCamera() {
        return mIsInOnOffCamera;
    }

    public void setIsInOnOffCamera(boolean isInOnOffCamera) {
        mIsInOnOffCamera = isInOnOffCamera;
    }

    public boolean getIsInSwitchCamera() {
        return mIsInSwitchCamera;
    }

    public void setIsInSwitchCamera(boolean isInSwitchCamera) {
        mIsInSwitchCamera = isInSwitchCamera;
    }

    /** 要显示的远端画面数 */
    public void setRequestCount(int count) {
        mRequestCount = count;
    }

    public void setSelfId(String identifier) {
        mSelfId = identifier;
    }

    /** 本地（自己摄像头的）画面是否显示 */
    public void setLocalHasVideo(boolean hasVideo, String identifier) {
        mLocalHasVideo = hasVideo;
        mSelfId = identifier;
    }

    /** 某个成员的画面是否显示 */
    public void setRemoteHasVideo(boolean hasVideo, String identifier, int videoSrcType) {
        mRemoteHasVideo = hasVideo;
        mRemoteId = identifier;
        mRemoteVideoSrcType = videoSrcType;
    }

    /** 本地画面是否镜像显示 */
    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    private void sendBroadcast(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
