/*
 * Plays one Youku video, named by the "video_id" intent extra, in full screen. It finishes at once
 * if the intent or the id is missing. Playback waits for the base class to report through
 * onInitializationSuccess that the player view is ready.
 */
package org.rj.stars.activities;

import android.content.Intent;
import android.os.Bundle;

import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.player.util.PreferenceUtil;

import org.rj.stars.R;
import org.rj.stars.utils.LogUtil;

public class PlayerActivity extends YoukuBasePlayerActivity{
    private YoukuPlayerView playerView;
    private String playerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        PreferenceUtil.savePreference(this,"video_lock",true);

        Intent intent=getIntent();
        if(intent==null){
            finish();
            return;
        }
        // Kept in a field because playback begins later, in onInitializationSuccess, not here.
        playerId=intent.getStringExtra("video_id");

        if(playerId==null){
            finish();
            return;
        }

        LogUtil.d("player","player id:"+playerId);


        playerView=(YoukuPlayerView)findViewById(R.id.video_view);

        if(playerView==null){
            LogUtil.d("player","player view is null");
        }

        playerView.initialize(this);

        setPlayerFullScreen(true);
    }

    @Override
    public void setPadHorizontalLayout(){

    }


    @Override
    public void onInitializationSuccess(YoukuPlayer player) {
        // Plugins are attached before playVideo so they are in place when the video starts.
        addPlugins();
        player.playVideo(playerId);
    }

    @Override
    public void onFullscreenListener() {
        LogUtil.d("player","full screen");
    }

    @Override
    public void onSmallscreenListener() {
        LogUtil.d("player","small screen");
    }
}
