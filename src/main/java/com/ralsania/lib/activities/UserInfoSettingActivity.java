/*
 * Shows the signed-in user's profile and lets them change avatar, nickname, gender, birthday and
 * region. The view fields are filled by the subclass before initViews loads data from UserSession.
 * Gender, region and birthday changes are written into the session's UserBean, saved, and then
 * sent to UserService.editUser; its callback merges the server's modified user back into the
 * session. Avatar changes pass through the image picker (request 100), then Crop (request 6709),
 * then a JPEG save and an ImageUploadTask upload. After the upload, the new URL is saved and
 * synced through UserInfoLoader. Nickname editing goes to NicknameActivity_ (request 101), and its
 * result only updates the displayed name.
 */
package com.ralsania.lib.activities;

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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.soundcloud.android.crop.Crop;
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.services.UserService;
import com.ralsania.lib.ui.GenderPickerDialog;
import com.ralsania.lib.ui.CityPickerDialog;
import com.ralsania.lib.ui.imgpicker.ImgPickerActivity;
import com.ralsania.lib.utils.Gender;
import com.ralsania.lib.utils.RoundImageView;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.StorageUtils;
import com.ralsania.lib.utils.UserSession;
import com.ralsania.lib.compents.AvatarHelper;
import com.ralsania.lib.tasks.ImageUploadTask;
import com.ralsania.lib.api.UserInfoLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;

/**
 * 修改個人資料
 * 
 */
@EActivity(resName = "activity_userinfo_settings")
public class UserInfoSettingActivity extends BaseActivity{
	/**
	 * These views are assigned in UserInfoSettingActivity_.onViewChanged before initViews runs, so
	 * they must not be used earlier.
	 */
	@ViewById(resName = "iv_usersettings_avatar") RoundImageView avatarView;
	@ViewById(resName = "edt_usersetting_name") TextView nameView;
	@ViewById(resName = "edt_usersetting_gender") TextView genderView;
	@ViewById(resName = "edt_usersetting_age") TextView ageView;
    @ViewById(resName = "edt_usersetting_region") TextView regionView;
    @ViewById(resName = "rl_avatar") View avatarContainer;
    @ViewById(resName = "rlly_user_name") RelativeLayout nameLayout;

    /**
     * The birth date defaults to 1990-01-01 and seeds the date picker. Only BirthdaySetListener
     * changes it, and loadUserInfo does not read the stored birthday into it.
     */
    int birthYear = 1990;
	int birthMonth = 1;
	int birthDay = 1;
	
	/**
	 * Counts the syncUserInfo calls made by uploadAvatar. Starting from 0, a failed call retries
	 * while the count is at most 2. That gives up to three calls in total, after which the count
	 * is reset to 0.
	 */
	int uploadAttempts;

	boolean editing = false;
	
	UserSession userSession; //用于获取当前用户信息
	
	/**
	 * Captured once at load and handed to the nickname editor. A result under request 101 changes
	 * only nameView, not this field.
	 */
	private String nickname; //用于储存用户名
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@AfterViews
	void initViews(){
		loadUserInfo();
	}
	
	private void loadUserInfo(){
		setPageTag("26");
		userSession = UserSession.getInstance(getApplicationContext());
		UserBean userInfo = userSession.getUser();		
		// With no user in the session, the app-wide logout runs and the method returns. In that
		// case the views stay empty and no click listeners are bound.
		if (userInfo == null) {
			StarApplication.getInstance().onLogout();
			return;
		}
		String avatarUrl = userInfo.getAvatar();
		if (!TextUtils.isEmpty(userInfo.getAvatar())){
			UserBean user = new UserBean();
			user.setAvatar(userInfo.getAvatar());
		}
		
		// A null avatar passes an empty string to the image loader. Otherwise AvatarHelper builds
		// a URL sized by the user_setting_avatar_size dimension.
		StarApplication.imageLoader.displayImage(avatarUrl == null ? "" : AvatarHelper.buildAvatarUrl(
                getApplicationContext(), avatarUrl,
                R.dimen.user_setting_avatar_size), avatarView, StarApplication.avatarOptions);

        nameView.setText(userInfo.getNickname());
        nickname = userInfo.getNickname();
        // Any gender other than F is shown as male.
        if(userInfo.getGender() == Gender.F){
            genderView.setText(R.string.complete_personal_female);
        }else {
            genderView.setText(R.string.complete_personal_male);
        }
        // The stored birthday is expected in the compact yyyyMMdd form. formatBirthday turns it
        // into yyyy-MM-dd, or into a placeholder.
        ageView.setText(formatBirthday(userInfo.getBirthday()));
        regionView.setText(userInfo.getLocal_city());

        bindClickListeners();

		initActionBar();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The cropped bitmap is static, so it is cleared when the activity pauses.
		avatarBitmap = null;
	}

