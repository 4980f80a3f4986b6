/*
 * Collects an application form (real name, job, experience text and three photos) and submits it
 * through UserStarService, or shows the status of an existing application passed in the "userStar"
 * extra. Each photo slot opens a picker dialog that launches the camera or the gallery. The chosen
 * image's local path is shown in the slot and stored as that view's tag, and those tags are the
 * only record of the chosen photos. Submitting checks every field and tag, uploads the three files
 * in parallel, and submitApplication sends the joined upload results. initViews must run after the
 * view fields are bound, because every step touches them.
 */
package com.ralsania.lib.activities;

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

import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.UserStarBean;
import com.ralsania.lib.beans.UserType;
import com.ralsania.lib.services.UserStarService;
import com.ralsania.lib.tasks.ImageUploadTask;
import com.ralsania.lib.ui.LoadingDialog2;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.StorageUtils;
import com.ralsania.lib.utils.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Apply star activity
 */
@EActivity(resName = "activity_apply_star")
public class ApplyStarActivity extends BaseActivity {
    /**
     * Target file for a camera capture. It is overwritten with the returned content Uri when an
     * image comes from the gallery, and onActivityResult reads it for both sources.
     */
    private Uri cameraUri;
    /**
     * Photo slot chosen by the last tap, so the picked image lands in the slot that opened the
     * picker.
     */
    private ImageView pendingPhotoView;

    @ViewById(resName = "edit_apply_realname")
    EditText realNameEdit;
    @ViewById(resName = "edit_apply_job")
    EditText jobEdit;
    @ViewById(resName = "edit_apply_experience")
    EditText experienceEdit;
    @ViewById(resName = "iv_apply_photo1")
    ImageView photoView1;
    @ViewById(resName = "iv_apply_photo2")
    ImageView photoView2;
    @ViewById(resName = "iv_apply_photo3")
    ImageView photoView3;
    @ViewById(resName = "edit_apply_realname_pic")
    ImageView realNamePic;
    @ViewById(resName = "edit_apply_job_pic")
    ImageView jobPic;
    @ViewById(resName = "edit_apply_upload_pic")
    ImageView uploadPic;
    @ViewById(resName = "btn_submit")
    Button submitButton;
    @ViewById(resName = "rl_feedback")
    RelativeLayout feedbackLayout;
    @ViewById(resName = "tv_feedback")
    TextView feedbackText;

    /**
     * Non-cancelable progress dialog shown during the uploads; onUploadFailed closes it on error.
     */
    LoadingDialog2 progressDialog;
    Dialog pickerDialog;
    /**
     * One entry per photo slot during upload. uploadPhotos resets it to three empty strings so
     * that indexes 0 to 2 exist before any upload starts.
     */
    List<String> photoPaths;
    int pendingUploads;

    /**
     * Set by lockForm and checked by the photo click handlers, so a locked application cannot
     * change its photos.
     */
    private boolean photosLocked;
    private UserStarService userStarService;

    @AfterViews
    void initViews() {
        photoPaths = new ArrayList<String>();
        userStarService = StarApplication.newApiAdapter.create(UserStarService.class);
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // The three square slots share the width left after 60dp of margins. For example, on a
        // 1080px screen where 60dp is 180px, each side is (1080 - 180) / 3 = 300px.
        int photoWidth = (screenWidth - ScreenUtils.dpToPx(this, 60)) / 3;
        ViewGroup.LayoutParams params = photoView1.getLayoutParams();
        params.height = photoWidth;
        params.width = photoWidth;
        photoView1.setLayoutParams(params);
        ViewGroup.LayoutParams params2 = photoView2.getLayoutParams();
        params2.height = photoWidth;
        params2.width = photoWidth;
        photoView2.setLayoutParams(params2);
        ViewGroup.LayoutParams params3 = photoView3.getLayoutParams();
        params3.height = photoWidth;
        params3.width = photoWidth;
        photoView3.setLayoutParams(params3);
        getActionBar().hide();

        fillFromUserStar();
        setupFocusListeners();
        setupPickerDialog();
    }

    private void setupFocusListeners() {
        realNameEdit.setOnFocusChangeListener(new RealNameFocusListener(this));
        jobEdit.setOnFocusChangeListener(new JobFocusListener(this));
    }

