/*
 * Collects a star application (real name, career, experience and three photos), or shows one
 * passed in the launching intent under the "userStar" extra. A rejected application is shown with
 * its reason and stays editable, while passed and pending ones are read-only. Tapping a photo slot
 * opens a picker dialog that starts the camera or the gallery, and the result is loaded into the
 * slot tapped last, with its local file path stored as the view's tag. On submit the three tagged
 * paths are uploaded in parallel, and each returned URL is written into photos at its slot index.
 * Once no slot is empty, the URLs are joined and sent with the text fields through
 * UserStarService, and the activity then closes.
 */
package org.rj.stars.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.beans.UserStarBean;
import org.rj.stars.beans.UserType;
import org.rj.stars.services.UserStarService;
import org.rj.stars.services.result.ServiceResult;
import org.rj.stars.task.UploadImgeTask;
import org.rj.stars.ui.MyProgressDialog;
import org.rj.stars.utils.SDCardUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

/**
 * 身份认证
 *
 */
@EActivity(R.layout.activity_apply_star)
public class ApplyStarActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell a gallery pick apart from a camera capture.
     */
    private static final int PICK_IMG = 0x39;
    private static final int CAPTURE_IMG = 0x3a;

    @ViewById(R.id.edit_apply_realname)
    EditText editName;

    @ViewById(R.id.edit_apply_realname_pic)
    ImageView realNamePic;

    @ViewById(R.id.edit_apply_job)
    EditText editJob;

    @ViewById(R.id.edit_apply_job_pic)
    ImageView jobPic;

    @ViewById(R.id.edit_apply_experience)
    EditText editExpericnce;

    @ViewById(R.id.edit_apply_upload_pic)
    ImageView uploadPic;

    @ViewById(R.id.iv_apply_photo1)
    ImageView ivPhoto1;

    @ViewById(R.id.iv_apply_photo2)
    ImageView ivPhoto2;

    @ViewById(R.id.iv_apply_photo3)
    ImageView ivPhoto3;

    @ViewById(R.id.btn_submit)
    Button btnSubmit;

    @ViewById(R.id.rl_feedback)
    RelativeLayout rlFeedback;

    @ViewById(R.id.tv_feedback)
    TextView tvFeedback;

    /**
     * Set to true only by updateStyle; while it is true the three photo click handlers skip
     * pickPhoto, so the shown photos cannot be replaced.
     */
    private boolean isPreviewing;

    private UserStarService userStarService;//submit

    /**
     * For a capture this is the file URI created in captureImg before the camera starts; for a
     * gallery pick, onActivityResult replaces it with the returned URI.
     */
    private Uri outPuturi;
    private Dialog pickDialog;

    /**
     * The slot that opened the picker; set in pickPhoto and read in onActivityResult to choose
     * where the chosen image is shown and tagged.
     */
    private ImageView selectedView;

    /**
     * Uploaded URLs indexed by slot 0 to 2; submit fills it with three empty strings, and an empty
     * string means that slot has no URL yet.
     */
    private List<String> photos;

    /**
     * Counts upload callbacks, whether they succeed or fail, and is reset to zero in submit.
     */
    private int finishCount;

    private MyProgressDialog progressDialog;

    @AfterViews
    void init() {
        photos = new ArrayList<String>();
        userStarService = StarApplication.mRestAdapterNew
                .create(UserStarService.class);

        initStyle();

        getApplyMessage();

        initListner();

        initProgressDialog();
    }

    private void initStyle() {
        // Three square thumbnails share the default width minus Utils.dpToPx(this, 60); for
        // example, a width of 1080 with 180 returned gives (1080 - 180) / 3 = 300 for each side.
        int width = (Utils.getDefaultWidth(this) - Utils.dpToPx(this, 60)) / 3;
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

        getActionBar().hide();
    }

    /**
     * 初始化各种事件
     */
    private void initListner() {
        // When a field loses focus, it shows the success icon if it holds any character, otherwise
        // the fail icon; unlike submitClicked, whitespace is not trimmed here.
        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if (editName.getText().length() > 0) {
                        realNamePic.setImageResource(R.drawable.icon_apply_success);
                    } else {
                        realNamePic.setImageResource(R.drawable.icon_apply_fail);
                    }

                    realNamePic.setVisibility(View.VISIBLE);
                }
            }
        });

        editJob.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (editJob.getText().length() > 0) {
                        jobPic.setImageResource(R.drawable.icon_apply_success);
                    } else {
                        jobPic.setImageResource(R.drawable.icon_apply_fail);
                    }
                    jobPic.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds the picker dialog whose buttons lead to captureImg or picImg, and the progress dialog
     * shown during uploads.
     */
    private void initProgressDialog() {
        pickDialog = new Dialog(this, R.style.my_dialog);
        pickDialog.setContentView(R.layout.image_picker_dialog);
        pickDialog.findViewById(R.id.btn_capture_img).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        captureImg();
                    }
                });

        pickDialog.findViewById(R.id.btn_pick_img).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        picImg();
                    }
                });

        pickDialog.findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pickDialog.dismiss();
                    }
                });

        progressDialog = new MyProgressDialog(this);
        // Not cancelable, so it stays until applyStar succeeds or showError dismisses it.
        progressDialog.setCancelable(false);
    }

    /**
     * 初始化页面,根据身份认证的状态来调整
     */
    private void getApplyMessage() {
        // A null extra means there is no earlier application, so the empty form stays editable.
        UserStarBean userStarBean = getIntent().getParcelableExtra("userStar");

        if (userStarBean == null) {
            // Submit is enabled only here and in the rejected branch; the passed and pending
            // branches hide it through updateStyle.
            btnSubmit.setEnabled(true);
        } else {
            editName.setText(userStarBean.getRealname());
            editJob.setText(userStarBean.getCareer());
            editExpericnce.setText(userStarBean.getExperience());

            // 申请状态 1.审核通过 2.审核失败 其他.审核中
            if (userStarBean.getState() == 1) {//认证通过
                updateStyle();
                Utils.showToast(getApplicationContext(), R.string.apply_passed);

                SessionManager sm = SessionManager
                        .getmInstance(getApplicationContext());
                if (sm.isLogin()) {
                    UserBean user = sm.getUser();
                    // For an approved application the cached user is switched to type E, but only
                    // when someone is logged in.
                    user.setType(UserType.E);
                    sm.updateInfo(user);
                }
            } else if (userStarBean.getState() == 2) {//认证失败
                Utils.showToast(getApplicationContext(), R.string.apply_unpassed);

                rlFeedback.setVisibility(View.VISIBLE);

                // Falls back to a generic reason string when the server gave no reject reason.
                if (StringUtils.isEmpty(userStarBean.getRejectReason())) {
                    tvFeedback
                            .setText(getString(R.string.apply_star_feedback_reason));
                } else {
                    tvFeedback.setText(userStarBean.getRejectReason());
                }
                btnSubmit.setEnabled(true);
            } else {//正在审核中
                // The stored photo value is a comma-separated list of URLs; up to the first three
                // are loaded into the slots in order, and any more are ignored.
                String [] photos = userStarBean.getPhoto().split(",");

                if(photos.length > 0){
                    StarApplication.mImageLoader.displayImage(photos[0], ivPhoto1,StarApplication.defaultDisplayOptions);
                }

                if(photos.length > 1){
                    StarApplication.mImageLoader.displayImage(photos[1], ivPhoto2,StarApplication.defaultDisplayOptions);
                }

                if(photos.length > 2){
                    StarApplication.mImageLoader.displayImage(photos[2], ivPhoto3,StarApplication.defaultDisplayOptions);
                }

                updateStyle();
            }
        }

    }

    /**
     * 根据认证状态修改页面显示
     */
    private void updateStyle() {
        // Locks the form: text fields disabled, submit and feedback hidden, and photo slots made
        // unclickable through isPreviewing.
        isPreviewing = true;

        editName.setEnabled(false);
        editJob.setEnabled(false);
        editExpericnce.setEnabled(false);
        btnSubmit.setVisibility(View.GONE);

        rlFeedback.setVisibility(View.GONE);

    }

    /**
     * 选择相册中的图片
     */
    private void picImg() {
        // ACTION_GET_CONTENT with an image MIME type; the chosen URI comes back in data.getData().
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PICK_IMG);

        pickDialog.dismiss();
    }

    /**
     * 拍摄图片
     */
    private void captureImg() {
        // Creates an empty file named after the current millisecond timestamp for the camera to
        // write into; if this throws, the exception is only printed and the camera is still
        // started with the previous outPuturi.
        try {
            // 照片的命名，目标文件夹下，以当前时间数字串为名称，即可确保每张照片名称不相同。
            File photoDir = new File(SDCardUtil.getSDCardPath()
                    + "/org.rj.stars/Camera");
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

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定输出图片路径
        intent.putExtra("output", outPuturi);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAPTURE_IMG);

        pickDialog.dismiss();
    }

    private String getPhotoFileName() {
        return System.currentTimeMillis() + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this activity's two request codes with RESULT_OK are handled; a cancelled pick
        // leaves the slot unchanged.
        if ((requestCode == PICK_IMG || requestCode == CAPTURE_IMG)
                && resultCode == RESULT_OK) {

            if (requestCode == PICK_IMG) {
                outPuturi = data.getData();
            }

            if (outPuturi != null) {
                // Utils.getPath turns the URI into a local file path; when it gives null, the user
                // is told the picker is unsupported and the slot is left unchanged.
                String path = Utils.getPath(this, outPuturi);

                if (path == null) {
                    Utils.showToast(getApplicationContext(),
                            R.string.unsupport_image_picker);
                    return;
                }

                if (selectedView == null) {
                    return;
                }

                StarApplication.mImageLoader.displayImage("file://" + path,
                        selectedView, StarApplication.defaultDisplayOptions);
                // The tag holds the local path; submitClicked treats a tagged slot as filled and
                // submit uploads from this path.
                selectedView.setTag(path);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Click(R.id.btn_submit)
    void submitClicked() {
        AnalyticsAgent.singleClick("5.3");
        // Requires all three trimmed text fields to be non-empty and all three photo slots to be
        // tagged.
        if (!TextUtils.isEmpty(editName.getText().toString().trim())
                && !TextUtils.isEmpty(editJob.getText().toString().trim())
                && !TextUtils.isEmpty(editExpericnce.getText().toString()
                .trim()) && ivPhoto1.getTag() != null
                && ivPhoto2.getTag() != null && ivPhoto3.getTag() != null) {

            // Disabled so a second tap cannot start another upload round; showError enables it
            // again.
            btnSubmit.setEnabled(false);

            submit();
        } else {
            Utils.showToast(this, R.string.apply_data_not_complete);
        }
    }

    /**
     * 查看申请说明
     */
    @Click(R.id.textView4)
    void statementClick() {
        AnalyticsAgent.singleClick("5.2");
        // Opens the generated subclass that the annotation processor creates for
        // ApplyStarShowActivity.
        Intent intent = new Intent(this, ApplyStarShowActivity_.class);
        startActivity(intent);
    }

    @Click(R.id.iv_apply_photo1)
    void onPhoto1Clicked() {
        if (!isPreviewing) {
            pickPhoto(ivPhoto1);
        }
    }

    @Click(R.id.iv_apply_photo2)
    void onPhoto2Clicked() {
        if (!isPreviewing) {
            pickPhoto(ivPhoto2);
        }
    }

    @Click(R.id.iv_apply_photo3)
    void onPhoto3Clicked() {
        if (!isPreviewing) {
            pickPhoto(ivPhoto3);
        }
    }

    @Click(R.id.ib_back)
    void onBackClicked() {
        finish();
    }

    private void pickPhoto(ImageView imageView) {
        // Opens only when the dialog is not already showing, so selectedView cannot change while a
        // choice is pending.
        if (pickDialog != null && !pickDialog.isShowing()) {
            selectedView = imageView;
            pickDialog.show();
        }
    }

    /**
     * 上传提交的身份认证信息
     */
    private void submit() {
        // Reset on every submit, because a new round may follow a failed one and must not reuse
        // old URLs or counts.
        photos.clear();

        for (int i = 0; i < 3; i++) {
            photos.add("");
        }

        finishCount = 0;

        progressDialog.show();

        if (ivPhoto1.getTag() != null) {
            uploadImage(ivPhoto1.getTag().toString(), 0);
        }

        if (ivPhoto2.getTag() != null) {
            uploadImage(ivPhoto2.getTag().toString(), 1);
        }

        if (ivPhoto3.getTag() != null) {
            uploadImage(ivPhoto3.getTag().toString(), 2);
        }
    }

    /**
     * 上传图片
     *
     * @param path
     * @param location
     */
    private void uploadImage(String path, final int location) {
        // Each task captures its own slot index, so callbacks can finish in any order and still
        // write to the right position.
        new UploadImgeTask(getApplication(), path, new UploadImgeTask.UploadListener() {

            @Override
            public void onSuccess(String url) {
                finishCount++;
                photos.set(location, url);

                // applyStar runs on the success that fills the last empty slot; for example, with
                // slots 0 and 2 done, the success for slot 1 leaves no "" and triggers it.
                if (photos.size() == 3 && !photos.contains("")) {
                    applyStar();
                }

                if (finishCount >= 3 && photos.size() < 3) {
                    showError();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                finishCount++;
                // Each failure shows the error at once and re-enables submit, even if other
                // uploads are still running.
                showError();
            }
        })
                .executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 上传身份认证的个人信息
     */
    private void applyStar() {

        // Joins the URLs as "a,b,c," and then drops the trailing comma to get "a,b,c".
        StringBuilder photoStr = new StringBuilder();
        String allPhotos = "";
        for (String photo : photos) {
            photoStr.append(photo).append(",");
        }
        if (photoStr.length() > 0) {
            allPhotos = photoStr.subSequence(0, photoStr.length() - 1).toString();
        }
        // The account comes from SessionManager; experience is sent untrimmed, unlike name and
        // career.
        userStarService.applyStar(editName.getText().toString().trim(),
                editJob.getText().toString().trim(), SessionManager
                        .getmInstance(getApplicationContext()).getAcc(),
                editExpericnce.getText().toString(),
                allPhotos,
                new ServiceResult<Object>(this) {

                    @Override
                    public void success(Object object) {
                        Utils.showToast(getApplicationContext(), "报名成功");

                        // Dismisses the dialog only while it is showing and the activity is not
                        // already finishing.
                        if (progressDialog.isShowing() && !isFinishing()) {
                            progressDialog.dismiss();
                        }

                        finish();
                    }
                });
    }

    /**
     * Shows the upload error, lets the user submit again, and closes the progress dialog under the
     * same guard as in applyStar.
     */
    private void showError() {
        Utils.showToast(getApplicationContext(), R.string.upload_error);
        btnSubmit.setEnabled(true);

        if (progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }
}
