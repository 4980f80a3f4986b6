/*
 * Loading dialog 90% of the screen wide that outside touches don't close, showing a frame
 * animation. The views are found in the constructor, so showCreating can run before show.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.ViewUtils;

public class LoadingDialog extends Dialog {

    private ImageView ivLabel;
    private TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_search);
        setCanceledOnTouchOutside(false);
        ivLabel = (ImageView) findViewById(R.id.iv_image);
        tvMessage = (TextView) findViewById(R.id.tv_message);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        int screenWidth = ViewUtils.getScreenWidth(getContext());
        // A 1080px screen gives 972px.
        lp.width = (int) (screenWidth * 0.9);
        w.setAttributes(lp);
    }

    /**
     * progress_round must be an AnimationDrawable for the cast to succeed; the message is hidden
     * so only the spinner shows.
     */
    public void showCreating() {
        ivLabel.setImageResource(R.drawable.progress_round);
        AnimationDrawable d = (AnimationDrawable) ivLabel.getDrawable();
        d.start();
        tvMessage.setVisibility(View.GONE);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Makes the image square at 50dp, converted to pixels for this screen.
     */
    public void updateLabelSize() {
       ViewGroup.LayoutParams params =  ivLabel.getLayoutParams();
        params.height = Utils.dpToPx(getContext(), 50);
        params.width = params.height;
        ivLabel.setLayoutParams(params);
    }

}
