/*
 * Base for the live-streaming screens. It ties the shared LiveController to the activity
 * lifecycle. afterOnCreate fetches the controller from the application and registers a
 * connectivity receiver. Resume and pause are forwarded to the controller, onStop turns the camera
 * and microphone off, and onDestroy destroys the controller and unregisters the receiver. The
 * paused, inactive and backCamera flags are shared with the anchor and audience subclasses, which
 * read and write them.
 */
package com.ralsania.lib.live.qcloud.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;

import com.ralsania.lib.StarApplication;
import com.ralsania.lib.live.BaseLiveActivity;
import com.ralsania.lib.live.qcloud.control.LiveController;
import com.ralsania.lib.utils.LogUtils;

public abstract class BaseQLiveActivity extends BaseLiveActivity {
    /**
     * Set true in onPause and false in onResume; LiveAnchorActivity skips its camera setup while
     * this is true.
     */
    protected boolean paused = false;
    protected boolean inactive = false;
    /**
     * LiveAnchorActivity updates this after a successful camera switch; while it is false, each
     * camera-complete event there calls switchCamera.
     */
    protected boolean backCamera = true;
    protected LiveController qavsdkControl;

    @Override
    protected final int getLiveTitle(){return 0;}

    private BroadcastReceiver connectionReceiver = new ConnectionReceiver(this);

    @Override
    protected void afterOnCreate(){
        LogUtils.debug(BaseQLiveActivity.class.getSimpleName(), "afterOnCreate");
        //注册网络反馈广播
        qavsdkControl = StarApplication.getInstance().getLiveManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        qavsdkControl.resume();
        LogUtils.info("BaseQLiveActivity", "onResume switchCamera!! ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Errors from the controller's pause are logged instead of propagated, so a failing pause
        // cannot break the lifecycle callback.
        try {
            paused = true;
            qavsdkControl.pause();
            LogUtils.info("BaseQLiveActivity", "onPause switchCamera!! ");
        } catch (Exception ex) {
            LogUtils.logError("BaseQLiveActivity", "onPause error.", ex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            // toggleEnableCamera flips the state, so it is called only when the camera is on;
            // calling it unconditionally would switch an already-off camera back on.
            if (qavsdkControl.isCameraEnabled()) {
                qavsdkControl.toggleEnableCamera();
            }
            if (qavsdkControl.getAVContext() != null) {
                qavsdkControl.getAVContext().getAudioCtrl().enableMic(false);
            }
        }catch (Exception ex){
            LogUtils.logError("BaseQLiveActivity", "onStop error:", ex);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug(BaseQLiveActivity.class.getSimpleName(), "WL_DEBUG onDestroy");
        super.onDestroy();
        qavsdkControl.destroy();
        if(connectionReceiver!=null){
            unregisterReceiver(connectionReceiver);
        }
    }


    /**
     * On a device with more than one camera, isEnable is passed through to setFrontCamera. On a
     * single-camera device false is always passed, whatever the argument, e.g.
     * closeLiveService(true) still calls setFrontCamera(false).
     */
    protected void closeLiveService(boolean isEnable){
        if(Camera.getNumberOfCameras()>1){
            qavsdkControl.setFrontCamera(isEnable);
        }else{
            qavsdkControl.setFrontCamera(false);
        }
    }
}
