/*
 * Shows the signed-in user's profile (avatar, nickname, gender, region, birthday) and lets each be
 * changed, then saves everything when the action bar back button is pressed. A new avatar goes
 * through the image picker, then a square crop, and is kept in a static bitmap until saving. On
 * save, onSave uploads that bitmap first if there is one, and doEdit then sends a user object
 * holding only the changed fields. After a successful edit, updateInfomation fetches the fresh
 * profile, caches it and stores it in the session before the screen finishes with RESULT_OK.
 */
package org.rj.stars.activities;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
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
import org.rj.stars.compents.SizeManager;
import org.rj.stars.services.UserService;
import org.rj.stars.task.UploadImgeTask;
import org.rj.stars.ui.CityPicker;
import org.rj.stars.ui.GenderPicker;
import org.rj.stars.ui.imgpicker.ImgPickerActivity;
import org.rj.stars.utils.Gender;
import org.rj.stars.utils.RoundImageView;
import org.rj.stars.utils.SDCardUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.rj.stars.utils.analytics.AnalyticsAgent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_userinfo_settings)
public class UserInfoSettingActivity extends BaseActivity {

    /**
     * Request codes that let onActivityResult tell picker results from name-edit results; they
     * must stay distinct from each other and from Crop.REQUEST_CROP.
     */
    private static final int REQUEST_IMAGE = 100;
    private static final int REQUEST_EDITUSERNAME = 101;

    @ViewById(R.id.iv_usersettings_avatar)
    RoundImageView ivAvatar;
    @ViewById(R.id.edt_usersetting_name)
    TextView edtName;
    @ViewById(R.id.edt_usersetting_gender)
    TextView edtGender;
    @ViewById(R.id.edt_usersetting_region)
    TextView edtRegion;
    @ViewById(R.id.edt_usersetting_age)
    TextView edtAge;
    @ViewById(R.id.rlly_user_name)
    RelativeLayout rllyUserName;
    @ViewById(R.id.rl_avatar)
    View rlAvatar;
    /**
     * Nickname loaded from the session; it is passed to the name editor, and doEdit compares the
     * field against the session user, not against this value.
     */
    private String oldUserName;
    /**
     * Counts getInfo attempts for the activity's whole lifetime and is never reset.
     */
    private int retryTimes;
    /**
     * Set only by the date dialog, so an untouched birthday field is never sent, even though its
     * text was filled from the profile.
     */
    private boolean isBirthChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void activityInit() {
        init();
    }

    /**
     * Fills the fields from the session user, or sends the user to login and leaves the fields
     * empty when nobody is signed in.
     */
    private void init() {
        setCurrentModuleId("26");
        SessionManager sm = SessionManager.getmInstance(getApplicationContext());
        UserBean user = sm.getUser();
        // 未登录状态下,请求登录
        if (user == null) {
            StarApplication.getInstance().goLogin();
            return;
        }

        String avatar = user.getAvatar();
        if (!TextUtils.isEmpty(user.getAvatar())) {
            UserBean userBean = new UserBean();
            userBean.setAvatar(user.getAvatar());
        }
        // A null avatar loads an empty URL, so the display options decide what appears; otherwise
        // a URL sized to the avatar dimension is requested.
        StarApplication.mImageLoader.displayImage(avatar == null ? "" : SizeManager.getSizeUrlWithRes(getApplicationContext(),avatar,R.dimen.user_setting_avatar_size), ivAvatar,
                StarApplication.avatarDisplayOptions);

        edtName.setText(user.getNickname());
        oldUserName = user.getNickname();
        // Any gender other than F, including an unset one, is shown as male.
        if (user.getGender() == Gender.F) {
            edtGender.setText(R.string.complete_personal_female);
        } else {
            edtGender.setText(R.string.complete_personal_male);
        }
        // The stored birthday is expected as eight digits, for example 19900307, and is shown as
        // 1990-03-07.
        edtAge.setText(getBirthday(user.getBirthday()));
        edtRegion.setText(user.getLocal_city());

        enableEdit();

        initActionBar();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cropped bitmap is static, so clearing it here keeps a later instance from saving an
        // avatar picked on this one.
        bitmap = null;
    }

