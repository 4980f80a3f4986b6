/*
 * Subclass of LiveControllerFragment that supplies its view and click wiring. onCreateView
 * inflates fragment_live_controller when the parent returns no view and keeps it for findViewById.
 * onViewCreated then notifies this instance's listener, which binds bn_camera_switch and bn_close
 * to the parent's click methods. onCreate must run first so that the listener is registered on
 * viewChangedNotifier_.
 */
package com.ralsania.lib.live;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralsania.lib.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LiveControllerFragment_ extends LiveControllerFragment implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration below lands on it, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            // Returns null before onCreateView and after onDestroyView.
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_live_controller, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared so findViewById stops reaching a destroyed view.
        rootView = null;
        super.onDestroyView();
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which sets the click listeners.
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_bn_camera_switch = hasViews.findViewById(R.id.bn_camera_switch);
        // A layout without this button skips its listener.
        if (view_bn_camera_switch!= null) {
            view_bn_camera_switch.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    onSwitchCameraClick();
                }

            });
        }
        View view_bn_close = hasViews.findViewById(R.id.bn_close);
        if (view_bn_close!= null) {
            view_bn_close.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    onCloseClick();
                }

            });
        }
    }

}
