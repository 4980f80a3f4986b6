/*
 * Collects an applicant's real name, phone, experience text and three photos for an announcement,
 * then submits an enrollment and can also share the announcement as a blog post. initViews reads
 * the AnnounceBean extra, creates the service clients, sizes the photo squares, wires listeners
 * and prefills the form from the server. Tapping a photo stores that view in pendingImageView and
 * opens the picker dialog. onActivityResult then displays the chosen image and stores its local
 * file path as the view's tag, and those tags decide whether the form is complete. Submitting
 * uploads the three paths in parallel and calls submitEnroll only after three successful uploads;
 * its success may go on to shareAnnounce and postBlog before the activity finishes.
 */
package com.ralsania.lib.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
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
import com.ralsania.lib.R;
import com.ralsania.lib.StarApplication;
import com.ralsania.lib.beans.AnnounceBean;
import com.ralsania.lib.beans.ApplyMessageBean;
import com.ralsania.lib.beans.BlogBean;
import com.ralsania.lib.beans.PostContent;
import com.ralsania.lib.beans.UserBean;
import com.ralsania.lib.beans.VideoBean;
import com.ralsania.lib.compents.LocationHelper;
import com.ralsania.lib.tasks.ImageUploadTask;
import com.ralsania.lib.services.AnnounceService;
import com.ralsania.lib.services.BlogService;
import com.ralsania.lib.services.StarService;
import com.ralsania.lib.ui.LoadingDialog2;
import com.ralsania.lib.utils.Analytics;
import com.ralsania.lib.utils.ScreenUtils;
import com.ralsania.lib.utils.StorageUtils;
import com.ralsania.lib.utils.UserSession;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(resName = "activity_announce_apply")
public class AnnounceApplyActivity extends BaseActivity{
	
	@ViewById(resName = "edit_apply_realname")
	EditText realNameEdit;
	
	@ViewById(resName = "edit_apply_phone")
	EditText phoneEdit;
	
	@ViewById(resName = "edit_apply_experience")
	EditText experienceEdit;
	
	@ViewById(resName = "iv_apply_layout")
	View photoLayout;
	
	@ViewById(resName = "iv_apply_photo1")
	ImageView photoView1;
	
	@ViewById(resName = "iv_apply_photo2")
	ImageView photoView2;
	
	@ViewById(resName = "iv_apply_photo3")
	ImageView photoView3;
	
	@ViewById(resName = "edit_apply_realname_pic")
	ImageView realNamePic;
	
	@ViewById(resName = "edit_apply_phone_pic")
	ImageView phonePic;
	
	@ViewById(resName = "edit_apply_upload_pic")
	ImageView uploadPic;
	
	
	@ViewById(resName = "btn_submit")
	Button submitButton;
	
	@ViewById(resName = "cb_share")
	CheckBox shareCheckBox;
	
	
	@ViewById(resName = "iv_apply_scroll")
	ScrollView scrollView;
	
	@ViewById(resName = "ll_share")
	LinearLayout shareLayout;
	
	
	Dialog pickerDialog;
	
	LoadingDialog2 loadingDialog;
	
	/**
	 * The photo view that the next picker result fills; it is set by showPicker and is not cleared
	 * after a result arrives.
	 */
	private ImageView pendingImageView;
	
	private StarService starService;
	
	private BlogService blogService;
	
	private AnnounceService announceService;
	
	/**
	 * Private and only read in this class, so it stays false and the upload status icon is updated
	 * on every accepted picker result.
	 */
	private boolean skipStatusIcon = false;
	