    private void fillFromUserStar() {
        Intent intent = getIntent();
        UserStarBean userStarBean = intent.getParcelableExtra("userStar");
        // With no existing application the form stays editable and submit is enabled. This branch
        // and the state 2 branch are the only ones that enable submit; the others hide it through
        // lockForm.
        if (userStarBean == null) {
            submitButton.setEnabled(true);
            return;
        }

        realNameEdit.setText(userStarBean.getRealname());
        jobEdit.setText(userStarBean.getCareer());
        experienceEdit.setText(userStarBean.getExperience());

        // State 1 shows the passed message and locks the form. It also stores UserType.E on the
        // logged-in user's saved record so the session reflects the new type.
        if (userStarBean.getState() == 1) {
            lockForm();
            ScreenUtils.showToast(getApplicationContext(), R.string.apply_passed);
            UserSession userSession = UserSession.getInstance(getApplicationContext());
            if (userSession.isLoggedIn()) {
                UserBean userBean = userSession.getUser();
                userBean.setType(UserType.E);
                userSession.saveUser(userBean);
            }
        } else if (userStarBean.getState() == 2) {
            ScreenUtils.showToast(getApplicationContext(), R.string.apply_unpassed);
            feedbackLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(userStarBean.getRejectReason())) {
                feedbackText.setText(getString(R.string.apply_star_feedback_reason));
            } else {
                feedbackText.setText(userStarBean.getRejectReason());    
            }
            submitButton.setEnabled(true);
        } else {
            String photoUrlsString = userStarBean.getPhoto();
            String[] photoUrls = photoUrlsString.split(",");
            if (photoUrls.length > 0) {
                StarApplication.imageLoader.displayImage(photoUrls[0], photoView1, StarApplication.defaultImageOptions);
            }
            if (photoUrls.length > 1) {
                StarApplication.imageLoader.displayImage(photoUrls[1], photoView2, StarApplication.defaultImageOptions);
            }
            if (photoUrls.length > 2) {
                StarApplication.imageLoader.displayImage(photoUrls[2], photoView3, StarApplication.defaultImageOptions);
            }
            lockForm();
        }
    }

    /**
     * Disables the text fields, hides submit and the feedback panel, and blocks photo changes
     * through photosLocked. It is used for both the passed state and the catch-all state.
     */
    private void lockForm() {
        photosLocked = true;
        realNameEdit.setEnabled(false);
        jobEdit.setEnabled(false);
        experienceEdit.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.GONE);
    }

    private void setupPickerDialog() {
        // The capture and pick buttons close the dialog after launching their intents; cancel only
        // closes it.
        pickerDialog = new Dialog(this, R.style.my_dialog);
        pickerDialog.setContentView(R.layout.image_picker_dialog);
        pickerDialog.findViewById(R.id.btn_capture_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        pickerDialog.findViewById(R.id.btn_pick_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        pickerDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerDialog.dismiss();
            }
        });

        // The progress dialog is created here, so uploadPhotos depends on initViews having run.
        progressDialog = new LoadingDialog2(this);
        progressDialog.setCancelable(false);
    }

    final void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 57 marks a gallery pick in onActivityResult.
        startActivityForResult(intent, 57);
        pickerDialog.dismiss();
    }

    final void openCamera() {
        try {
            // Creates an empty file under the storage root so its Uri can be passed as
            // EXTRA_OUTPUT, and the camera app writes the image into it. If creation throws, the
            // exception is printed and cameraUri keeps its previous value.
            File dirs = new File(StorageUtils.getRootPath() + "/com.ralsania.lib/Camera");
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            File file = new File(dirs, createImageFileName());
            if (!file.exists()) {
                file.createNewFile();
            }
            cameraUri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 58 marks a camera capture.
        startActivityForResult(intent, 58);
        pickerDialog.dismiss();
    }
  
    /**
     * Millisecond timestamp name. Two captures in the same millisecond reuse one file, because
     * createNewFile runs only when the file is missing.
     */
    private String createImageFileName() {
        return System.currentTimeMillis() + ".jpg";
    }
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 57: picked from gallery, 58: taken with the camera
        if ((requestCode == 57 || requestCode == 58) && resultCode == RESULT_OK) {
            // Only a gallery result supplies its Uri in the intent. For a capture, cameraUri
            // already points at the file passed as EXTRA_OUTPUT.
            if (requestCode == 57) {
                cameraUri = intent.getData();
            }

            if (cameraUri != null) {
                String imagePath = ScreenUtils.getPathFromUri(this, cameraUri);
                // A Uri that ScreenUtils cannot map to a file path is rejected with a toast, and
                // the slot stays unchanged.
                if (imagePath == null) {
                    ScreenUtils.showToast(getApplicationContext(), R.string.unsupport_image_picker);
                    return;
                }

                if (pendingPhotoView == null) {
                    return;
                }

                StarApplication.imageLoader.displayImage("file://" + imagePath, pendingPhotoView, StarApplication.defaultImageOptions);
                pendingPhotoView.setTag(imagePath);
            }
        }
 
        // Other request codes and cancelled results go straight to the base class.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Click(resName = "btn_submit")
    void onSubmitClick() {
        Analytics.eventTracker.onEvent("5.3");
        // Each text field must be non-blank after trimming and each slot must carry a path tag. If
        // anything is missing, one toast is shown and nothing is uploaded.
        if (TextUtils.isEmpty(realNameEdit.getText().toString().trim()) 
                || TextUtils.isEmpty(jobEdit.getText().toString().trim()) 
                || TextUtils.isEmpty(experienceEdit.getText().toString().trim())
                || photoView1.getTag() == null
                || photoView2.getTag() == null
                || photoView3.getTag() == null) {
            ScreenUtils.showToast(this, R.string.apply_data_not_complete);
            return;
        }
        // Disabling submit stops a second tap from starting a duplicate set of uploads;
        // onUploadFailed re-enables it.
        submitButton.setEnabled(false);
        uploadPhotos();
    }

    @Click(resName = "iv_apply_statement")
    void onStatementClick() {
        Analytics.eventTracker.onEvent("5.2");
        Intent intent = new Intent(this, ApplyStarShowActivity_.class);
        startActivity(intent);
    }

    @Click(resName = "iv_apply_photo1")
    void onPhoto1Click() {
        if (!photosLocked) {
            showPicker(photoView1);  
        }
    }

    @Click(resName = "iv_apply_photo2")
    void onPhoto2Click() {
        if (!photosLocked) {
            showPicker(photoView2);
        }
    }

    @Click(resName = "iv_apply_photo3")
    void onPhoto3Click() {
        if (!photosLocked) {
            showPicker(photoView3);
        }
    }

    @Click(resName = "iv_apply_back")
    void onBackClick() {
        finish();
    }

    /**
     * Ignores taps before the dialog exists or while it is open, so pendingPhotoView cannot switch
     * to another slot mid-pick.
     */
    private void showPicker(ImageView imageView) {
        if (pickerDialog == null) {
            return;
        }

        if (pickerDialog.isShowing()) {
            return;
        }

        pendingPhotoView = imageView;
        pickerDialog.show();
    }

    private void uploadPhotos() {
        // Clears results from any earlier attempt and resets pendingUploads before the uploads
        // start. The tag checks below repeat onSubmitClick's, which already required all three.
        photoPaths.clear();
        for (int i = 0; i < 3; i++) {
            photoPaths.add("");
        }
        pendingUploads = 0;
        progressDialog.show();
        if (photoView1.getTag() != null) {
            uploadPhoto(photoView1.getTag().toString(), 0);
        }
        if (photoView2.getTag() != null) {
            uploadPhoto(photoView2.getTag().toString(), 1);    
        }
        if (photoView3.getTag() != null) {
            uploadPhoto(photoView3.getTag().toString(), 2);
        }
    }

    private void uploadPhoto(String photoPath, int position) {
        // Each listener is built with its slot position, the same index uploadPhotos reserved in
        // photoPaths.
        ImageUploadTask imageUploadTask = new ImageUploadTask(getApplication(), photoPath, new PhotoUploadListener(this, position));
        // THREAD_POOL_EXECUTOR lets the uploads run at the same time instead of queueing on
        // AsyncTask's default serial executor.
        imageUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    final void submitApplication() {
        // Joins the slots with commas and drops the trailing one: ["a","b","c"] builds "a,b,c,"
        // and becomes "a,b,c", and an empty list yields "".
        StringBuilder builder = new StringBuilder();
        for (String photoPath : photoPaths) {
            builder.append(photoPath).append(",");
        }
        String photoPathsString = "";
        if (builder.length() > 0) {
            photoPathsString = builder.subSequence(0, builder.length() - 1).toString();
        }
        // Name and job are trimmed, but experience is sent as typed. The user id comes from the
        // current session.
        userStarService.applyStar(realNameEdit.getText().toString().trim(),
                jobEdit.getText().toString().trim(), UserSession.getInstance(getApplicationContext()).getUserId(),
                experienceEdit.getText().toString(), photoPathsString,
                new ApplyStarCallback(this, this));
    }

    /**
     * Re-enables submit so the user can retry. The dialog is dismissed only while it is showing
     * and the activity is not finishing, so a window being torn down is left alone.
     */
    final void onUploadFailed() {
        ScreenUtils.showToast(getApplicationContext(), R.string.upload_error);
        submitButton.setEnabled(true);
        if (progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

}
