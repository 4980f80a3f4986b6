/*
 * Control bar for a live screen: its two buttons send switch-camera and close-live taps to the
 * hosting BaseLiveActivity, and AndroidAnnotations wires the layout and the click handlers.
 */
package org.rj.stars.live;

import android.app.Activity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.rj.stars.R;
import org.rj.stars.fragments.BaseFragment;

@EFragment(R.layout.fragment_live_controller)
public class LiveControllerFragment extends BaseFragment {

    private BaseLiveActivity baseLiveActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseLiveActivity, or this cast throws when the fragment attaches.
        baseLiveActivity = (BaseLiveActivity) activity;
    }

    @Click(R.id.switch_camera)
    void onSwitchCamera() {
        baseLiveActivity.doSwitchCamera();
    }

    @Click(R.id.close_live)
    void onCloseLive() {
        baseLiveActivity.closeLiveButtonClick();
    }

}
