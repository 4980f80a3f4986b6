// Stand-in for the Tencent AV SDK (live video device): a signed-in context that enters and leaves rooms; no video.
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AVContext {

    public static class Config {
        public int sdk_app_id;
        public String account_type;
        public String app_id_at3rd;
        public String identifier;
    }

    public static abstract class StartContextCompleteCallback {
        protected abstract void OnComplete(int result);
    }

    public static abstract class StopContextCompleteCallback {
        protected abstract void OnComplete();
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Config config;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl(this);
    private boolean started;
    private AVRoomMulti room;
    private AVRoomMulti.Delegate delegate;

    private AVContext(Config config) {
        this.config = config;
    }

    public static AVContext createContext(Config config) {
        return new AVContext(config);
    }

    static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    String getIdentifier() {
        return config.identifier;
    }

    public int startContext(Context context, final StartContextCompleteCallback callback) {
        started = true;
        post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete(AVError.AV_OK);
            }
        });
        return AVError.AV_OK;
    }

    public int stopContext(final StopContextCompleteCallback callback) {
        exitRoom();
        started = false;
        post(new Runnable() {
            @Override
            public void run() {
                callback.OnComplete();
            }
        });
        return AVError.AV_OK;
    }

    public void destroy() {
        exitRoom();
        started = false;
    }

    /** Enters the room of the given relation id, making it when nobody is in it yet. */
    public int enterRoom(int roomType, final AVRoomMulti.Delegate delegate, AVRoomMulti.EnterRoomParam param) {
        if (!started || room != null) {
            return AVError.AV_ERR_FAILED;
        }
        this.room = new AVRoomMulti(param.relationId);
        this.delegate = delegate;
        AVRoomMulti.join(param.relationId, this);
        final List<String> present = new ArrayList<String>();
        for (AVContext member : AVRoomMulti.members(param.relationId)) {
            present.add(member.getIdentifier());
        }
        notifyOthers(AVRoomMulti.EVENT_ID_ENDPOINT_ENTER);
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onEnterRoomComplete(AVError.AV_OK);
                delegate.onEndpointsUpdateInfo(AVRoomMulti.EVENT_ID_ENDPOINT_ENTER, present.toArray(new String[present.size()]));
            }
        });
        return AVError.AV_OK;
    }

    public int exitRoom() {
        if (room == null) {
            return AVError.AV_ERR_FAILED;
        }
        notifyOthers(AVRoomMulti.EVENT_ID_ENDPOINT_EXIT);
        AVRoomMulti.leave(room.relationId, this);
        final AVRoomMulti.Delegate left = delegate;
        room = null;
        delegate = null;
        post(new Runnable() {
            @Override
            public void run() {
                left.onExitRoomComplete(AVError.AV_OK);
            }
        });
        return AVError.AV_OK;
    }

    public AVRoom getRoom() {
        return room;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }

    /** Tells the other members of this context's room that this member changed. */
    void notifyOthers(final int eventId) {
        if (room == null) {
            return;
        }
        final String[] changed = new String[]{config.identifier};
        for (final AVContext member : AVRoomMulti.members(room.relationId)) {
            if (member != this && member.delegate != null) {
                final AVRoomMulti.Delegate other = member.delegate;
                post(new Runnable() {
                    @Override
                    public void run() {
                        other.onEndpointsUpdateInfo(eventId, changed);
                    }
                });
            }
        }
    }
}