	/**
	 * Registers with EventBus; onDestroy undoes this registration.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState){
		super.onCreate(savedInstanceState, persistentState);
		EventBus.getDefault().register(this);
	};
	
	
	@AfterViews
	void initViews(){
		setPageId("7.4");
		
		// The launching intent must carry extras with an "AnnounceBean" entry; submitEnroll and
		// shareAnnounce later read its id and picture from this field.
		announceBean = (AnnounceBean)getIntent().getExtras().get("AnnounceBean");
		
		// Must exist before any upload, because upload callbacks append the returned URLs to it.
		picUrls = new ArrayList<String>();
		starService = StarApplication.apiAdapter.create(StarService.class);
		blogService = StarApplication.newApiAdapter.create(BlogService.class);
		announceService = StarApplication.newApiAdapter.create(AnnounceService.class);
		
		layoutPhotos();
		
		setFocusListeners();
		initActionBar();
		// initPickerDialog also creates loadingDialog, so it must run before loadApplyMessage,
		// which shows that dialog at once.
		initPickerDialog();
		
		loadApplyMessage();
	}
	
	/**
	 * The capture and gallery buttons each dismiss the picker after starting their intent; the
	 * loading dialog is made non-cancelable so it cannot be dismissed while a request is running.
	 */
	private void initPickerDialog(){
		pickerDialog = new Dialog(this, R.style.my_dialog);
		pickerDialog.setContentView(R.layout.image_picker_dialog);
		
		pickerDialog.findViewById(R.id.btn_capture_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				captureImage();
				Analytics.EventTracker.onEvent("7.4.2");
			}
		});
		
		pickerDialog.findViewById(R.id.btn_pick_img).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickImageFromGallery();
				Analytics.EventTracker.onEvent("7.4.3");
			}
		});
		
		pickerDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		loadingDialog = new LoadingDialog2(this);
		loadingDialog.setCancelable(false);
	}
	
	private void initActionBar(){
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(R.layout.actionbar_announce_apply);
		View v = actionBar.getCustomView();
		v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * Example: on a 1080 px screen with a 10 px left margin and 20 px padding, each side is (1080
	 * - 20 - 40) / 3 = 340 px.
	 */
	private void layoutPhotos(){
		int leftMargin = ((ViewGroup.MarginLayoutParams) photoView2
				.getLayoutParams()).leftMargin;
		int paddingH = photoLayout.getPaddingLeft();
		// three square photos share the screen width
		int width = (ScreenUtils.getScreenWidth(this) - leftMargin * 2 - paddingH * 2) / 3;
		ViewGroup.LayoutParams lp1 = photoView1.getLayoutParams();
		lp1.height = width;
		lp1.width = width;
		photoView1.setLayoutParams(lp1);
		ViewGroup.LayoutParams lp2 = photoView2.getLayoutParams();
		lp2.height = width;
		lp2.width = width;
		photoView2.setLayoutParams(lp2);
		ViewGroup.LayoutParams lp3 = photoView3.getLayoutParams();
		lp3.height = width;
		lp3.width = width;
		photoView3.setLayoutParams(lp3);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
	}
	 
	 /**
	  * The fail icon appears only when a field loses focus while empty; the success icon appears
	  * on any focus change once the field has text, so an empty field that gains focus keeps its
	  * current icon.
	  */
	 private void setFocusListeners() {
		 realNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			 @Override
			 public void onFocusChange(View v, boolean hasFocus) {
				 if (!hasFocus && TextUtils.isEmpty(realNameEdit.getText())){
					 realNamePic.setImageResource(R.drawable.icon_apply_fail);
				 }else if(!TextUtils.isEmpty(realNameEdit.getText())){
					 realNamePic.setImageResource(R.drawable.icon_apply_success);
				 }
			 }
		 });
		 
		 phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
			 @Override
			 public void onFocusChange(View v, boolean hasFocus) {
				 if (!hasFocus && TextUtils.isEmpty(phoneEdit.getText())){
					 phonePic.setImageResource(R.drawable.icon_apply_fail);
				 }else if(!TextUtils.isEmpty(phoneEdit.getText())){
					 phonePic.setImageResource(R.drawable.icon_apply_success);
				 }
			 }
		 });
	 }
	 
	 /**
	  * Prefills the form from the applicant's saved details; on failure the fields stay as they
	  * were and only the loading dialog is closed.
	  */
	 private void loadApplyMessage(){
		 loadingDialog.show();
		 starService.getApplyMessage(new Callback<ApplyMessageBean>() {
			
			 @Override
			 public void success(ApplyMessageBean message,
					 Response response) {
				 loadingDialog.dismiss();
				 if (message != null){
					 realNameEdit.setText(message.getaRealname());
					 phoneEdit.setText(message.getaPhone());
					 experienceEdit.setText(message.getaRevew());
				 }
			 }
			
			 @Override
			 public void failure(RetrofitError error) {
				 loadingDialog.dismiss();
			 }
		 });
	 }
	 
	 
	 /**
	  * The result for this request carries the chosen image as a content Uri in data.getData().
	  */
	 final void pickImageFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 57);
		pickerDialog.dismiss();
	}
	 
	 /**
	  * Kept in a field across the camera round trip, because the camera writes to this Uri and
	  * onActivityResult reads it back instead of the result intent.
	  */
	 private Uri photoUri;
	 
	 /**
	  * Creates an empty target file named by the current time under the app's Camera folder and
	  * passes its Uri as EXTRA_OUTPUT. If creating the file throws, photoUri keeps its previous
	  * value, which may be null.
	  */
	 final void captureImage() {
		try {
			File destination = new File(StorageUtils.getRootPath() + "/com.ralsania.lib/Camera");
			if (!destination.exists())
				destination.mkdirs();
			File imgFile = new File(destination, newImageFileName());
			if (!imgFile.exists()) {
				imgFile.createNewFile();
			}
			photoUri = Uri.fromFile(imgFile);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 58);
		pickerDialog.dismiss();
	}
	 
	/**
	 * The name is a millisecond timestamp, so two captures in the same millisecond get the same
	 * name; the existing file is then reused because createNewFile is skipped.
	 */
	private String newImageFileName() {
		return System.currentTimeMillis() + ".jpg";
	}
	 
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // 57: picked from gallery, 58: taken with the camera
		 if ((requestCode == 57 || requestCode == 58)
				 && resultCode == Activity.RESULT_OK) {
			 if (requestCode == 57) {
				 photoUri = data.getData();
			 }
			 
			 // If the path cannot be resolved or no photo view is pending, the method returns
			 // early, skipping both the status icon update and the call to super.
			 if (photoUri != null) {
				 String path = ScreenUtils.getImagePath(this, photoUri);
				 if (path == null) {
					 ScreenUtils.showToast(getApplicationContext(), R.string.unsupport_image_picker);
					 return;
				 }
				 if (pendingImageView == null) {
					 return;
				 }
				 StarApplication.imageLoader.displayImage("file://" + path, pendingImageView, StarApplication.defaultImageOptions);
				 // The tag holds the local file path; onSubmitClick checks it and uploadPhotos
				 // uploads it.
				 pendingImageView.setTag(path);
			 }
			 // The icon stays on fail until all three photo views carry a tag.
			 if (!skipStatusIcon) {
				 if (photoView1.getTag() == null
						 || photoView2.getTag() == null
						 || photoView3.getTag() == null) {
					 uploadPic.setImageResource(R.drawable.icon_apply_fail);
				 } else {
					 uploadPic.setImageResource(R.drawable.icon_apply_success);
				 }
				 uploadPic.setVisibility(View.VISIBLE);
			 }
		 }
		 super.onActivityResult(requestCode, resultCode, data);
	 }
	 
	 @Click(resName = "ll_share")
	 void onShareClick(){
		 shareCheckBox.setChecked(!shareCheckBox.isChecked());
	 }
	 
	 /**
	  * Requires the three trimmed texts to be non-empty and all three photos chosen. Disabling the
	  * button stops double submission; each failure or finish path turns it back on.
	  */
	 @Click(resName = "btn_submit")
	 void onSubmitClick(){
		 if (!TextUtils.isEmpty(realNameEdit.getText().toString().trim())
				 && !TextUtils.isEmpty(phoneEdit.getText().toString().trim())
				 && !TextUtils.isEmpty(experienceEdit.getText().toString().trim())
				 && photoView1.getTag() != null
				 && photoView2.getTag() != null
				 && photoView3.getTag() != null){
			 
			 submitButton.setEnabled(false);
			 uploadPhotos();
			 Analytics.EventTracker.onEvent("7.4.1");
		 }else{
			 ScreenUtils.showToast((Context) this, R.string.apply_data_not_complete);
		 }
	 }
	 
	 /**
	  * Joins the uploaded URLs with commas, for example ["a","b","c"] becomes "a,b,c" and an empty
	  * list becomes "". The order follows the order in which uploads finished, not photo order.
	  * The map is sent to the server as one JSON string.
	  */
	 final void submitEnroll(){
			StringBuilder sb = new StringBuilder();
			for (String str : picUrls) {
				sb.append(str).append(",");
			}
			String imgs = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
			Map<String, Object> postData = new HashMap<String, Object>();
			UserBean user = UserSession.getInstance(getApplicationContext()).getUser();
			postData.put("uId", user.getId());
			postData.put("rNickname", user.getNickname());
			postData.put("rPic", imgs);
			postData.put("rRealname", realNameEdit.getText().toString().trim());
			postData.put("rPhone", phoneEdit.getText().toString().trim());
			postData.put("rRevew", experienceEdit.getText().toString().trim());
			postData.put("aId", announceBean.getaId());
			announceService.inserAnnounceEnroll(new Gson().toJson(postData), new Callback<Integer>() {
				
				public void failure(RetrofitError error) {
					ScreenUtils.showToast(getApplicationContext(), R.string.common_data_request_failed);
					submitButton.setEnabled(true);
					if (loadingDialog.isShowing()){
						loadingDialog.dismiss();
					}
				}

				@Override
				public void success(Integer result, Response response) {
					// When sharing is checked, the loading dialog stays up and closing is left to
					// the share path, which always finishes the activity.
					if (result > 0) {
						if (shareCheckBox.isChecked()){
							shareAnnounce();
						}else{
							loadingDialog.dismiss();
							ScreenUtils.showToast(AnnounceApplyActivity.this, R.string.apply_success);
							submitButton.setEnabled(true);
							finish();
						}
					}else{
						ScreenUtils.showToast(getApplicationContext(), R.string.common_data_request_failed);
						submitButton.setEnabled(true);
						loadingDialog.dismiss();
					}
				}
				
			});
	 }
	 
	 @Click(resName = "iv_apply_photo1")
	 void onPhoto1Click(){
		 showPicker(photoView1);
	 }
	 
	 @Click(resName = "iv_apply_photo2")
	 void onPhoto2Click(){
		 showPicker(photoView2);
	 }
	 
	 @Click(resName = "iv_apply_photo3")
	 void onPhoto3Click(){
		 showPicker(photoView3);
	 }
	 
	 /**
	  * Taps are ignored while the picker is already showing, so pendingImageView cannot be
	  * switched while a choice is open.
	  */
	 private void showPicker(ImageView photoView) {
		 if (pickerDialog != null && !pickerDialog.isShowing()) {
			 this.pendingImageView = photoView;
			 pickerDialog.show();
		 }
	 }
	 
	 /**
	  * pendingUploads counts successful uploads and finishedUploads counts every callback. With
	  * two successes and one failure, finished reaches 3 with pending at 2, so onUploadError runs.
	  * With three successes, submitEnroll runs on the third, and the error check then fails
	  * because pending equals 3.
	  */
	 int pendingUploads;
	 int finishedUploads;
	 List<String> picUrls;
	 
	 /**
	  * Resetting the list and both counters lets a retry after a failed round start from zero.
	  * onSubmitClick guarantees all three tags are set, so three uploads always start.
	  */
	 private void uploadPhotos(){
		 picUrls.clear();
		 pendingUploads = 0;
		 finishedUploads = 0;
		 loadingDialog.show();
		 if (photoView1.getTag() != null) {
			 uploadImage(photoView1.getTag().toString());
		 }
		 if (photoView2.getTag() != null) {
			 uploadImage(photoView2.getTag().toString());
		 }
		 if (photoView3.getTag() != null) {
			 uploadImage(photoView3.getTag().toString());
		 }
	 }
	 
	 private void uploadImage(String path) {
		 ImageUploadTask uploadTask = new ImageUploadTask(getApplication(), path, new ImageUploadTask.UploadCallback() {
			
			 @Override
			 public void callback(boolean success, String data) {
				 finishedUploads++;
				 if (success){
					 picUrls.add(data);
					 pendingUploads++;
					 
					 if (pendingUploads == 3){
						 submitEnroll();
					 }
				 }
				 if (finishedUploads >= 3 && pendingUploads < 3){
					 onUploadError();
				 }
			 }
		 });
		 // The thread pool executor runs the three uploads at the same time instead of one after
		 // another.
		 uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	 }
	 
	 final void onUploadError(){
		 ScreenUtils.showToast(getApplicationContext(), R.string.upload_error);
		 submitButton.setEnabled(true);
		 if (loadingDialog.isShowing()){
			 loadingDialog.dismiss();
		 }
	 }
	 
	 AnnounceBean announceBean;
	 
	 /**
	  * Builds a postType 1 blog entry that points at the announcement's id, thumbnail and a fixed
	  * title. getLastLocation returning two values means cached [longitude, latitude] are used
	  * directly; otherwise a fresh location is requested. If that request fails, nothing is
	  * posted, but the application is still reported as a success and the activity finishes.
	  */
	 final void shareAnnounce(){
		 final BlogBean blogBean = new BlogBean.Builder().setContent(
				 getResources().getString(R.string.announce_share_content)).build();
			blogBean.setPostType(1);
			PostContent postContent = new PostContent();
			postContent.setId(announceBean.getaId());
			postContent.setThumb(announceBean.getaPic());
			postContent.setTitle(getResources().getString(R.string.announce_share_title));
			blogBean.setPostContent(postContent);
			
			LocationHelper locationHelper = LocationHelper.getInstance(AnnounceApplyActivity.this);
			double[] coords = locationHelper.getLastLocation();
			if (coords.length != 2) {
				locationHelper.requestLocation(new LocationHelper.LocationCallback() {

					@Override
					public void onSuccess(double[] coord, String address) {
						blogBean.setLongitude(coord[0]);
						blogBean.setLatitude(coord[1]);
						blogBean.setPosition(address);
						postBlog(blogBean);
					}

					@Override
					public void onError() {
						loadingDialog.dismiss();
						ScreenUtils.showToast(AnnounceApplyActivity.this,R.string.apply_success);
						submitButton.setEnabled(true);
						finish();
					}
				});
			} else {
				blogBean.setLongitude(coords[0]);
				blogBean.setLatitude(coords[1]);
				blogBean.setPosition(locationHelper.getAddress());
				postBlog(blogBean);
			}
	 }
	 
	 /**
	  * Copies the blog fields into the request bean and adds video fields only when a video is
	  * set. A failed request is passed to success(0, null), so it takes the same path: a
	  * share-failed toast, then the apply-success toast, then finish.
	  */
	 private void postBlog(BlogBean blogBean) {
		 BlogService.AddPostBean postBean = new BlogService.AddPostBean();
		 postBean.content = blogBean.getContent();
		 postBean.imageList = blogBean.getImages();
		 postBean.latitude = blogBean.getLatitude();
		 postBean.longitude = blogBean.getLongitude();
		 postBean.postType = 1;
		 postBean.postContentObj = blogBean.getPostContent();
		 VideoBean videoBean = blogBean.getVideo();
		 if (videoBean != null) {
		 	postBean.videoId = videoBean.getVideo_id();
		 	postBean.videoPlayUrl = videoBean.getVideo_play_url();
		 	postBean.videoThumb = videoBean.getVideo_thumb();
		 	postBean.videoTitle = videoBean.getVideo_title();
		 	postBean.videoUrl = videoBean.getVideo_url();
		 }
		 blogService.newPostBlog(new Gson().toJson(postBean), new Callback<Integer>() {

			 @Override
			 public void failure(RetrofitError error) {
				 success(0, null);
			 }

			 @Override
			 public void success(Integer result, Response response) {
				 if (result > 0){
					 ScreenUtils.showToast(AnnounceApplyActivity.this,
							 R.string.apply_share_success);
				 }else {
					 ScreenUtils.showToast(AnnounceApplyActivity.this,
							 R.string.apply_share_fail);
				 }
				 loadingDialog.dismiss();
				 ScreenUtils.showToast(AnnounceApplyActivity.this,
						 R.string.apply_success);
				 submitButton.setEnabled(true);
				 finish();
			 }
		 });
	 }
	 
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 EventBus.getDefault().unregister(this);
	 }
}
