// Stand-in for the Youku player SDK (video renderer): takes the video to play and logs it; no video is decoded or drawn.
package com.youku.player.base;

import android.util.Log;

public class YoukuPlayer {

    private static final String TAG = "YoukuPlayer";

    private final YoukuPlayerView view;

    YoukuPlayer(YoukuPlayerView view) {
        this.view = view;
    }

    public void playVideo(String vid) {
        Log.i(TAG, "playVideo " + vid);
        view.showPlaying(vid);
    }
}
