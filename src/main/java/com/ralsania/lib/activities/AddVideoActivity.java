/*
 * Takes a video page link that is pasted or typed, checks its prefix, extracts a video id and
 * requests that video's details from a remote API. The steps run in order: onClick validates the
 * prefix, resolveVideoId pulls the id out with a regex, and requestVideoInfo shows a loading
 * dialog and starts an asynchronous call. finishWithVideo returns the video to the caller as the
 * activity result. When no id can be found, message 4 is posted to the handler.
 */
package com.ralsania.lib.activities;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsania.lib.R;
import com.ralsania.lib.beans.VideoBean;
import com.ralsania.lib.services.VideoResolveService;
import com.ralsania.lib.ui.LoadingDialog2;
import com.ralsania.lib.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.RestAdapter;

@EActivity(resName = "activity_add_video")
public class AddVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built with this activity. Failures to extract an id post message 4 to it.
     */
    Handler handler = new VideoHandler(this);

    @ViewById(resName = "btnVideoPaste")
    Button pasteButton;

    @ViewById(resName = "edtVideoLink")
    EditText linkEdit;

    @ViewById(resName = "btnAddVideoComplete")
    Button completeButton;

    @ViewById(resName = "llLinkError")
    View errorLayout;

    @ViewById(resName = "tvErrorMessage")
    TextView errorMessage;

    LoadingDialog2 loadingDialog;


    @AfterViews
    void bindListeners() {
        pasteButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        linkEdit.addTextChangedListener(new LinkTextWatcher(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAddVideoComplete) {
            String link = linkEdit.getText().toString();
            // Only links that start with this exact prefix pass. Anything else, including an empty
            // field, shows the unsupported-link error instead of resolving.
            if (!link.startsWith("http://v.youku.com")) {
                errorMessage.setText(R.string.addvideo_support);
                errorLayout.setVisibility(View.VISIBLE);
            } else {
                resolveVideoId();
            }
        } else if (id == R.id.btnVideoPaste) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The clipboard text replaces the field's contents. The link is only validated when
            // Complete is tapped.
            linkEdit.setText(cmb.getText());
        }
    }

    private void resolveVideoId() {
        String link = linkEdit.getText().toString();

        if (!TextUtils.isEmpty(link)) {
            String videoId = null;
            try {
                // The lookbehind needs "id_" right before the id, and the character class stops at
                // the first character that is not a letter, digit or "=". For
                // ".../id_abc123_x.html", group 1 of the first match is "abc123".
                Pattern p = Pattern.compile("(?<=id_)([A-Za-z0-9=]+)_?");
                Matcher m = p.matcher(link);
                if (m.find()) {
                    videoId = m.group(1);
                    LogUtils.debug("video", "video id is:" + videoId);
                } else {
                    handler.sendEmptyMessage(4);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestVideoInfo(videoId);
        }
    }

    private void requestVideoInfo(String videoId) {
        if (videoId == null) {
            handler.sendEmptyMessage(4);
        } else {
            // A new dialog is created and stored in loadingDialog for each request.
            loadingDialog = new LoadingDialog2(this);
            loadingDialog.show();
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint("http://openapi.youku.com/v2").build();
            VideoResolveService service = restAdapter.create(VideoResolveService.class);
            // The call is asynchronous. Its result goes to VideoInfoCallback, which is built with
            // this activity.
            service.getVideoInfo("YOUR_YOUKU_CLIENT_ID", videoId, new VideoInfoCallback(this));
        }
    }

    private void finishWithVideo(VideoBean videoBean) {
        // The bean's video URL is overwritten with the link as typed. The bean is then returned
        // under the extra "video" with RESULT_OK, and the activity closes.
        videoBean.setVideo_url(linkEdit.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("video", videoBean);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
