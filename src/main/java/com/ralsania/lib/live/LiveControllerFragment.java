/*
 * Control bar fragment that forwards its close and camera-switch clicks to the hosting
 * BaseLiveActivity.
 */
package com.ralsania.lib.live;

import android.app.Activity;

import com.ralsania.lib.fragments.BaseFragment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(resName = "fragment_live_controller")
public class LiveControllerFragment extends BaseFragment {
    private BaseLiveActivity liveActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseLiveActivity, or this cast throws ClassCastException.
        liveActivity = (BaseLiveActivity) activity;
    }

    @Click(resName = "bn_close")
    void onCloseClick() {
        liveActivity.requestClose();
    }

    @Click(resName = "bn_camera_switch")
    void onSwitchCameraClick() {
        liveActivity.switchCamera();
    }
}
