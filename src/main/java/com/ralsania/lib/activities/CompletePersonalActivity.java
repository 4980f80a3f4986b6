/*
 * Lets the user set a profile picture, birth date, gender and city, then opens the main screen.
 * Tapping the head image opens an image picker with request code 100. The chosen file is cropped
 * by the Crop library to a square of at most 360×360. The crop result is decoded, shown, and marks
 * the avatar as changed. The OK button goes straight to the main screen when the avatar is
 * unchanged. Otherwise it shows a loading dialog and either writes the bitmap to a JPEG and
 * uploads it, or saves the user without a picture. Dialog selections and network replies go to
 * listener and callback objects that are given this activity.
 */
package com.ralsania.lib.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.task.ImageUploadTask;
import com.ralsania.lib.user.UserInfoLoader;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.ui.CityPickerDialog;
import com.ralsania.lib.ui.GenderPickerDialog;
import com.ralsania.lib.ui.LoadingDialog2;
import com.ralsania.lib.ui.imgpicker.ImgPickerActivity;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.StorageUtils;
import com.ralsania.lib.utils.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The layout and the view fields below are bound by resource name, and they are filled before init
 * runs.
 */
@EActivity(resName = "activity_complete_personal")
public class CompletePersonalActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewById(resName = "ivCompletePersonalHead")
	ImageView headImage;// 头像
	@ViewById(resName = "tv_complete_city")
	TextView cityView;// 城市
	@ViewById(resName = "tv_complete_birth")
	TextView birthView;// 生日
	@ViewById(resName = "tv_complete_gender")
	TextView genderView;// 性别
	@ViewById(resName = "btnCompletePersonOk")
	Button okButton;// 完成

	/**
	 * Set only from a cropped image in onActivityResult; it is the source for the JPEG written in
	 * saveAvatar.
	 */
	private Bitmap avatarBitmap;
	UserBean user;
	LoadingDialog2 loadingDialog;

	/**
	 * Holds the chosen birth date, with month 1-based (1 is January), so the date dialog is given
	 * month - 1 because DatePicker months count from 0.
	 */
	int year = 1990, month = 1, day = 1;

	/**
	 * Becomes true only after a crop result is decoded; it decides whether OK uploads or just
	 * leaves.
	 */
	boolean avatarChanged = false;

	// 初始化
	@AfterViews
	void init() {
		headImage.setOnClickListener(this);
		okButton.setOnClickListener(this);
		// Starts as an empty bean; saveUser sets its avatar before sending it.
		user = new UserBean();

		loadingDialog = new LoadingDialog2(this);
	}

	// 选择年龄
	@Click(resName = "ll_pick_age")
	void showAgePicker() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DateSetListener(this), year, month - 1, day);
		datePickerDialog.setTitle(R.string.datepick_dialog_title);
		// The latest selectable date is now minus 10 × 365 days in milliseconds, so leap days
		// leave the cutoff a few days short of ten calendar years. The 10L keeps the product,
		// 315,360,000,000, in long arithmetic, since it would overflow an int.
		datePickerDialog.getDatePicker().setMaxDate(
				System.currentTimeMillis() - 10L * 365 * 24 * 60 * 60 * 1000);// 最小年龄十岁
		datePickerDialog.show();
	}

	// 选择性别
	@Click(resName = "ll_pick_gender")
	void showGenderPicker() {
		GenderPickerDialog genderPicker = new GenderPickerDialog(this);
		genderPicker.setOnGenderSelectedListener(new GenderSelectListener(this));
		genderPicker.show();
	}

	// 选择城市
	@Click(resName = "ll_pick_city")
	void showCityPicker() {
		CityPickerDialog cityPickerDialog = new CityPickerDialog(this);
		cityPickerDialog.setOnCitySelectedListener(new CitySelectListener(this));
		cityPickerDialog.show();
	}

	// 跳过
	@Click(resName = "btn_complete_skip")
	void skip() {
		gotoMain();
	}

	// 选择头像
	private void pickAvatar() {
		Intent intent = new Intent(CompletePersonalActivity.this,
				ImgPickerActivity.class);
		// Asks the picker for one image; onActivityResult reads the first entry of "selected_imgs"
		// under the same request code 100.
		intent.putExtra("image_count", 1);
		startActivityForResult(intent, 100);
	}

	/**
	 * sourceUri is the picked file. croppedUri is the empty file the cropper writes into, and it
	 * is decoded when Crop.REQUEST_CROP comes back.
	 */
	private Uri sourceUri, croppedUri;

	// 保存用户个人信息
	final void saveUser(String avatarUrl) {
		// A service is created from the shared API adapter on each call, and the whole bean is
		// sent. avatarUrl is null on the path with no bitmap.
		UserService userService = StarApplication.apiAdapter
				.create(UserService.class);
		user.setAvatar(avatarUrl);
		userService.editUser(user, new EditUserCallback(this));
	}

	int retryCount;

	final void uploadAvatar() {
		retryCount++;
		UserSession userSession = UserSession.getInstance(getApplicationContext());
		UserInfoLoader userInfoLoader = UserInfoLoader.getInstance();
		userInfoLoader.loadUserInfo(userSession.getUserId(), getApplicationContext(),
				new RetryCallback(this));
	}

	/**
	 * Pads month and day to two digits after the year. For example, year 1990, month 3, day 7
	 * gives "19900307". The leading + "" makes the whole expression string concatenation rather
	 * than int addition.
	 */
	final String getBirthday() {
		return year + "" + (month < 10 ? ("0" + month) : month) + ""
				+ (day < 10 ? "0" + day : day);
	}

	@Override
	public void onClick(View v) {
		// Both the head image and the OK button were given this listener in init, so the view id
		// tells them apart.
		int id = v.getId();
		if (id == R.id.ivCompletePersonalHead) {
			pickAvatar();
		} else if (id == R.id.btnCompletePersonOk) {
			// 判断头像是否有变化
			if (!avatarChanged) {
				gotoMain();
			} else {
				// The loading dialog stays up during the save or upload; the IOException path in
				// saveAvatar dismisses it.
				loadingDialog.show();
				// Null here only if the crop result decoded to null; the user is then saved with a
				// null avatar.
				if (avatarBitmap == null) {
					saveUser(null);
				} else {
					saveAvatar();// 保存到本地
				}
			}
		}
	}

	/**
	 * The name is the current clock value in milliseconds plus ".jpg", e.g. a value of 1234 gives
	 * "1234.jpg". Two calls in the same millisecond give the same name.
	 */
	private String newAvatarFileName() {
		return System.currentTimeMillis() + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code used by pickAvatar.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {

				List<String> selectImgs = data
						.getStringArrayListExtra("selected_imgs");
				// A missing or empty selection only shows a toast; nothing is cropped.
				if (selectImgs == null || selectImgs.size() == 0) {
					ScreenUtils.showToast(getApplicationContext(), R.string.no_image);
					return;
				}
				String path = selectImgs.get(0);
				File file = new File(path);
				// A path that no longer exists on disk is rejected the same way.
				if (!file.exists()) {
					ScreenUtils.showToast(getApplicationContext(), R.string.no_image);
					return;
				}
				sourceUri = Uri.fromFile(file);

				try {
					// Creates the output folder if needed, and an empty, clock-named target file
					// for the cropper to fill.
					File outFile = new File(StorageUtils.getStoragePath()
							+ "/com.ralsania.lib/Avatar");
					if (!outFile.exists()) {
						outFile.mkdirs();
					}
					File cropped = new File(outFile, System.currentTimeMillis()
							+ ".jpg");
					if (!cropped.exists()) {
						cropped.createNewFile();
					}
					croppedUri = Uri.fromFile(cropped);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Crops to a square of at most 360×360 pixels; the result comes back under
				// Crop.REQUEST_CROP.
				Crop.of(sourceUri, croppedUri)
						.withMaxSize(360, 360).asSquare().start(CompletePersonalActivity.this);
			}
		} else if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == RESULT_OK) {
				// croppedUri stays null if preparing the target file failed before any crop had
				// been prepared.
				if (croppedUri == null) {
					ScreenUtils.showToast(getApplicationContext(), R.string.no_image);
				} else {
					// Decodes the cropped file and shows it at once; setting avatarChanged makes
					// the OK button take the upload path.
					avatarBitmap = ScreenUtils
							.decodeBitmap(croppedUri, CompletePersonalActivity.this);
					headImage.setImageBitmap(avatarBitmap);
					avatarChanged = true;
				}
			}
		}
	}

	/***
	 * 保存裁剪之后的图片数据
	 */

	private void saveAvatar() {

		if (avatarBitmap == null) {
			ScreenUtils.showToast(getApplicationContext(), R.string.image_not_exist);
		} else {

			// This non-cancelable dialog is handed to the upload callback together with the file.
			final ProgressDialog pro = new ProgressDialog(
					CompletePersonalActivity.this, R.style.my_dialog);
			pro.setCanceledOnTouchOutside(false);
			pro.setCancelable(false);

			File calFolder = new File(StorageUtils.getStoragePath()
					+ "/orj.rj.stars//Avatar");
			if (!calFolder.exists()) {
				calFolder.mkdirs();
			}

			final File avatar = new File(calFolder, newAvatarFileName());
			if (avatar.exists()) {
				avatar.delete();
			} else {
				try {
					avatar.createNewFile();
					// write to file
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 100 is the highest JPEG quality. The bytes are buffered in memory,
					// then written to the file in one call.
					avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					FileOutputStream fos = new FileOutputStream(avatar);
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();

					// The upload task gets the file's absolute path; AvatarUploadCallback receives
					// the activity, the dialog and the file.
					ImageUploadTask imageUploadTask = new ImageUploadTask(
							getApplication(), avatar.getAbsolutePath(),
							new AvatarUploadCallback(this, pro, avatar));
					imageUploadTask.execute();

				} catch (IOException e) {
					// On a write failure the loading dialog opened in onClick is closed, and
					// nothing is uploaded.
					e.printStackTrace();
					loadingDialog.dismiss();
				}
			}
		}
	}

	final void gotoMain() {
		// 跳转到MainActivity
		Intent intent = new Intent(CompletePersonalActivity.this,
				MainActivity_.class);
		// CLEAR_TASK together with NEW_TASK starts the main screen in a fresh task and clears the
		// old task's back stack; finish() also ends this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
