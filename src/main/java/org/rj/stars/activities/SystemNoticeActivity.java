/*
 * Shows the latest system notice saved in a per-user SharedPreferences file, or a placeholder when
 * none is stored, and resets that file's "new_system_notice" counter to 0 each time the screen
 * opens. The action bar is replaced on each resume with a custom view that has a title and a back
 * control.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;

@EActivity(R.layout.activity_system_notice)
public class SystemNoticeActivity extends BaseActivity {

    @ViewById(R.id.tv_conv_content)
    TextView tvContent;
    @ViewById(R.id.tv_conv_time)
    TextView tvTime;
    @ViewById(R.id.layout_content)
    View layout;
    @ViewById(R.id.tv_no_content)
    View tvNoContent;

    @AfterViews
    public void init(){
        setCurrentModuleId("16");

        // The preferences file name ends with the logged-in user's id. When a key is missing, the
        // content defaults to "" and the time to 0.
        int myId = SessionManager.getmInstance(this).getID();
        SharedPreferences sp = getSharedPreferences("org.rj.stars.msg_" + myId, Activity.MODE_PRIVATE);
        String content = sp.getString("new_system_notice_content", "");
        int time = sp.getInt("time",0);
        // An empty content string shows the placeholder view in place of the content layout.
        if ("".equals(content)) {
            layout.setVisibility(View.GONE);
            tvNoContent.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            tvNoContent.setVisibility(View.GONE);
            tvContent.setText(content);
            tvTime.setText(Utils.getConvTime(this, time));
        }
        // The counter is reset even when no notice is stored.
        getSharedPreferences("org.rj.stars.msg_" + myId, Activity.MODE_PRIVATE).edit().
                putInt("new_system_notice",0).apply();
    }

    @Override
    protected void onResume() {
        initActionBar();
        super.onResume();

    }

    public void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_message);
        View v = actionBar.getCustomView();
        TextView conv_title = (TextView) v.findViewById(R.id.sendId);
        conv_title.setText(R.string.my_notice);
        View generalBack = v.findViewById(R.id.menu_people);
        // The menu_people view is hidden here, so layout_back is the only control that closes the
        // screen.
        generalBack.setVisibility(View.INVISIBLE);
        View layoutBack = v.findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
