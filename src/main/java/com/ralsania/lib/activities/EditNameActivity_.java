/*
 * Wires EditNameActivity to its layout. onCreate installs a per-instance view-change notifier,
 * registers this activity on it and then loads activity_edit_name. Each setContentView overload
 * fires that notifier, so onViewChanged runs once the views exist. onViewChanged looks up the name
 * field and the delete area, sends their clicks to nameClick and deleteClick, and then calls init,
 * so init runs after the lookups.
 */
package com.ralsania.lib.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralsania.lib.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditNameActivity_ extends EditNameActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers on whichever notifier is current, so this notifier must be installed
        // first; the previous one is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Loading the layout after the listener is registered is what triggers onViewChanged; a
        // layout lacking either id leaves that view unwired rather than failing.
        setContentView(R.layout.activity_edit_name);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Runs again on every setContentView call, so the fields are looked up again and init is
     * called once for each layout set.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        nameEdit = ((EditText) hasViews.findViewById(R.id.et_userName));
        View view_llyEditNameDelete = hasViews.findViewById(R.id.llyEditNameDelete);
        if (view_llyEditNameDelete != null) {
            view_llyEditNameDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditNameActivity_.this.deleteClick();
                }
            });
        }
        // A missing et_userName leaves nameEdit null and skips its listener, but init below still
        // runs.
        if (nameEdit != null) {
            nameEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditNameActivity_.this.nameClick();
                }
            });
        }
        init();
    }

}
