/*
 * Collects an enrollment for an announcement: three photos plus real name, phone and experience
 * text, prefilled from the user's earlier application data. Each photo slot opens a
 * camera-or-gallery dialog, and the chosen file path is stored as that ImageView's tag, which both
 * the completeness check and the upload read. Submitting uploads the three files in parallel and
 * gathers the returned URLs. Only when all three arrive does it send the enrollment JSON. After
 * success the activity finishes, or, if sharing is ticked, first posts a blog entry about the
 * announcement.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.AnnounceBean;
import org.rj.stars.beans.ApplyStarBean;
import org.rj.stars.beans.BlogBean;
import org.rj.stars.beans.PostContent;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.VideoBean;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.services.AnnounceService;
import org.rj.stars.services.BlogService;
import org.rj.stars.services.StarService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.task.UploadImgeTask;
import org.rj.stars.ui.MyProgressDialog;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SDCardUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_announce_apply)
public class AnnounceApplyActivity extends BaseActivity {

    /**
     * Same key string that AnnounceActivity uses, so the bean can be read from the extras under
     * that name.
     */
    private static final String ANNOUNCEBEAN = "AnnounceBean";
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int PICK_IMG = 57;
    private static final int CAPTURE_IMG = 58;
    /**
     * For a capture, the URI of the file created before the camera starts; for a gallery pick, it
     * is replaced by the URI returned in the result.
     */
    private Uri outPuturi;
    private Dialog pickDialog;
    /**
     * While false, each image result refreshes the upload status icon.
     */
    private boolean isUpdating = false;
    @ViewById(R.id.iv_apply_scroll)
    ScrollView applyScroll;
    @ViewById(R.id.iv_apply_layout)
    View applyLayout;
    @ViewById(R.id.iv_apply_photo1)
    ImageView ivPhoto1;
    @ViewById(R.id.iv_apply_photo2)
    ImageView ivPhoto2;
    @ViewById(R.id.iv_apply_photo3)
    ImageView ivPhoto3;
    @ViewById(R.id.edit_apply_realname)
    EditText editName;
    @ViewById(R.id.edit_apply_phone)
    EditText editPhone;
    @ViewById(R.id.edit_apply_experience)
    EditText editExpericnce;
    @ViewById(R.id.cb_share)
    CheckBox cbShare;
    @ViewById(R.id.ll_share)
    LinearLayout llShare;
    @ViewById(R.id.btn_submit)
    Button btnSubmit;
    @ViewById(R.id.edit_apply_upload_pic)
    ImageView uploadPic;
    @ViewById(R.id.edit_apply_realname_pic)
    ImageView realNamePic;
    @ViewById(R.id.edit_apply_phone_pic)
    ImageView jobPic;

    private AnnounceBean announceBean;
    private MyProgressDialog progressDialog;
    private StarService starService;
    private AnnounceService announceService;
    /**
     * Upload URLs in the order the uploads finish, which need not match photo slot order.
     */
    private List<String> photos;
    /**
     * Number of uploads finished in the current submit, counting both successes and failures.
     */
    private int finishCount;
    private BlogService blogService;
    /**
     * Photo slot that the next picker or camera result is shown in.
     */
    private ImageView selectedView;

    @AfterViews
    void init() {
        setCurrentModuleId("7.4");
        announceBean = (AnnounceBean) getIntent().getExtras().get(ANNOUNCEBEAN);
        photos = new ArrayList<String>();
        starService = StarApplication.mRestAdapter.create(StarService.class);
        blogService = StarApplication.mRestAdapterNew.create(BlogService.class);
        announceService = StarApplication.mRestAdapterNew.create(AnnounceService.class);
        initStyle();
        initListner();
        initActionbar();
        initDialog();
        getUserInfo();
    }

    private void initDialog() {
        pickDialog = new Dialog(this, R.style.my_dialog);
        pickDialog.setContentView(R.layout.image_picker_dialog);
        pickDialog.findViewById(R.id.btn_capture_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                captureImg();
            }
        });
        pickDialog.findViewById(R.id.btn_pick_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picImg();
            }
        });
        pickDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDialog.dismiss();
            }
        });

        progressDialog = new MyProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_announce_apply);
        View view = actionBar.getCustomView();
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initStyle() {
        // Each slot gets a square side of one third of the width left after two gaps (ivPhoto2's
        // left margin) and padding on both sides; for example, with width 1080, margin 20 and
        // padding 30 this gives (1080 - 40 - 60) / 3 = 326 by integer division.
        int margin = ((ViewGroup.MarginLayoutParams) ivPhoto2.getLayoutParams()).leftMargin;
        int paddingLeft = applyLayout.getPaddingLeft();
        int width = (Utils.getDefaultWidth(this) - margin * 2 - paddingLeft * 2) / 3;
        ViewGroup.LayoutParams params = ivPhoto1.getLayoutParams();
        params.height = width;
        params.width = width;
        ivPhoto1.setLayoutParams(params);
        params = ivPhoto2.getLayoutParams();
        params.height = width;
        params.width = width;
        ivPhoto2.setLayoutParams(params);
        params = ivPhoto3.getLayoutParams();
        params.height = width;
        params.width = width;
        ivPhoto3.setLayoutParams(params);

        applyScroll.setVerticalScrollBarEnabled(false);
        applyScroll.setHorizontalScrollBarEnabled(false);
    }

    private void initListner() {
         // On focus loss, shows a success or fail icon beside the field. Only raw length is
         // checked, so text made of spaces shows success here, while submitClicked trims it and
         // rejects it.
         editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if (editName.getText().length() > 0) {
                        realNamePic.setImageResource(R.drawable.icon_apply_success);
                    } else {
                        realNamePic.setImageResource(R.drawable.icon_apply_fail);
                    }
                    realNamePic.setVisibility(View.VISIBLE);
                }
            }
        });

        editPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if (editPhone.getText().length() > 0) {
                        jobPic.setImageResource(R.drawable.icon_apply_success);
                    } else {
                        jobPic.setImageResource(R.drawable.icon_apply_fail);
                    }
                    jobPic.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getUserInfo() {
        // Prefills the form from the user's stored application; the dialog is dismissed on both
        // success and failure, so a failed load just leaves the fields empty.
        progressDialog.show();
        starService.getApplyMessage(new Callback<ApplyStarBean>() {
            @Override
            public void success(ApplyStarBean starBean, Response response) {
                editName.setText(starBean.getRealname());
                editPhone.setText(starBean.getPhone());
                editExpericnce.setText(starBean.getExperience());
                progressDialog.dismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
            }
        });
    }

    private void picImg() {
        // ACTION_GET_CONTENT with an image type lets any gallery or file app return a content URI
        // in the result's data.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMG);
        pickDialog.dismiss();
    }

    private void captureImg() {
        try {
            // Creates an empty file named by the current time in milliseconds and passes its URI
            // as EXTRA_OUTPUT, so the camera writes the full image there and the result Intent is
            // not read. If creation throws, outPuturi keeps whatever value it had before.
            File photoDir = new File(SDCardUtil.getSDCardPath() + "/org.rj.stars/Camera");
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            File photoFile = new File(photoDir, getPhotoFileName());
            if (!photoFile.exists()) {
                photoFile.createNewFile();
            }
            outPuturi = Uri.fromFile(photoFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPuturi);
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(intent, CAPTURE_IMG);
        pickDialog.dismiss();
    }

    private String getPhotoFileName() {
        return System.currentTimeMillis() + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code, or cancelled ones, skip straight to the super call.
        if ((requestCode == PICK_IMG || requestCode == CAPTURE_IMG) && resultCode == RESULT_OK) {
            if (requestCode == PICK_IMG) {
                outPuturi = data.getData();
            }
            if (outPuturi != null) {
                // Utils.getPath turns the URI into a file path; without a path the image cannot be
                // loaded or uploaded, so a toast is shown and the slot is left unchanged.
                String path = Utils.getPath(this, outPuturi);
                if (path == null) {
                    Utils.showToast(this.getApplicationContext(), R.string.unsupport_image_picker);
                    return;
                }
                if (selectedView == null) return;
                StarApplication.mImageLoader.displayImage("file://" + path, selectedView, StarApplication.defaultDisplayOptions);
                // The path tag marks this slot as filled; submitClicked checks it and submit
                // uploads from it.
                selectedView.setTag(path);
            }
            if(!isUpdating) {
                // The status icon turns to success only once all three slots hold a path.
                if (ivPhoto1.getTag() != null && ivPhoto2.getTag() != null && ivPhoto3.getTag() != null) {
                    uploadPic.setImageResource(R.drawable.icon_apply_success);
                } else {
                    uploadPic.setImageResource(R.drawable.icon_apply_fail);
            }
            uploadPic.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Click(R.id.ll_share)
    void shareClicked() {
        // Lets a tap anywhere on the share row toggle the checkbox.
        cbShare.setChecked(!cbShare.isChecked());
    }

    @Click(R.id.btn_submit)
    void submitClicked() {

        // All three text fields must be non-empty after trimming and all three photo slots must
        // hold a path. The button is disabled to block a second submit, and only error paths turn
        // it back on.
        if (!TextUtils.isEmpty(editName.getText().toString().trim())
                && !TextUtils.isEmpty(editPhone.getText().toString().trim())
                && !TextUtils.isEmpty(editExpericnce.getText().toString().trim())
                && ivPhoto1.getTag() != null && ivPhoto2.getTag() != null && ivPhoto3.getTag() != null) {
            btnSubmit.setEnabled(false);
            submit();
            AnalyticsAgent.singleClick("7.4.1");
        } else {
            Utils.showToast(this, R.string.apply_data_not_complete);
        }
    }

    private void applyAnnounce() {
        StringBuilder builder = new StringBuilder();
        // Joins URLs with commas and drops the trailing one: ["a","b","c"] becomes "a,b,c,", then
        // "a,b,c". No URLs gives an empty string.
        for(String s : photos) {
            builder.append(s).append(",");
        }
        String photoUrl = "";
        if(builder.length() > 0) {
            photoUrl = builder.substring(0, builder.length() - 1);
        }

        Map<String, Object> applyInfo = new HashMap<String, Object>();
        SessionManager sm = SessionManager.getmInstance(this.getApplicationContext());
        UserBean userBean = sm.getUser();
        applyInfo.put("uId", userBean.getId());
        applyInfo.put("rNickname", userBean.getNickname());
        applyInfo.put("rPic", photoUrl);
        applyInfo.put("rRealname", editName.getText().toString().trim());
        applyInfo.put("rPhone", editPhone.getText().toString().trim());
        applyInfo.put("rRevew", editExpericnce.getText().toString().trim());
        applyInfo.put("aId", announceBean.getaId());

        // The map is sent as one JSON string. On success the progress dialog closes, and sharing,
        // if ticked, runs before the activity finishes; on error the user can submit again.
        announceService.inserAnnounceEnroll(new Gson().toJson(applyInfo), new ServiceResult<Object>(this) {
            @Override
            public void success(Object object) {
                progressDialog.dismiss();
                Utils.showToast(getApplicationContext(), R.string.announce_apply_success);
                if(cbShare.isChecked()) {
                    shareAnnounce();
                } else {
                    finish();
                }
            }

            @Override
            public void error() {
                progressDialog.dismiss();
                Utils.showToast(getApplicationContext(), R.string.announce_apply_failed);
                btnSubmit.setEnabled(true);
            }
        });
    }

    @Click(R.id.iv_apply_photo1)
    void onPhoto1Clicked() {
        pickPhoto(ivPhoto1);
    }

    @Click(R.id.iv_apply_photo2)
    void onPhoto2Clicked() {
        pickPhoto(ivPhoto2);
    }

    @Click(R.id.iv_apply_photo3)
    void onPhoto3Clicked() {
        pickPhoto(ivPhoto3);
    }

    private void pickPhoto(ImageView imageView) {
        // Ignores taps while the dialog is already open, so selectedView cannot be switched under
        // a pending choice.
        if (pickDialog == null || pickDialog.isShowing()) return;
        selectedView = imageView;
        pickDialog.show();
    }

    private void submit() {
        // Resets the counters so a retry after a failed round starts from zero and old URLs are
        // not resent.
        photos.clear();
        finishCount = 0;
        progressDialog.show();
        //开始上传
        if (ivPhoto1.getTag() != null) {
            uploadImage(ivPhoto1.getTag().toString());
        }
        if (ivPhoto2.getTag() != null) {
            uploadImage(ivPhoto2.getTag().toString());
        }
        if (ivPhoto3.getTag() != null) {
            uploadImage(ivPhoto3.getTag().toString());
        }
    }

    private void uploadImage(String path) {
        // Uploads run in parallel on the thread pool, so callbacks arrive in any order. With three
        // successes, the third URL triggers applyAnnounce. With two successes and one failure,
        // whichever callback comes last sees finishCount 3 with fewer than three URLs and calls
        // showError. With three failures, the third failure calls showError.
        new UploadImgeTask(this.getApplication(), path, new UploadImgeTask.UploadListener() {
            @Override
            public void onSuccess(String url) {
                finishCount++;
                photos.add(url);
                if (photos.size() == 3) {
                    applyAnnounce();
                }
                if(finishCount >= 3 && photos.size() < 3) {
                    showError();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                finishCount++;
                if (finishCount >= 3) {
                    showError();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showError() {
        // Re-enables submit so the user can retry; the dialog is dismissed only if it is still
        // showing.
        Utils.showToast(getApplicationContext(), R.string.upload_error);
        btnSubmit.setEnabled(true);
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void shareAnnounce(){
        // Builds a type 1 post that points at this announcement by id, with its picture as the
        // thumbnail and fixed string resources for text and title.
        BlogBean blogBean = new BlogBean.Builder().setContent(getResources().getString(R.string.announce_share_content)).build();
        blogBean.setPostType(1);
        PostContent postContent = new PostContent();
        postContent.setId(announceBean.getaId());
        postContent.setThumb(announceBean.getaPic());
        postContent.setTitle(getResources().getString(R.string.announce_share_title));
        blogBean.setPostContent(postContent);
        final LocationManager manager = LocationManager.getInstance(this);
        double[] loc = manager.getLastLocation();
        // Anything other than a longitude and latitude pair means no usable last location, so a
        // fresh fix is requested. The post is sent either way, without coordinates if locating
        // fails.
        if(loc.length != 2) {
            manager.reLocation(new LocationManager.onLocationListener() {
                @Override
                public void onLocation(double[] location) {
                    blogBean.setLongitude(location[0]);
                    blogBean.setLatitude(location[1]);
                    blogBean.setPosition(manager.getCity());
                    doPost(blogBean);
                }

                @Override
                public void onLocationFailed() {
                    doPost(blogBean);
                }
            });
        } else {
            // Index 0 is longitude and index 1 is latitude, the same order used in the callback
            // above.
            blogBean.setLongitude(loc[0]);
            blogBean.setLatitude(loc[1]);
            blogBean.setPosition(manager.getCity());
            doPost(blogBean);
        }
    }

    private void doPost(BlogBean blogBean){
        // Copies the blog bean into the request body; video fields are filled only when a video is
        // attached.
        BlogService.AddPostBean addPostBean = new BlogService.AddPostBean();
        addPostBean.content = blogBean.getContent();
        addPostBean.imageList = blogBean.getImages();
        addPostBean.latitude = blogBean.getLatitude();
        addPostBean.longitude = blogBean.getLongitude();
        addPostBean.postType = 1;
        addPostBean.postContentObj = blogBean.getPostContent();
        VideoBean videoBean = blogBean.getVideo();
        if (videoBean != null) {
            addPostBean.videoId = videoBean.getVideo_id();
            addPostBean.videoPlayUrl = videoBean.getVideo_play_url();
            addPostBean.videoThumb = videoBean.getVideo_thumb();
            addPostBean.videoTitle = videoBean.getVideo_title();
            addPostBean.videoUrl = videoBean.getVideo_url();
        }
        // The activity finishes only after the share succeeds. A failed share shows a toast and
        // leaves the form open, even though the enrollment itself was already accepted.
        blogService.newPostBlog(new Gson().toJson(addPostBean), new ServiceResult<Object>(this) {
            @Override
            public void success(Object o) {
                LogUtil.d("post", "share success");
                finish();
            }

            @Override
            public void error() {
                Utils.showToast(AnnounceApplyActivity.this, R.string.share_fail);
            }
        });
    }


}
