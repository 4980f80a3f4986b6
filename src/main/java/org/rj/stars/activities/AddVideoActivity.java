/*
 * Lets the user paste or type a video page link, extracts the video id from it, asks the video
 * site's API for the video's details and returns them to the caller as a VideoBean in the result
 * intent. The Complete button is enabled only while the text starts with http, and pressing it
 * only proceeds for links on the supported host; otherwise an inline error appears. Failures at
 * any stage are posted to mHander, which writes the matching message into the error row, shows it
 * and dismisses the progress dialog. Editing the text hides the error row again.
 */
package org.rj.stars.activities;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.VideoBean;
import org.rj.stars.services.VideoResolveService;
import org.rj.stars.ui.MyProgressDialog;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SessionManager;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_add_video)
public class AddVideoActivity extends BaseActivity implements View.OnClickListener {

    @ViewById
    TextView tvErrorMessage;

    @ViewById
    View llLinkError;

    @ViewById
    Button btnVideoPaste;

    @ViewById
    EditText edtVideoLink;

    @ViewById
    Button btnAddVideoComplete;

    /**
     * Message codes for mHander; only their distinctness matters, and each maps to one error
     * string.
     */
    private static final int CONTENT_ERROR_MSG = 2;

    private static final int HOST_ERROR_MSG = 3;

    private static final int RESOLVE_ERROR_MSG = 4;

    private static final int UNKONW_ERROR_MSG = 5;

    /**
     * Created in resolveUrl just before the request and shared with mHander and the callbacks,
     * which dismiss it.
     */
    private MyProgressDialog dialog;

    /**
     * Created with the activity, so it is bound to that thread's looper and every error message is
     * handled there.
     */
    private Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CONTENT_ERROR_MSG:

                    tvErrorMessage.setText(R.string.addvideo_content_error);
                    llLinkError.setVisibility(View.VISIBLE);

                    dialog.dismiss();
                    break;

                case HOST_ERROR_MSG:

                    tvErrorMessage.setText(R.string.addvideo_host_error);
                    llLinkError.setVisibility(View.VISIBLE);

                    dialog.dismiss();
                    break;

                case RESOLVE_ERROR_MSG:

                    tvErrorMessage.setText(R.string.addvideo_resolve_error);
                    llLinkError.setVisibility(View.VISIBLE);

                    // may be sent before any progress dialog was created
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;

                case UNKONW_ERROR_MSG:
                    tvErrorMessage.setText(R.string.addvideo_unkonw_error);
                    llLinkError.setVisibility(View.VISIBLE);

                    dialog.dismiss();
                    break;

            }
        }
    };

    @AfterViews
    void initActivity() {
        btnVideoPaste.setOnClickListener(this);
        btnAddVideoComplete.setOnClickListener(this);
        edtVideoLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text not starting with http, including an empty field, disables Complete; the
                // error row is hidden on every edit so a stale message does not linger.
                if (s.toString() != null) {
                    if (s.toString().startsWith("http")) {
                        btnAddVideoComplete.setEnabled(true);
                    } else {
                        btnAddVideoComplete.setEnabled(false);
                    }

                } else {
                    btnAddVideoComplete.setEnabled(false);
                }
                llLinkError.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnVideoPaste:
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Clipboard text replaces the field and triggers the watcher, which updates the
                // button and hides the error.
                edtVideoLink.setText(cm.getText());
                break;

            case R.id.btnAddVideoComplete:
                // Only links with this exact prefix are resolved; anything else, such as another
                // host, shows the supported-sites message without a request.
                if (edtVideoLink.getText().toString().startsWith("http://v.youku.com")) {
                    checkUrl();
                } else {
                    tvErrorMessage.setText(R.string.addvideo_support);
                    llLinkError.setVisibility(View.VISIBLE);

                }
                break;
        }
    }

    private void checkUrl() {
        String url = edtVideoLink.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            String videoID = null;
            try {
                // Captures the run of letters, digits and '=' that follows id_, e.g. a link ending
                // in id_Ab12==.html yields Ab12==; '.' and '_' are outside the class, so the match
                // stops there.
                Pattern pattern = Pattern.compile("(?<=id_)([A-Za-z0-9=]+)_?");
                Matcher matcher = pattern.matcher(url);
                // Returning here skips resolveUrl, so no dialog or request is created for an
                // unmatched link.
                if (!matcher.find()) {
                    mHander.sendEmptyMessage(RESOLVE_ERROR_MSG);
                    return;
                } else {
                    videoID = matcher.group(1);
                    LogUtil.d("video", "video id is:" + videoID);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // If compiling or matching threw, videoID is still null and resolveUrl reports the
            // resolve error instead.
            resolveUrl(videoID);
        }
    }

    private void resolveUrl(String videoID) {
        if (videoID == null) {
            mHander.sendEmptyMessage(RESOLVE_ERROR_MSG);
        } else {
            dialog = new MyProgressDialog(this);
            dialog.show();
            // A separate adapter pointed at the video API endpoint, not the app's shared server
            // adapter.
            RestAdapter adapter = new RestAdapter.Builder().setEndpoint(getString(R.string.youku_api_url)).build();
            VideoResolveService service = adapter.create(VideoResolveService.class);
            service.getVideoInfo("YOUR_YOUKU_CLIENT_ID", videoID, new Callback<VideoResolveService.YoukuVideoInfo>() {
                @Override
                public void success(VideoResolveService.YoukuVideoInfo youkuVideoInfo, Response response) {
                    // A null body goes through mHander, which also dismisses the dialog; a filled
                    // one is copied field by field into a VideoBean.
                    if (youkuVideoInfo == null) {
                        mHander.sendEmptyMessage(UNKONW_ERROR_MSG);
                    } else {
                        dialog.dismiss();
                        VideoBean videoBean = new VideoBean();
                        videoBean.setVideo_id(youkuVideoInfo.id);
                        videoBean.setVideo_url(youkuVideoInfo.link);
                        videoBean.setVideo_thumb(youkuVideoInfo.thumbnail);
                        videoBean.setVideo_title(youkuVideoInfo.title);
                        returnResult(videoBean);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    mHander.sendEmptyMessage(UNKONW_ERROR_MSG);
                }
            });
        }
    }


    private void getVideoMessage(String videoMsg) {

        VideoResolveService service = StarApplication.mRestAdapter.create(VideoResolveService.class);

        service.uploadVideoHtml(SessionManager.getmInstance(this).getToken(), edtVideoLink.getText().toString(), videoMsg, new Callback<VideoBean>() {
            @Override
            public void success(VideoBean videoBean, Response response) {
                AddVideoActivity.this.dialog.dismiss();
                returnResult(videoBean);
            }

            @Override
            public void failure(RetrofitError error) {
                AddVideoActivity.this.dialog.dismiss();
                LogUtil.d("video", "resolve html error:" + error.getMessage());
                mHander.sendEmptyMessage(RESOLVE_ERROR_MSG);
            }
        });

    }

    private void returnResult(VideoBean bean) {
        // The URL from the API is overwritten with the link as typed, so the caller receives the
        // user's own text as video_url.
        bean.setVideo_url(edtVideoLink.getText().toString());
        Intent intent = new Intent();
        intent.putExtra("video", bean);
        // The bean travels under the key video, which the caller reads from the result intent;
        // putExtra accepts it only because VideoBean is Serializable or Parcelable.
        setResult(RESULT_OK, intent);
        finish();
    }

}
