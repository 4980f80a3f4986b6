// Stand-in for the Youku player SDK (video renderer): the screen the app's players extend; switches full/small screen and tells the subclass.
package com.youku.player.base;

import android.support.v4.app.FragmentActivity;

public abstract class YoukuBasePlayerActivity extends FragmentActivity {

    public abstract void setPadHorizontalLayout();

    public abstract void onInitializationSuccess(YoukuPlayer player);

    public abstract void onFullscreenListener();

    public abstract void onSmallscreenListener();

    /** Called before the player changes between full and small screen. */
    protected void getFocusBeforeChanged() {
    }

    /** Adds the player's control plugins; this stand-in has none. */
    public void addPlugins() {
    }

    public void setPlayerFullScreen(boolean animated) {
        getFocusBeforeChanged();
        onFullscreenListener();
    }

    public void setPlayerSmall(boolean animated) {
        getFocusBeforeChanged();
        onSmallscreenListener();
    }
}
