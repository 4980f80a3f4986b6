// Stand-in for the Youku player SDK (video renderer): the player's view; it shows which video plays, no picture.
package com.youku.player.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YoukuPlayerView extends FrameLayout {

    private TextView status;

    public YoukuPlayerView(Context context) {
        super(context);
    }

    public YoukuPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the player and hands it to the screen's onInitializationSuccess. */
    public void initialize(YoukuBasePlayerActivity activity) {
        activity.onInitializationSuccess(new YoukuPlayer(this));
    }

    void showPlaying(String vid) {
        if (status == null) {
            status = new TextView(getContext());
            status.setGravity(Gravity.CENTER);
            addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        status.setText(vid);
    }
}