    private void bindClickListeners(){
        avatarView.setClickable(true);
        // Both the avatar image and its surrounding container open the same single-image picker.
        avatarView.setOnClickListener(new AvatarClickListener());
        avatarContainer.setOnClickListener(new AvatarContainerClickListener());
        nameLayout.setOnClickListener(new NameClickListener());

        nameView.setEnabled(true);
        genderView.setEnabled(true);
        ageView.setEnabled(true);
        regionView.setEnabled(true);
    }

	/**
	 * Asks the picker for exactly one image, and the result comes back to onActivityResult under
	 * request 100.
	 */
	final void openImagePicker(){
		Intent intent = new Intent(this, ImgPickerActivity.class);
		intent.putExtra("image_count", 1);
		startActivityForResult(intent, 100);
	}

	class AvatarUploadCallback extends AsyncHttpResponseHandler{
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Trace from a count of 0: the first failure has the count at 1 and retries (count 2),
			// the second failure retries (count 3), and the third failure sees 3 > 2 and resets
			// the count to 0.
			if (uploadAttempts > 2) {
				uploadAttempts = 0;
			}else {
				uploadAvatar();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			isUserAvatarChanged = true;
		}
		
	}

	final void uploadAvatar(){
		// The counter is increased before the request, so the failure callback sees the count that
		// includes this attempt. The call syncs the session's user info, not an image file.
		uploadAttempts ++;
		UserInfoLoader.getInstance().syncUserInfo(userSession.getUserInfo(), getApplicationContext(), new AvatarUploadCallback());
	}

	/**
	 * 保存用户头像
	 * 
	 */
	private void saveAvatarBitmap(Bitmap newAvatar, final AvatarSaveCallback avatarSaveListener) {
		// A null bitmap produces only a toast, and the callback is not notified.
		if (newAvatar == null) {
			ScreenUtils.showToast(getApplicationContext(), R.string.image_not_exist);
			return;
		}

		// 将头像缓存在本地，并上传
		ProgressDialog progressDialog = new ProgressDialog(this, R.style.CommonDialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);

		// This folder is different from the crop target folder used in onActivityResult.
		File avatarFilePath = new File(StorageUtils.getStoragePath() + "/orj.rj.stars//Avatar");
		
		if (!avatarFilePath.exists()) {
			avatarFilePath.mkdirs();
		}
		// The file name is built from the current time in milliseconds, so each save normally gets
		// a new file.
		File avatarFile = new File(avatarFilePath, createAvatarFileName());
		if (avatarFile.exists()) {
			avatarFile.delete();
		} else {			
			
			try {
				avatarFile.createNewFile();				
				
				// Compresses the bitmap to JPEG at quality 100 in memory and writes the bytes to
				// the file. It then uploads by file path; the outcome reaches avatarSaveListener
				// through AvatarUploadResultCallback, which also receives the dialog and the file.
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				newAvatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
				final FileOutputStream fo = new FileOutputStream(avatarFile);
				fo.write(out.toByteArray());
				fo.flush();
				fo.close();
				
				ImageUploadTask imgUploadTask = new ImageUploadTask(getApplication(), avatarFile.getAbsolutePath(), 
						new AvatarUploadResultCallback(this, progressDialog, avatarSaveListener, avatarFile));
				imgUploadTask.execute();
			} catch (IOException e) {// 异常时关闭对话框并回调失败
				e.printStackTrace();
				progressDialog.dismiss();
				avatarSaveListener.onSaveFailed();
			}
		}		
	}

	private String createAvatarFileName() {
		// The name is the current epoch milliseconds followed by ".jpg".
		return (System.currentTimeMillis()) + ".jpg";
	}

	/**
	 * These static URIs carry state between the picker step and the crop step. The crop result
	 * step reads croppedImageUri.
	 */
	private static Uri sourceImageUri;
	private static Uri croppedImageUri;

