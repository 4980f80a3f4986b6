/*
 * Lets the user enter an invite code and activate it with the server, switching to a success view
 * once activated. When launched with isActivated set to 1, the success view shows at once and no
 * input is offered. Clicking the button checks the code locally, hides the button while the
 * request is pending, and shows it again whenever activation does not succeed.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.services.ActivityService;
import org.rj.stars.services.result.ResultCode;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.ui.SureDialog;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * 邀请码激活
 */
@EActivity(R.layout.activity_verification)
public class VerificationActivity extends BaseActivity {

    @ViewById(R.id.tv_success)
    TextView tvSuccess;
    @ViewById(R.id.edt_tv_input)
    AutoCompleteTextView edtInput;
    @ViewById(R.id.rl_verification)
    RelativeLayout rlVerification;
    @ViewById(R.id.btn_allcoin_verification)
    Button btnVerification;
    private ActivityService service;

    @AfterViews
    void initView() {
        // Uses the mRestAdapterNew adapter, whose ServiceResult callback splits responses into
        // success, error and other result codes.
        service = StarApplication.mRestAdapterNew.create(ActivityService.class);
        setCurrentModuleId("39");
        initActionbar();
        // Callers pass 1 when the user is already activated; a missing extra defaults to 0 and
        // shows the input form.
        if (getIntent().getIntExtra("isActivated", 0) == 1) {
            verificationSuccess();
        } else {
            btnVerification.setBackgroundResource(R.drawable.all_btn_bg);
        }
    }

    /**
     * 确认激活按钮的处理
     */
    @Click(R.id.btn_allcoin_verification)
    void verificationBtnClick() {
        AnalyticsAgent.singleClick("39.1");
        String inviteCode = edtInput.getText().toString().trim();
        // Codes shorter than six characters after trimming are rejected without a request.
        if (StringUtils.isEmpty(inviteCode) || inviteCode.length() < 6) {
            showSureDialog("请输入正确的邀请码");
            return;
        }

        // Hiding the button stops a second submit until a callback restores it or switches to the
        // success view.
        btnVerification.setVisibility(View.INVISIBLE);
        service.activateInviteCode(inviteCode, new ServiceResult<Integer>(this) {

            @Override
            public void success(Integer returnCode) {
                Utils.showToast("激活成功,获得5星币");
                verificationSuccess();
            }

            @Override
            public void error() {
                Utils.showToast("激活失败,请重试");
                btnVerification.setVisibility(View.VISIBLE);
            }

            @Override
            public void otherCode(int code) {
                // Known codes get specific dialogs; an unknown code shows nothing, but the button
                // is still restored.
                if (code == ResultCode.INVITER_10502) {
                    showSureDialog("当前用户已激活");
                } else if (code == ResultCode.INVITER_10501) {
                    showSureDialog("邀请码不存在");
                } else if (code == 1053) {
                    showSureDialog("活动已结束");
                }
                btnVerification.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the input and button for good and shows the success text with the success background.
     */
    private void verificationSuccess() {
        btnVerification.setVisibility(View.GONE);
        edtInput.setVisibility(View.GONE);
        tvSuccess.setVisibility(View.VISIBLE);
        rlVerification.setBackgroundResource(R.drawable.verificationl_btn_bg);
    }


    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_detail);

        // 设置标题
        View customView = actionBar.getCustomView();
        TextView tvTitle = (TextView) customView.findViewById(R.id.tv_announce_detail_title);
        tvTitle.setText("激活邀请码");

        customView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows a message dialog whose positive button runs no code of its own.
     */
    private void showSureDialog(String hint) {
        SureDialog dialog = new SureDialog(this);
        dialog.setMessage(hint);
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }
}
