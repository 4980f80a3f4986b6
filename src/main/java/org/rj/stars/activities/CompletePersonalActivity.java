/*
 * Collects optional profile details after sign-up: birthday, gender, city and a cropped avatar.
 * They go into a UserBean that is then submitted. Each picker fills the bean and sets the changed
 * flag. The avatar goes through an image picker, a square crop and a JPEG upload before its URL is
 * attached. On confirm, an unchanged form just opens the main screen. Otherwise editUser runs,
 * then updateInfomation reloads the user into the session, with retries, and opens the main
 * screen; the progress dialog field shown on confirm is dismissed by the success and failure
 * callbacks along that chain.
 */
package org.rj.stars.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.AVUserCacheUtils;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.beans.UserBean;
import org.rj.stars.services.UserService;
import org.rj.stars.task.UploadImgeTask;
import org.rj.stars.ui.CityPicker;
import org.rj.stars.ui.GenderPicker;
import org.rj.stars.ui.MyProgressDialog;
import org.rj.stars.ui.imgpicker.ImgPickerActivity;
import org.rj.stars.utils.Gender;
import org.rj.stars.utils.SDCardUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 注册成功后完善个人信息页面
 *
 */
@EActivity(R.layout.activity_complete_personal)
public class CompletePersonalActivity extends BaseActivity implements View.OnClickListener {

    @ViewById
    ImageView ivCompletePersonalHead;
    @ViewById
    Button btnCompletePersonOk;

    /**
     * Holds only what this screen picks: birthday, gender, city, and the avatar set in doComplete.
     */
    private UserBean userBean;
    private MyProgressDialog progressDialog;
    /**
     * Cropped avatar read back after cropping; null means no avatar was chosen, and confirm then
     * submits without uploading.
     */
    private Bitmap bitmap;
    /**
     * outPuturi is the picked source image; cropUri is the empty file the cropper writes into and
     * the bitmap is later read from.
     */
    private Uri outPuturi, cropUri;
    @ViewById(R.id.tv_complete_birth)
    TextView birthView;
    @ViewById(R.id.tv_complete_city)
    TextView cityView;
    @ViewById(R.id.tv_complete_gender)
    TextView genderView;

    /**
     * Date shown when the picker first opens; month is kept 1-based here, so it is shifted by one
     * going into and out of DatePicker.
     */
    private int year = 1990, month = 1, day = 1;

    /**
     * Set by every picker and by a finished crop; while false, confirm skips all server calls.
     */
    private boolean changed = false;

    @AfterViews
    void initActivity() {
        // The avatar view and OK button go through onClick below rather than through @Click
        // handlers like the other rows.
        ivCompletePersonalHead.setOnClickListener(this);
        btnCompletePersonOk.setOnClickListener(this);
        userBean = new UserBean();
        progressDialog = new MyProgressDialog(this);
    }

