/*
 * Base class for fragments: on attach it caches the host activity, the session's user role and the
 * default SharedPreferences. It also offers hooks for back presses and for becoming visible,
 * string preference helpers, and a helper that hides the soft keyboard. activity and prefs stay
 * null until onAttach, so the helpers that use them depend on it having run.
 */
package com.ralsania.lib.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.utils.analytics.EventTracker;

public class BaseFragment extends Fragment {

    public Activity activity;

    protected SharedPreferences prefs;

    protected int userRole;

    public BaseFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Cached so subclasses can use the activity directly; it is null before the first
        // onAttach.
        this.activity = activity;
        UserSession session = UserSession.getInstance(this.activity);
        userRole = session.getUserRole();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
    }

    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        super.setUserVisibleHint(visibleToUser);
        // The hook fires only when the fragment becomes visible, never when it is hidden.
        if (visibleToUser) {
            onVisibleToUser();
        }
    }

    public boolean onBackPressed() {
        // false means the press was not handled; subclasses return true after consuming it.
        return false;
    }

    /**
     * 切换fragment时的hook
     */
    protected void onVisibleToUser() {

    }

    protected void  putPref(String key, String value) {
        // commit writes synchronously on the calling thread.
        prefs.edit().putString(key, value).commit();
    }

    protected String getPref(String key) {
        // Returns null when the key has never been stored.
        return prefs.getString(key, null);
    }

    protected void hideKeyboard() {
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is left alone when the window's soft input mode is already set to
            // hidden.
            if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                // A focused view is needed to get the window token, so nothing happens when no
                // view has focus.
                if (activity.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    public void setSourceTag(String tag) {
        EventTracker.sourceTag = tag;
    }
    public boolean isNoError(Exception e){
        return e == null;
    }

    public boolean isActive(){
        // Requires both the framework's activity and the cached one, and the fragment to be added
        // and not detached.
        return getActivity() != null && activity != null && isAdded() && !isDetached();
    }
}
