/*
 * Base for the app's fragments. On attach it stores the host activity, the current user id from
 * SessionManager and the default SharedPreferences; subclasses use these for string caching and
 * for hiding the keyboard. When the fragment becomes visible to the user it calls showActionMenu,
 * an empty hook that subclasses override.
 */
package org.rj.stars.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * fragment 基类
 */
public class BaseFragment extends Fragment {
    protected Activity mActivity;

    protected SharedPreferences preferences;
    protected int myUid;

    public BaseFragment(){
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        mActivity = activity;
        // The id is read once per attach, so a later change of session is not seen until the
        // fragment attaches again.
        myUid = SessionManager.getmInstance(mActivity).getID();
        preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
    }

    /**
     * 判断该Fragment是否用户可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showActionMenu();
        }
    }

    /**
     * 返回键拦截
     * @return true 拦截 false不拦截
     */
    public boolean onBackPressed(){
        return false;
    }

    protected void showActionMenu(){

    }

    protected void saveCache(String key, String value) {
        // preferences is only set in onAttach, so this must not be called before attach; commit
        // writes synchronously and its result is ignored.
        preferences.edit().putString(key, value).commit();
    }

    protected String loadCache(String key) {
        // Returns null when the key was never saved.
        return preferences.getString(key, null);
    }

    protected void hideSoftInputView() {

        if (mActivity != null) {
            InputMethodManager manager = ((InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE));
            // Does nothing when the window's soft input state is hidden or when no view has focus,
            // since the window token comes from the focused view.
            if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {

                if (mActivity.getCurrentFocus() != null) {
                    manager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    public void setCurrentModuleId(String id){
        // This is a static field, so it is shared by all fragments and the last caller's id wins.
        AnalyticsAgent.currentModuleId = id;
    }

    protected boolean filterException(Exception e){
        // Returns true only when no exception was given.
        return e == null;
    }
}