    @Click(R.id.gl_complete_birthday)
    void pickBrithDay() {
        DatePickerDialog pickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int monthOfYear, int dayOfMonth) {
                year = selectedYear;
                // DatePicker months run 0 to 11; storing 1 to 12 keeps getBirthday's format, e.g.
                // March arrives as 2 and is stored as 3.
                month = monthOfYear + 1;
                day = dayOfMonth;
                userBean.setBirthday(getBirthday());
                // The label shows the age computed from the birthday just stored in the bean, not
                // the date itself.
                birthView.setText("" + Utils.getUserAge(userBean));
                changed = true;
            }
        }, year, month - 1, day);
        // The max date set next is computed in long because 10 * 365 * 24 * 60 * 60 * 1000 =
        // 315,360,000,000 ms exceeds int range; it counts 365-day years, so leap days are not
        // included.
        pickerDialog.setTitle(R.string.datepick_dialog_title);
        // latest selectable birthday is ten years ago
        pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 10L * 365 * 24 * 60 * 60 * 1000);
        pickerDialog.show();
    }

    @Click(R.id.gl_complete_gender)
    void pickGender() {
        GenderPicker genderPicker = new GenderPicker(this);
        genderPicker.setOnGenderSelectedListener(new GenderPicker.onGenderSelectedListener() {
            @Override
            public void onGenderSelected(String gender) {
                genderView.setText(gender);
                changed = true;
                // Only an exact match with the male string maps to M; any other picked value
                // becomes F.
                if (gender.equals(getString(R.string.male))) {
                    userBean.setGender(Gender.M);
                } else {
                    userBean.setGender(Gender.F);
                }
            }
        });
        genderPicker.show();
    }

    @Click(R.id.gl_complete_city)
    void pickCity() {
        CityPicker cityPicker = new CityPicker(this);
        cityPicker.setOnCitySelectedListener(new CityPicker.onCitySelectedListener() {
            @Override
            public void onCitySelected(String city) {
                userBean.setLocal_city(city);
                cityView.setText(city);
                changed = true;
            }
        });
        cityPicker.show();
    }

    @Click
    void skip() {
        // Leaves without sending anything picked on this screen.
        goHome();
    }

    private void chooseHeadPhoto() {

        Intent intent = new Intent(this, ImgPickerActivity.class);
        intent.putExtra("image_count", 1);
        // Request code 100 is matched in onActivityResult; image_count asks the picker for a
        // single image.
        startActivityForResult(intent, 100);

    }

    private String getBirthday() {
        // Builds yyyyMMdd with month and day zero-padded, e.g. 1990, 3, 7 gives 19900307.
        return  "" + year + (month < 10 ? "0"+month : month) + (day < 10 ? "0" + day : day);
    }

    private void doComplete(String avatar) {
        // avatar is the uploaded image URL, or null when no avatar was picked. Success continues
        // to updateInfomation, and failure ends the chain here and closes the dialog.
        final UserService userService = StarApplication.mRestAdapter.create(UserService.class);
        userBean.setAvatar(avatar);
        userService.editUser(userBean, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Utils.showToast(getApplicationContext(), R.string.complete_personal_success);
                updateInfomation();
            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                Utils.showToast(getApplicationContext(), R.string.complete_personal_failed);
            }
        });
    }

    /**
     * Counts getInfo attempts, including the recursive retries below.
     */
    private int retryTimes;
    private void updateInfomation(){
        // Incremented before each request, so a failure retries while the count is at most 3.
        // Attempts 1, 2 and 3 retry and the fourth failure gives up: four requests in all.
        retryTimes++;
        final SessionManager sm = SessionManager.getmInstance(getApplicationContext());
        UserService service = StarApplication.mRestAdapter.create(UserService.class);
        service.getInfo(sm.getID(), new Callback<UserService.UserInfoHolder>() {
            @Override
            public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                SessionManager sm = SessionManager.getmInstance(getApplicationContext());
                // Replaces the session's user with the server's copy, which includes the edit just
                // made.
                sm.updateInfo(userInfoHolder.getUser());
                setResult(RESULT_OK);
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                AVUserCacheUtils.cacheUser(userInfoHolder);
                goHome();
            }

            @Override
            public void failure(RetrofitError error) {
                if (retryTimes <= 3) {
                    updateInfomation();
                }else{
                    error.printStackTrace();
                    if(progressDialog.isShowing())
                        progressDialog.dismiss();
                    // After the last failed attempt the login screen is opened; this activity is
                    // not finished here.
                    startActivity(new Intent(CompletePersonalActivity.this, LoginActivity_.class));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCompletePersonalHead:
                chooseHeadPhoto();
                break;
            case R.id.btnCompletePersonOk:
                // Nothing picked: go home with no request and no dialog.
                if(!changed){
                    goHome();
                    break;
                }
                progressDialog.show();
                // Without an avatar the bean is submitted directly; with one, uploadBitmap's
                // listener calls doComplete with the returned URL.
                if(bitmap == null){
                    doComplete(null);
                }else
                    uploadBitmap();
                break;
            default:
                break;
        }
    }

    private String getPhotoFileName() {
        // Millisecond-timestamp names give successive files distinct names.
        return System.currentTimeMillis()+".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // First stage is the result of chooseHeadPhoto; the second branch below handles the
        // cropper's result.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            List<String> paths = data.getStringArrayListExtra("selected_imgs");
            // Only the first selected path is used; a null or empty list shows the no-image toast.
            if (paths != null && paths.size() != 0) {
                String path = paths.get(0);
                File file = new File(path);
                if (!file.exists()) {
                    Utils.showToast(getApplicationContext(), R.string.no_image);
                } else {
                    outPuturi = Uri.fromFile(file);
                    try{
                        // Creates an empty destination file for the cropper; if this throws,
                        // cropUri keeps its earlier value, which is null the first time.
                        File dir = new File(SDCardUtil.getSDCardPath()+"/org.rj.stars/Avatar");
                        if(!dir.exists())
                            dir.mkdirs();
                        File tmpFile = new File(dir, System.currentTimeMillis()+".jpg");
                        if(!tmpFile.exists())
                            tmpFile.createNewFile();
                        cropUri = Uri.fromFile(tmpFile);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Crops to a square of at most 360 by 360 pixels; the result returns under
                    // Crop.REQUEST_CROP.
                    Crop.of(outPuturi, cropUri).withMaxSize(360, 360).asSquare().start(this);
                }
            } else {
                Utils.showToast(getApplicationContext(), R.string.no_image);
            }
        }else if(requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK){
            if(cropUri == null){
                Utils.showToast(getApplicationContext(), R.string.no_image);
            }else{
                // Marks the form changed so that confirm uploads the avatar even when nothing else
                // was picked.
                bitmap = Utils.getBitmapFromUri(cropUri, this);
                ivCompletePersonalHead.setImageBitmap(bitmap);
                changed = true;
            }
        }

    }

    private void uploadBitmap() {
        if (bitmap == null) {
            Utils.showToast(getApplicationContext(), R.string.image_not_exist);
        } else {
            // This local dialog shadows the field, which is why the failure paths name the
            // activity's dialog explicitly.
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.my_dialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            File file = new File(SDCardUtil.getSDCardPath() + "/orj.rj.stars//Avatar");
            if (!file.exists())
                file.mkdirs();
            final File tmpFile = new File(file, getPhotoFileName());
            if (tmpFile.exists()) {
                tmpFile.delete();
            } else {
                try {
                    tmpFile.createNewFile();

                    // Encodes the bitmap as JPEG at quality 100 in memory, then writes those bytes
                    // to the temporary file passed to the upload task.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    FileOutputStream out = new FileOutputStream(tmpFile);
                    out.write(baos.toByteArray());
                    out.flush();
                    out.close();

                     // On success the listener passes the returned URL to doComplete; both
                     // outcomes delete the temporary file after handling.
                     UploadImgeTask uploadImgeTask = new UploadImgeTask(getApplication(), tmpFile.getAbsolutePath(),
                            new UploadImgeTask.UploadListener() {
                                @Override
                                public void onSuccess(String url) {
                                    progressDialog.dismiss();
                                    doComplete(url);
                                    tmpFile.delete();
                                }

                                @Override
                                public void onFailed(int errorCode) {
                                    // The qualified name reaches the activity's dialog shown on
                                    // confirm, not the local one declared above.
                                    if (CompletePersonalActivity.this.progressDialog.isShowing())
                                        CompletePersonalActivity.this.progressDialog.dismiss();
                                    Utils.showToast(getApplicationContext(), R.string.complete_personal_failed);
                                    tmpFile.delete();
                                }
                            });
                    uploadImgeTask.execute();

                } catch (IOException e) {
                    e.printStackTrace();
                    // Inside this method, this.progressDialog is the field, not the local dialog.
                    if (this.progressDialog.isShowing())
                        this.progressDialog.dismiss();
                    Utils.showToast(getApplicationContext(), R.string.complete_personal_failed);
                }
            }

        }
    }

    private void goHome(){
        Intent intent = new Intent(this, MainActivity_.class);
        // NEW_TASK with CLEAR_TASK clears the current task, so the main screen starts as its root
        // and back does not return to the sign-up screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

}
