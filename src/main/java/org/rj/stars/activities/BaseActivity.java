/*
 * Base screen for the app's activities. In onCreate it keeps a shared reference to the application
 * object, opens a preference cache for the logged-in user, and shrinks the action bar's home icon
 * spacing. Resume and pause toggle the application's foreground flag and notify analytics and
 * Bugtags. Bugtags also receives every touch event. It also provides the home button behaviour
 * that finishes the screen, plus helpers for the cache, login, the analytics module id and closing
 * dialogs.
 */
package org.rj.stars.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bugtags.library.Bugtags;

import org.rj.stars.StarApplication;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.analytics.AnalyticsAgent;

public class BaseActivity extends FragmentActivity {
    /**
     * Static, so it is assigned on the first onCreate and then shared by every subclass instance.
     */
    protected static StarApplication app;
    protected int myUid;
    private SharedPreferences preferences;
    /**
     * Computed once as 8dp in pixels; it stays 0 until the first onCreate.
     */
    private static int MARGIN_END;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myUid = SessionManager.getmInstance(this).getID();
        // The file name includes the user id, so each user gets a separate cache. saveCache and
        // loadCache need onCreate to have run first.
        preferences = getSharedPreferences("default_cache_" + myUid, Context.MODE_PRIVATE);
        if (app == null) {
            app = (StarApplication) getApplication();
        }

        if (MARGIN_END <= 0) {
            MARGIN_END = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
        }

        if (getActionBar() != null) {
            getActionBar().setHomeButtonEnabled(true);
        }

        // Shrink the spacing around the action bar's up/home icons
        View paramView = getWindow().getDecorView();
        // Framework view ids are looked up by name at runtime. A missing name yields no view,
        // which the null checks below skip.
        int actionbarContainerId = getResources().getIdentifier("action_bar_container", "id", "android");
        View actionbarContainer = paramView.findViewById(actionbarContainerId);

        if (null != actionbarContainer) {
            int actionbarHomeId = getResources().getIdentifier("up", "id", "android");
            ImageView mActionbarHome = (ImageView) paramView.findViewById(actionbarHomeId);
            if (null != mActionbarHome) mActionbarHome.setMinimumWidth(0);

            actionbarHomeId = getResources().getIdentifier("home", "id", "android");
            mActionbarHome = (ImageView) paramView.findViewById(actionbarHomeId);

            if (null != mActionbarHome) {
                FrameLayout.LayoutParams lp = null;
                try {
                    lp = (FrameLayout.LayoutParams) mActionbarHome.getLayoutParams();
                    // setMarginEnd needs API 17 or later. Below that, the existing params are set
                    // back unchanged. The catch also covers params that are not FrameLayout
                    // params.
                    if (Build.VERSION.SDK_INT >= 17) {
                        lp.setMarginEnd(MARGIN_END);
                    }
                    mActionbarHome.setLayoutParams(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void saveCache(String key, String value) {
        LogUtil.d("base", "base activity save cache");
        // commit writes synchronously on the calling thread.
        preferences.edit().putString(key, value).commit();
    }

    protected String loadCache(String key) {
        LogUtil.d("base", "base activity load cache");
        // Returns null when the key was never saved.
        return preferences.getString(key, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause flip the application's foreground flag in pairs.
        app.setForegound(true);
        AnalyticsAgent.onResume();
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.setForegound(false);
        AnalyticsAgent.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void goLogin() {
        app.goLogin();
    }

    public void setCurrentModuleId(String id) {
        AnalyticsAgent.currentModuleId = id;
    }

    public boolean dialogCloseable(Dialog dialog) {
        // True only for a non-null dialog that is showing while this activity is not finishing.
        // closeDialog dismisses only in that case.
        return (dialog != null && dialog.isShowing() && !isFinishing());
    }

    public void closeDialog(Dialog dialog) {
        if (dialogCloseable(dialog)) {
            dialog.dismiss();
        }
    }

}