	private static Bitmap avatarBitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			List<String> imgs = intent.getStringArrayListExtra("selected_imgs");
			// A null or empty selection list, an empty path and a missing file all end in the same
			// no_image toast.
			if (imgs != null && imgs.size() != 0) {
				String imgPath = imgs.get(0);
				if (TextUtils.isEmpty(imgPath)) {
					ScreenUtils.showToast(this, R.string.no_image);
					return;
				}
				File sourceImgFile = new File(imgPath);
				if (!sourceImgFile.exists()) {
					ScreenUtils.showToast(this, R.string.no_image);
					return;
				}
				sourceImageUri = Uri.fromFile(sourceImgFile);
				try {
					File targetFolder = new File(StorageUtils.getStoragePath()+"/com.ralsania.lib/Avatar");
					if(!targetFolder.exists()){
						targetFolder.mkdirs();
					}
					
					// An empty target file is created for Crop to write into. If this step throws,
					// croppedImageUri keeps whatever value it had before, which the crop branch
					// checks for null.
					File targetFile = new File(targetFolder, System.currentTimeMillis() + ".jpg");
					if (!targetFile.exists()) {
						targetFile.createNewFile();
					}
				
					croppedImageUri = Uri.fromFile(targetFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
	
				// Requests a square crop from the source into the target URI. The result returns
				// to onActivityResult under request 6709.
				Crop.of(sourceImageUri, croppedImageUri).b(360, 360).asSquare().start(this);
			} else {
				ScreenUtils.showToast(this, R.string.no_image);
			}
		} else if (requestCode == 6709 && resultCode == RESULT_OK) {
			if (croppedImageUri == null) {
				ScreenUtils.showToast(getApplicationContext(), R.string.no_image);
				return;
			}

			// Loads the cropped file, shows it immediately, then starts the save-and-upload chain.
			avatarBitmap = ScreenUtils.loadBitmap(croppedImageUri, this);

			avatarView.setImageBitmap(avatarBitmap);
			onAvatarBitmapChanged(avatarBitmap);
		}else if(requestCode == 101 && resultCode == RESULT_OK){
			// Only the displayed name changes here; the session and the server are not updated by
			// this branch.
			String string = intent.getExtras().getString("NEWUSERNAME");
			if(string != null){
				nameView.setText(string);	
			}
		}
	}

	/**
	 * Bound to the gender view's click by UserInfoSettingActivity_.
	 */
	@Click(resName = "edt_usersetting_gender")
	void showGenderPicker(){
		GenderPickerDialog dialog = new GenderPickerDialog(this);
		dialog.setOnGenderSelectedListener(new GenderSelectedListener());
		dialog.show();
	}

	class GenderSelectedListener implements GenderPickerDialog.OnGenderSelectedListener{
		@Override
		public void onGenderSelected(Gender gender) {
			if (gender == Gender.F) {
				genderView.setText(R.string.complete_personal_female);
			}else {
				genderView.setText(R.string.complete_personal_male);
			}
			// The sequence is: show the choice, save it to the local session, then send the same
			// bean to the server.
			UserSession userSession = UserSession.getInstance(UserInfoSettingActivity.this);
			UserBean userInfo = userSession.getUser();
			userInfo.setGender(gender);
			userSession.saveUser(userInfo);
			updateUser(userInfo);
		}
	}
	
	@Click(resName = "edt_usersetting_region")
	void showRegionPicker() {
		CityPickerDialog dialog = new CityPickerDialog(this);
		dialog.setOnRegionSelectedListener(new RegionSelectedListener());
		dialog.show();
	}

	class RegionSelectedListener implements CityPickerDialog.OnRegionSelectedListener{

		@Override
		public void onRegionSelected(String region) {
			regionView.setText(region);
			UserSession userSession = UserSession.getInstance(UserInfoSettingActivity.this);
			UserBean userInfo = userSession.getUser();
			userInfo.setLocal_city(region);
			userSession.saveUser(userInfo);
			updateUser(userInfo);
		}
		
	}

