/*
 * A full-screen dialog that shows a user's avatar at a larger size. The constructor fixes the
 * style, the layout, the animation and a window that fills the screen. onCreate runs when the
 * dialog is first shown and puts the UserBean's avatar and nickname into the views. Tapping the
 * content area closes the dialog. The save button passes the avatar URL to SaveImageTask.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.task.SaveImageTask;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

/**
 * 头像放大对话框
 */
public class AvatarDialog extends Dialog implements View.OnClickListener
{
    /**
     * Supplies the avatar URL and nickname. It is read in onCreate and read again on each save
     * click.
     */
    private UserBean userBean;
    public AvatarDialog(Context context, UserBean userBean) {
        super(context, R.style.full_dialog);
        this.userBean=userBean;
        setContentView(R.layout.dialog_user_avatar);

        getWindow().setWindowAnimations(R.style.image_dialog_anim);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.FILL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ImageView avatarView= (ImageView) findViewById(R.id.iv_user_avatar);

        // The avatar box is a square whose sides equal the screen width, for example 1080×1080 on
        // a screen 1080 pixels wide.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewUtils.getScreenWidth(getContext()),
                ViewUtils.getScreenWidth(getContext()));
        avatarView.setLayoutParams(params);

        // Loads the image through the application's shared image loader using the avatar display
        // options.
        StarApplication
                .mImageLoader
                .displayImage(userBean.getAvatar(),avatarView,StarApplication.avatarDisplayOptions);

        TextView nameView= (TextView) findViewById(R.id.tv_user_name);
        nameView.setText(userBean.getNickname());
        findViewById(R.id.ll_content).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ll_content:
                dismiss();
                break;
            case R.id.btn_save:
                if (getContext() != null)
                {
                    // TextUtils.isEmpty is true for both null and "". Either case shows the
                    // no_set_avatar toast and no save task starts. Otherwise the task gets the URL
                    // as its only argument.
                    if (TextUtils.isEmpty(userBean.getAvatar()))
                    {
                        Utils.showToast(getContext(), R.string.no_set_avatar);
                    }
                    else
                        new SaveImageTask(getContext()).execute(userBean.getAvatar());
                }
                break;
        }
    }
}