    /**
     * Both the avatar image and its surrounding row open the same picker.
     */
    private void enableEdit() {
        ivAvatar.setClickable(true);
        ivAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                chooseHeadPhoto();

            }
        });
        rlAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseHeadPhoto();
            }
        });
        // 添加修改用户名的点击事件
        rllyUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current nickname goes to the editor under USERNAME; the new one comes back
                // as NEWUSERNAME in onActivityResult.
                Intent intent = new Intent(UserInfoSettingActivity.this, EditNameActivity_.class);
                intent.putExtra("USERNAME", oldUserName);
                startActivityForResult(intent, REQUEST_EDITUSERNAME);
            }
        });

        edtName.setEnabled(true);
        edtGender.setEnabled(true);
        edtAge.setEnabled(true);
        edtRegion.setEnabled(true);
    }

    private void chooseHeadPhoto() {

        Intent intent = new Intent(this, ImgPickerActivity.class);
        // Limits the picker to one image; onActivityResult only reads the first path anyway.
        intent.putExtra("image_count", 1);
        startActivityForResult(intent, REQUEST_IMAGE);


    }

    /**
     * Refuses to save with an empty nickname and keeps the screen open. A failed avatar upload
     * still saves the other fields, passing null so the avatar is left out.
     */
    private void onSave(Bitmap bm) {
        if (TextUtils.isEmpty(edtName.getText().toString())) {
            Utils.showToast(getApplicationContext(), R.string.nickname_can_not_null);
        } else if (bm != null) {
            uploadBitmap(bm, new OnImageUploadComplete() {
                @Override
                public void success(String imageUrl) {
                    doEdit(imageUrl);
                }

                @Override
                public void failure() {
                    Utils.showToast(UserInfoSettingActivity.this, R.string.avatar_upload_failed);
                    doEdit(null);
                }
            });
        } else {
            doEdit(null);
        }
    }

    /**
     * Builds a sparse UserBean so the server receives only fields that differ from the session
     * user, and finishes without a request when nothing differs.
     */
    private void doEdit(String avatarUrl) {
        SessionManager sm = SessionManager.getmInstance(getApplicationContext());
        UserBean olderUser = sm.getUser();
        UserBean newUser = new UserBean();

        boolean isChanged = false;

        if (avatarUrl != null && olderUser != null) {
            if (!avatarUrl.equals(olderUser.getAvatar())) {
                newUser.setAvatar(avatarUrl);
                isChanged = true;
            }
        }

        if (olderUser != null) {
            if (!edtName.getText().toString().trim().equals(olderUser.getNickname())) {
                newUser.setNickname(edtName.getText().toString().trim());
                isChanged = true;
            }
        }
        // Gender is always put in the request when the field has text, but it counts as a change
        // only if it differs; text equal to the female string maps to F, and anything else maps to
        // M.
        if (!TextUtils.isEmpty(edtGender.getText().toString().trim())) {
            String gender = edtGender.getText().toString().trim();
            if (gender.equals(getString(R.string.female))) {
                newUser.setGender(Gender.F);
            } else {
                newUser.setGender(Gender.M);
            }
            if (olderUser.getGender() != newUser.getGender()) {
                isChanged = true;
            }
        }
        // Uses the compact form, for example 19900307, not the dashed text shown in the field.
        if (isBirthChange) {
            newUser.setBirthday(getBirthday());
            isChanged = true;
        }
        if (!TextUtils.isEmpty(edtRegion.getText().toString().trim())) {
            String city = edtRegion.getText().toString().trim();
            if (!city.equals(olderUser.getLocal_city())) {
                newUser.setLocal_city(city);
                isChanged = true;
            }
        }

        if (!isChanged) {
            finish();
        } else {
            UserService userService = StarApplication.mRestAdapter.create(UserService.class);
            userService.editUser(newUser, new Callback<Response>() {

                @Override
                public void success(Response response, Response response2) {
                    Utils.showToast(getApplicationContext(), R.string.modify_success);
                    updateInfomation();
                    // 统计 埋点
                    AnalyticsAgent.singleClick("26.1");
                }

                @Override
                public void failure(RetrofitError error) {
                    error.printStackTrace();
                    if (error.getResponse() != null) {
                        // The server answers 410 when the nickname is already taken; every other
                        // failure, including one with no response, gets the generic message.
                        if (error.getResponse().getStatus() == 410) {
                            Utils.showToast(getApplicationContext(),
                                    R.string.nickname_already_exists);
                        } else {
                            Utils.showToast(getApplicationContext(), R.string.modify_failed);
                        }
                    } else {
                        Utils.showToast(getApplicationContext(), R.string.modify_failed);
                    }

                }
            });
        }
    }

    /**
     * Increments before each request, and a failure retries while the count is at most 3. Starting
     * from 0, that allows at most four getInfo requests, after which the screen stays open with no
     * message.
     */
    private void updateInfomation() {
        retryTimes++;
        SessionManager sm = SessionManager.getmInstance(getApplicationContext());

        UserService service = StarApplication.mRestAdapter.create(UserService.class);
        service.getInfo(sm.getID(), new Callback<UserService.UserInfoHolder>() {
            @Override
            public void success(UserService.UserInfoHolder userInfoHolder, Response response) {
                // Refreshes both the chat user cache and the session before reporting RESULT_OK,
                // so callers see the saved profile.
                AVUserCacheUtils.cacheUser(userInfoHolder);
                SessionManager sm = SessionManager.getmInstance(getApplicationContext());
                sm.updateInfo(userInfoHolder.getUser());
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                if (retryTimes <= 3) {
                    updateInfomation();
                }
            }
        });
    }

    /**
     * Writes the bitmap to a timestamped JPEG under the avatar folder, uploads it, and reports the
     * URL or failure through the callback; the temp file is deleted after either upload outcome.
     */
    private void uploadBitmap(Bitmap bm, final OnImageUploadComplete onLoadComplete) {
        // With no bitmap, neither callback runs, so no save follows.
        if (bm == null) {
            Utils.showToast(getApplicationContext(), R.string.image_not_exist);
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.CommonDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        File photoDir = new File(SDCardUtil.getSDCardPath() + "/orj.rj.stars//Avatar");
        if (!photoDir.exists()) {
            photoDir.mkdirs();
        }
        final File photoFile = new File(photoDir, getPhotoFileName());
        if (photoFile.exists()) {
            photoFile.delete();
        } else {
            try {
                photoFile.createNewFile();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality; the whole image is buffered in memory
                // before being written.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                FileOutputStream out = new FileOutputStream(photoFile);
                out.write(baos.toByteArray());
                out.flush();
                out.close();

                // The listener dismisses the dialog and calls back first, then deletes the temp
                // file.
                new UploadImgeTask(getApplication(), photoFile.getAbsolutePath(),
                        new UploadImgeTask.UploadListener() {
                            @Override
                            public void onSuccess(String url) {
                                progressDialog.dismiss();
                                onLoadComplete.success(url);
                                photoFile.delete();
                            }

                            @Override
                            public void onFailed(int errorCode) {
                                progressDialog.dismiss();
                                onLoadComplete.failure();
                                photoFile.delete();
                            }
                        }).execute();
            } catch (IOException e) {
                // Any I/O error while creating or writing the file is reported as a failed upload,
                // so onSave still saves the other fields.
                e.printStackTrace();
                progressDialog.dismiss();
                onLoadComplete.failure();
            }
        }
    }

    /**
     * Millisecond timestamp names keep successive temp files from clashing.
     */
    private String getPhotoFileName() {
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * Routes three results: a picked image starts a crop, a finished crop becomes the pending
     * avatar, and an edited name replaces the name field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // 添加判断图片是否是文件，
            // 不是文件生成时候，设置outputput崩溃
            List<String> paths = data.getStringArrayListExtra("selected_imgs");
            // An empty or missing list, or a path to a file that no longer exists, shows the
            // no-image message and starts no crop.
            if (paths != null && paths.size() != 0) {
                String path = paths.get(0);
                File file = new File(path);
                if (!file.exists()) {
                    Utils.showToast(this, R.string.no_image);
                } else {
                    // The picked file is the crop source; a new empty timestamped file under the
                    // avatar folder becomes the crop target.
                    outPuturi = Uri.fromFile(file);
                    try {
                        File photoDir = new File(SDCardUtil.getSDCardPath()
                                + "/org.rj.stars/Avatar");
                        if (!photoDir.exists()) {
                            photoDir.mkdirs();
                        }
                        File photoFile = new File(photoDir, System.currentTimeMillis() + ".jpg");
                        if (!photoFile.exists()) {
                            photoFile.createNewFile();
                        }
                        cropUri = Uri.fromFile(photoFile);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // Crops to a square of at most 360 by 360 pixels, and the result returns with
                    // Crop.REQUEST_CROP.
                    Crop.of(outPuturi, cropUri).withMaxSize(360, 360).asSquare().start(this);
                }

            } else {
                Utils.showToast(this, R.string.no_image);
            }

        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            if (cropUri == null) {
                Utils.showToast(getApplicationContext(), R.string.no_image);
            } else {
                // The cropped image is only previewed here; it is uploaded when the user leaves
                // through the back button.
                bitmap = Utils.getBitmapFromUri(cropUri, this);
                ivAvatar.setImageBitmap(bitmap);
            }

        } else if (requestCode == REQUEST_EDITUSERNAME && resultCode == RESULT_OK) {
            // A null name leaves the field as it was.
            String newUserName = data.getExtras().getString("NEWUSERNAME");
            if (newUserName != null) {
                edtName.setText(newUserName);
            }
        }

    }
    @Click(R.id.edt_usersetting_gender)
    void pickGender(){
        GenderPicker picker = new GenderPicker(UserInfoSettingActivity.this);
        picker.setOnGenderSelectedListener(new GenderPicker.onGenderSelectedListener() {
            @Override
            public void onGenderSelected(String gender) {
                edtGender.setText(gender);
            }
        }); picker.show();
    }
    @Click(R.id.edt_usersetting_region)
    void pickCity(){
        final CityPicker picker = new CityPicker(UserInfoSettingActivity.this);
        picker.setOnCitySelectedListener(new CityPicker.onCitySelectedListener() {
            @Override
            public void onCitySelected(String city) {
                edtRegion.setText(city);
            }
        });
        picker.show();
    }
    @Click(R.id.edt_usersetting_age)
    void pickBrithDay(){
        // The dialog opens on the stored date, first 1990-01-01; DatePickerDialog counts months
        // from 0, so month is passed minus one.
        DatePickerDialog pickerDialog = new DatePickerDialog(UserInfoSettingActivity.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Converts the 0-based month back to 1-based, so picking March stores
                        // month 3 and shows 1990-03-07 for day 7.
                        UserInfoSettingActivity.this.year = year;
                        month = monthOfYear + 1;
                        day = dayOfMonth;
                        edtAge.setText(getBirthday1());
                        isBirthChange = true;
                    }
                }, year, month - 1, day);
        pickerDialog.setTitle(R.string.datepick_dialog_title);
        // 315360000000 ms is 3650 days, so the latest selectable date is ten 365-day years before
        // now.
        pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 315360000000l);
        pickerDialog.show();
    }
    /**
     * Birthday parts chosen in the date dialog; month is 1-based.
     */
    private int year = 1990;
    private int month = 1;
    private int day = 1;



    /**
     * Zero-pads month and day, so 1990, 3, 7 gives 19900307.
     */
    private String getBirthday() {
        return "" + year + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
    }

    /**
     * Same date with dashes, for example 1990-03-07, for display.
     */
    private String getBirthday1() {
        return "" + year + "-" + (month < 10 ? "0" + month : month) + "-"
                + (day < 10 ? "0" + day : day);
    }

    /**
     * Any value that is null or not exactly eight characters shows the fixed unfilled text
     * instead.
     */
    private String getBirthday(String birthday) {
        if (birthday == null || birthday.length() != 8) {
        } else {
            return birthday.substring(0, 4) + "-" + birthday.substring(4, 6) + "-"
                    + birthday.substring(6, 8);
        }
        return "未填写";
    }

    /**
     * Static, so the pending avatar and crop URIs are shared by every instance of this screen.
     */
    private static Bitmap bitmap;
    private static Uri outPuturi;
    private static Uri cropUri;

    /**
     * Lets uploadBitmap report the uploaded image URL, or a failure, back to onSave.
     */
    interface OnImageUploadComplete {
        void success(String imageUrl);

        void failure();
    }

    /**
     * Replaces the action bar with a custom view whose back control saves instead of simply
     * leaving.
     */
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_customview_announce);

        // 设置标题
        View customView = actionBar.getCustomView();
        TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
        tvTitle.setText("编辑");

        customView.findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);

        // 后退监听
        customView.findViewById(R.id.layout_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saving may upload the pending avatar first; the screen closes only after a
                // successful save or when nothing changed.
                onSave(bitmap);
            }
        });

    }
}
