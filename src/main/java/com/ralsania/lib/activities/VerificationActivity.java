/*
 * Lets the user enter an invite code and submit it for activation through ActivityService. After
 * layout, initViews creates the service and sets up the action bar. When the launching intent's
 * "isActivated" extra is 1, it replaces the form with the success text. Submitting trims the input
 * and rejects codes shorter than six characters with a dialog. Otherwise it hides the button and
 * sends the code, with ActivationCallback receiving this activity.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.services.ActivityService;
import com.ralsania.lib.ui.MessageDialog;
import com.ralsania.lib.utils.analytics.EventTracker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 激活邀請碼
 * 
 */
@EActivity(resName = "activity_verification")
public class VerificationActivity extends BaseActivity {

    /**
     * Created in initViews, so it is null until the views are bound.
     */
    private ActivityService activityService;
    
    @ViewById(resName = "rl_verification") RelativeLayout rootLayout; 
    @ViewById(resName = "btn_allcoin_verification") Button submitButton;
    @ViewById(resName = "edt_tv_input") AutoCompleteTextView inviteCodeInput;
    @ViewById(resName = "tv_success") TextView successText;
    
    @AfterViews
    void initViews() {
        activityService = StarApplication.newApiAdapter.create(ActivityService.class);
        setPageTag("39");
        initActionBar();
        
        // When the extra is absent, the value is 0 and the input form is shown.
        int isActivated = getIntent().getIntExtra("isActivated", 0);
        
        if (isActivated == 1) {
        	showActivatedState();
        } else {
            submitButton.setBackgroundResource(R.drawable.all_btn_bg);
        }
    }
    
    @Click(resName = "btn_allcoin_verification")
    void submitInviteCode() {
        EventTracker.trackEvent("39.1");
        
        String code = inviteCodeInput.getText().toString().trim();
        
        // For example, "  ab12c " trims to five characters and is rejected with a dialog.
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            showMessageDialog("请输入正确的邀请码");
            return;
        }
        
        // The button is hidden so it cannot be pressed again while the request is pending.
        // INVISIBLE keeps its space in the layout.
        submitButton.setVisibility(View.INVISIBLE);
        activityService.activateInviteCode(code, new ActivationCallback(this, this));
    }
    
    final void showActivatedState() {
        // Removes the button and the input from the layout entirely, shows the success text and
        // changes the root background.
        submitButton.setVisibility(View.GONE);
        inviteCodeInput.setVisibility(View.GONE);
        successText.setVisibility(View.VISIBLE);
        rootLayout.setBackgroundResource(R.drawable.verificationl_btn_bg);
    }
    
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_detail);
        View actionBarView = actionBar.getCustomView();
        
        final TextView title = (TextView) actionBarView.findViewById(R.id.tv_announce_detail_title);
        title.setText("激活邀请码");
        
        View backButton = actionBarView.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new ActionBarBackListener());
    }
    
    private class ActionBarBackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            VerificationActivity.this.onBackPressed();
        }
    }
    
    final void showMessageDialog(String msg) {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(msg);
        dialog.setOnButtonClickListener(new MessageDialogListener());
        dialog.show();
    }
    
    class MessageDialogListener implements MessageDialog.BtnOnClickListener{
    	@Override
    	public void onButtonClick() {}
    }
}
