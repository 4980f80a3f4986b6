/*
 * Bottom-sheet dialog for reporting a user. Each direct child of the inflated report_menu layout
 * is a clickable option, and tapping one sends that option's button text as the reason to
 * UserService.reportUser for the stored user id. The request runs asynchronously through the
 * Retrofit adapter held by StarApplication, while the dialog dismisses at once. The callback only
 * shows a success or failure toast. A cancel button, when the layout has one, just dismisses.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.services.UserService;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportDialog extends Dialog implements View.OnClickListener {

    private int user_id;

    public ReportDialog(Context context, int user_id) {
        super(context, R.style.bottom_dialog_style);
        this.user_id = user_id;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_animation);
        LinearLayout lLayout = (LinearLayout) View.inflate(context, R.layout.report_menu, null);

        // Only direct children get the shared listener; views nested inside them do not.
        for (int i = 0; i < lLayout.getChildCount(); i++) {
            lLayout.getChildAt(i).setOnClickListener(this);
        }

        setContentView(lLayout);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        init();
    }

    private void init() {
        // If the cancel button is a direct child, this replaces the shared listener set above, so
        // the button only dismisses.
        View cancelButton = findViewById(R.id.cancel_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ReportDialog.this.isShowing()) {
                        ReportDialog.this.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                if (isShowing()) {
                    ReportDialog.this.dismiss();
                }
                break;
            default:
                // Every clickable child other than cancel must be a Button, or this cast throws
                // ClassCastException.
                Button button = (Button) v;
                String reason = button.getText().toString();
                UserService service = StarApplication.mRestAdapter.create(UserService.class);
                service.reportUser(user_id, reason, new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                        // The application context is used because the dialog may already be
                        // dismissed when the callback arrives.
                        Utils.showToast(StarApplication.getInstance(), R.string.report_success);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LogUtil.d("report", "report error:" + error.getMessage());
                        Utils.showToast(StarApplication.getInstance(), R.string.report_failed);
                    }
                });
                if (isShowing()) {
                    ReportDialog.this.dismiss();
                }
                break;
        }
    }
}
