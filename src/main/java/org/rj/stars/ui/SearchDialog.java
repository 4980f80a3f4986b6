/*
 * Status dialog for a search that switches its icon and message between the searching, failed and
 * empty states. Touching outside cannot close it, and its window is widened to 90% of the screen
 * width when it is created.
 */
package org.rj.stars.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.rj.stars.R;
import org.rj.stars.utils.ViewUtils;

/**
 * 查找对话框
 */
public class SearchDialog extends Dialog {
    private ImageView ivLabel;
    private TextView tvMessage;
    private boolean isSearching;


    public SearchDialog(Context context) {
        super(context, R.style.search_dialog);
        this.setContentView(R.layout.dialog_search);
        this.setCanceledOnTouchOutside(false);
        ivLabel = (ImageView) findViewById(R.id.iv_image);
        tvMessage = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        int width = ViewUtils.getScreenWidth(getContext());
        // Example: a screen 1080 px wide gives a dialog 972 px wide.
        params.width = (int) (width * 0.9);
        window.setAttributes(params);
    }

    public void showSearching() {
        ivLabel.setImageResource(R.drawable.progress_round);
        // The progress_round drawable must be an AnimationDrawable for this cast to work. start()
        // is needed because frame animations do not run on their own.
        AnimationDrawable animationDrawable = (AnimationDrawable) ivLabel.getDrawable();
        animationDrawable.start();
        tvMessage.setText(R.string.searching);
        isSearching = true;
    }

    public void showFailed() {
        tvMessage.setText(R.string.search_fail);
        // Replacing the image removes the animated drawable, so the spinner no longer shows.
        ivLabel.setImageResource(R.drawable.icon_warning);
    }

    public void showEmpty() {
        tvMessage.setText(R.string.search_empty);
        ivLabel.setImageResource(R.drawable.icon_warning);
    }
}
