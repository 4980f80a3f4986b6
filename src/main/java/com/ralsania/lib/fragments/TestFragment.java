/*
 * Shows a fixed message as the whole content. Each time the fragment becomes visible, it puts the
 * same text into a custom action-bar title view.
 */
package com.ralsania.lib.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsania.lib.R;

public class TestFragment extends BaseFragment {
    private String message = "测试";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built in code from the activity field, not from a layout, so container and saved state
        // go unused.
        TextView text = new TextView(activity);
        text.setText(message);
        return text;
    }

    @Override
    protected void onVisibleToUser() {
        super.onVisibleToUser();
        // The title update is skipped when the activity field is still null.
        if (activity != null) {
            activity.getActionBar().setCustomView(R.layout.actionbar_customview_title);
            TextView titleView = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.tv_title);
            titleView.setText(message);
        }
    }
}