	@Click(resName = "edt_usersetting_age")
	void showBirthdayPicker(){
		// DatePickerDialog months are zero-based, so the stored 1-based month is reduced by one;
		// the default January opens as month index 0.
		DatePickerDialog dialog = new DatePickerDialog(this, new BirthdaySetListener(), birthYear, birthMonth - 1, birthDay);
		dialog.setTitle(R.string.datepick_dialog_title);
		// The latest selectable date is now minus 10 × 365 days, which is 315,360,000,000 ms. The
		// long literals keep the product from overflowing int.
		dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 10l * 365 * 24 * 60 * 60 * 1000l);
		dialog.show();
	}

	final String getBirthdayCompact(){
		// Zero-pads month and day, so 1990, 3, 7 becomes "19900307".
		return "" + birthYear + (birthMonth < 10 ? ("0" + birthMonth) : birthMonth) +
				(birthDay < 10 ? "0"+birthDay : birthDay);
	}
	
	final String getBirthdayDisplay(){
		// Builds the same date with dashes, so 1990, 3, 7 becomes "1990-03-07".
		return "" + birthYear + "-" + (birthMonth < 10 ? ("0"+ birthMonth) : birthMonth) + "-" +
				(birthDay < 10 ? ("0"+ birthDay) : birthDay);
	}

	private String formatBirthday(String birthday){
		// Anything that is not exactly eight characters shows the placeholder. For example,
		// "19900307" becomes "1990-03-07", and the digits are not checked.
		if(birthday == null || birthday.length() != 8){
			return "未填写";
		}

		return birthday.substring(0, 4) + "-" + birthday.substring(4,6) + "-" + birthday.substring(6,8);
	}

	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_customview_announce);
		View actionBarView = actionBar.getCustomView();
		
		TextView textView = (TextView) actionBarView.findViewById(R.id.tv_title);
		textView.setText("编辑");
		View menuView = actionBarView.findViewById(R.id.iv_more);
		// The menu icon is made invisible rather than gone, so the title keeps its position. The
		// back area finishes the activity.
		menuView.setVisibility(View.INVISIBLE);
		
		// 返回
		View layout_back = actionBarView.findViewById(R.id.layout_back);
		layout_back.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	
	
	/**
	 * 更新个人信息
	 * */
	public void updateUser(UserBean user) {
		UserService service = StarApplication.apiAdapter.create(UserService.class);
		// An empty birthday, or the literal text "null", is replaced with 19900101 on the passed
		// bean before it is sent.
		if(TextUtils.isEmpty(user.getBirthday()) || user.getBirthday().equals("null")) {
			user.setBirthday("19900101");
		}
		service.editUser(user, new UserUpdateCallback(this));
	}
	
	/**
	 * 更新個人信息回調
	 * */
	private static class UserUpdateCallback extends AvoidLeakResultCallback<UserInfoSettingActivity,RequestResult> {

		public UserUpdateCallback(UserInfoSettingActivity activity) {
			super(activity);
		}
		
		@Override
		public void success(UserInfoSettingActivity activity,
				RequestResult result) {
			// The server's modified user is merged into the session under the current id before
			// the error code is checked, so this happens whatever the code is.
			activity.userSession.updateUser(activity.userSession.getUser().getId(), result.getModifyUser());
			String updateMsg = null;
			
			int errcode = result.getError();
			
			// Error code 0 shows a fixed success message; any other code shows the server's
			// message.
			if (errcode == 0) {
				updateMsg = "个人信息更新成功！";
			}else {
				updateMsg = result.getMsg();
			}
			
			ScreenUtils.showToast(activity, updateMsg);
		}

		@Override
		public void failure(UserInfoSettingActivity activity) {
			ScreenUtils.showToast(activity, "个人信息更新失败！");
		}
		
	}
	
	
	private class BirthdaySetListener implements DatePickerDialog.OnDateSetListener {
			
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		
			birthYear = year;
			// Converts the picker's zero-based month back to 1-based before formatting.
			birthMonth = monthOfYear+1;
			birthDay = dayOfMonth;
			ageView.setText(getBirthdayDisplay());
			UserSession userSession = UserSession.getInstance(UserInfoSettingActivity.this);
			
			UserBean userInfo = userSession.getUser();
			// The birthday is stored in the compact yyyyMMdd form that formatBirthday expects.
			userInfo.setBirthday(getBirthdayCompact());
			userSession.saveUser(userInfo);
			updateUser(userInfo);
		}	
		
	}
	
	class AvatarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			openImagePicker();
		}
	}

	class AvatarContainerClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			openImagePicker();
		}
	}

	class NameClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(UserInfoSettingActivity.this, NicknameActivity_.class);
			// The current nickname is passed only when it is non-empty. The result returns under
			// request 101.
			if(!TextUtils.isEmpty(nickname)){
				intent.putExtra("nickname", nickname);
			}
			
			startActivityForResult(intent, 101);
		}
	}
	
	/**
	 * Set to true by a successful sync in AvatarUploadCallback or by onSaved.
	 */
	boolean isUserAvatarChanged = false;

	class AvatarBitmapCallback implements AvatarSaveCallback{

		@Override
		public void onSaveFailed() {
			// If the activity is finishing, the fallback is skipped. Otherwise the avatar
			// previously stored in the session is shown again.
			if (isFinishing()) {
				return;
			}
			UserBean currentUser = userSession.getUser();
			StarApplication.imageLoader.displayImage(currentUser.getAvatar(), avatarView, StarApplication.avatarOptions);
		}

		@Override
		public void onSaved(final String avatarUrl) {
			if(isFinishing()){
				return;
			}
			
			// Saves the uploaded URL to the session, then syncs the user info. A failed sync here
			// is not retried and shows nothing.
			isUserAvatarChanged = true;
			UserBean userInfo = userSession.getUser();
			userInfo.setAvatar(avatarUrl);
			userSession.saveUser(userInfo);
			UserInfoLoader.getInstance().syncUserInfo(userSession.getUserInfo(), UserInfoSettingActivity.this, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					ScreenUtils.showToast(UserInfoSettingActivity.this, "头像更新成功！！！");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				}
			});
		}
	}

	public void onAvatarBitmapChanged(Bitmap avatarBitmap){
		// A null bitmap starts no save.
		if(avatarBitmap != null)
			saveAvatarBitmap(avatarBitmap, new AvatarBitmapCallback());
	}
	
}
