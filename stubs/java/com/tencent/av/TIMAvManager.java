// Stand-in for the Tencent TIM AV manager (live video server): starts/stops the stream channel of a room; no video.
package com.tencent.av;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMAvManager {

    private static final TIMAvManager INSTANCE = new TIMAvManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Long, StreamRes> channels = new HashMap<Long, StreamRes>();
    private long lastChannelId;

    public static TIMAvManager getInstance() {
        return INSTANCE;
    }

    public enum StreamEncode {
        HLS, FLV
    }

    public class RoomInfo {
        private int roomId;
        private int relationId;

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }
    }

    public class StreamParam {
        private String channelName;
        private StreamEncode encode;

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public void setEncode(StreamEncode encode) {
            this.encode = encode;
        }
    }

    public class LiveUrl {
        private final String url;

        LiveUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return url;
        }
    }

    public class StreamRes {
        private final long chnlId;
        private final List<LiveUrl> urls = new ArrayList<LiveUrl>();

        StreamRes(long chnlId) {
            this.chnlId = chnlId;
        }

        public long getChnlId() {
            return chnlId;
        }

        public List<LiveUrl> getUrls() {
            return urls;
        }
    }

    /** Opens a stream channel for the room; its address names the channel, nothing is ever streamed. */
    public void requestMultiVideoStreamerStart(RoomInfo roomInfo, StreamParam streamParam,
                                               final TIMValueCallBack<StreamRes> callBack) {
        final StreamRes res;
        synchronized (channels) {
            res = new StreamRes(++lastChannelId);
            String suffix = streamParam.encode == StreamEncode.FLV ? ".flv" : ".m3u8";
            res.urls.add(new LiveUrl("http://localhost/live/" + roomInfo.relationId + "_" + res.chnlId + suffix));
            channels.put(res.chnlId, res);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(res);
            }
        });
    }

    public void requestMultiVideoStreamerStop(RoomInfo roomInfo, List<Long> channelIds, final TIMCallBack callBack) {
        synchronized (channels) {
            for (Long id : channelIds) {
                channels.remove(id);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }
}
