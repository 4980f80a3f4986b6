/*
 * Plays one video full screen, loops it and closes on a tap. The path arrives as the "videoPath"
 * intent extra. findViews and initGetData fill the fields that init then uses, so both must run
 * before init. widgetListener makes a tap anywhere on the layout end the activity.
 */
package org.rj.stars.activities.microvideo;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.rj.stars.R;

/**
 *
 * 文件名:	VideoPlayActivity.java 
 * 
 * 文件功能: 全屏播放小视频
 */
public class VideoPlayActivity extends VideoBaseActivity {

    private RelativeLayout relative;
    private VideoView videoview;
    
    private String videoPath;
    
    @Override
    protected int getContentViewId() {
        return R.layout.micro_video_play_fullscreen;
    }


    @Override
    protected void findViews() {
        videoview = (VideoView) findViewById(R.id.vv_video);
        relative = (RelativeLayout) findViewById(R.id.rl_video_layout);
    }

    @Override
    protected void initGetData() {
        // Without extras videoPath stays null, and init passes that null on to the player.
        if(getIntent().getExtras() != null) {
            videoPath = getIntent().getExtras().getString("videoPath");
        }
    }

    @Override
    protected void init() {
        videoview.setVideoPath(videoPath);
        videoview.requestFocus();
        videoview.start();
        
        // Loop playback
        videoview.setOnCompletionListener ( new MediaPlayer.OnCompletionListener(){
            // Restarting from the completion callback replays the clip each time it reaches the
            // end.
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoview.start();
            }
        });
        
    }

    @Override
    protected void widgetListener() {
        relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
