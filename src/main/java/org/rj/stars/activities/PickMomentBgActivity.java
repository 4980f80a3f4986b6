/*
 * Changes the background image of the user's moments page. The image comes from the in-app picker
 * or the camera, and both sources meet in captureUri. It is then cropped to a 5:3 frame into a new
 * file under the SD card, and that file's path is uploaded with UploadImgeTask. The returned URL
 * is sent to MomentService, and the server's reply is saved in the session before the screen
 * finishes. One progress dialog spans both the upload and the post and is dismissed by whichever
 * step ends the flow.
 */
package org.rj.stars.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.services.MomentService;
import org.rj.stars.task.UploadImgeTask;
import org.rj.stars.ui.MyProgressDialog;
import org.rj.stars.ui.imgpicker.ImgPickerActivity;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.SDCardUtil;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_pick_moment_bg)
public class PickMomentBgActivity extends BaseActivity {
    /**
     * Request codes that tell the results apart in onActivityResult; the crop result arrives under
     * Crop.REQUEST_CROP instead.
     */
    private static final int PICK_IMG=101;
    private static final int CAPTURE_IMG=102;
    private static final int EDIT_IMG=103;
    /**
     * Destination file of the crop, created before the crop starts and read again when the crop
     * result returns.
     */
    private Uri editUri;
    /**
     * Source image for cropping: set by the camera launch, or overwritten with the picked file so
     * both paths share the crop step.
     */
    private Uri captureUri;
    private MyProgressDialog progressDialog;
    private boolean canceled=false;

    @Click(R.id.action_pick)
    void pickPhoto(){
        Intent intent = new Intent(this, ImgPickerActivity.class);
        // Limits the picker to a single image; only the first returned path is used anyway.
        intent.putExtra("image_count", 1);
        startActivityForResult(intent, PICK_IMG);
    }

    @Click(R.id.action_capture)
    void capturePhoto(){
        // Kept because onActivityResult crops this URI for the camera result and never reads the
        // returned intent for it.
        captureUri=Utils.startCamera(this,CAPTURE_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==CAPTURE_IMG||requestCode==PICK_IMG){
            if(resultCode==RESULT_OK){
                if(requestCode==PICK_IMG){
                    // The picker returns file paths, not URIs, under this key; an empty or missing
                    // list ends the flow with a toast.
                    List<String> selectedImages = data.getStringArrayListExtra("selected_imgs");
                    if (selectedImages == null || selectedImages.size() == 0) {
                        Utils.showToast(getApplicationContext(),R.string.no_image);
                        return;
                    }
                    String path=selectedImages.get(0);
                    File file=new File(path);
                    if(!file.exists()){
                        Utils.showToast(getApplicationContext(),R.string.no_image);
                        return;
                    }
                    captureUri=Uri.fromFile(file);
                }
                // Without a source URI the result is ignored and no crop is started.
                if(captureUri!=null) {
                    try {
                        File folder = new File(SDCardUtil.getSDCardPath() + "/org.rj.stars/Camera");
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // Named after the current millisecond time, so each crop writes to a new
                        // file rather than overwriting an earlier background.
                        File file = new File(folder, System.currentTimeMillis() + ".jpg");
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        editUri = Uri.fromFile(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A 900x540 limit is itself 5:3, so the largest output fills the frame
                    // exactly, for example 1800x1080 is scaled down to 900x540.
                    Crop.of(captureUri, editUri).withMaxSize(900,540).withAspect(5,3).start(this);
                }
            }
        }else if(requestCode==Crop.REQUEST_CROP){
            if(resultCode==RESULT_OK){
                // editUri is a file URI here, so getRealFilePath turns it directly into its path.
                if(editUri!=null){
                    String path=getRealFilePath(editUri);
                    if(TextUtils.isEmpty(path)){
                        Utils.showToast(getApplicationContext(),R.string.image_not_exist);
                    }else {
                        uploadImage(path);
                    }
                }else {
                    Utils.showToast(getApplicationContext(), R.string.no_image);
                }
            }
        }
    }

    private String getRealFilePath(Uri uri) {
        String realPath = null;

        if (uri == null){
            return realPath;
        }

        String scheme = uri.getScheme();
        if (scheme == null){
            realPath = uri.getPath();
        }
        else if (ContentResolver.SCHEME_FILE.equals(scheme)){
            realPath = uri.getPath();
        }
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)){
            // Only the first row is read, and the cursor is closed whether or not a row was found.
            Cursor cursor = this.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
            if (null != cursor){
                if (cursor.moveToFirst()){
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1){
                        realPath = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return realPath;

    }

    private void uploadImage(String path){
        // Created once and reused on later attempts; outside touches cannot dismiss it while the
        // upload runs.
        if(progressDialog==null){
            progressDialog=new MyProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();

        new UploadImgeTask(getApplication(), path, new UploadImgeTask.UploadListener() {
            @Override
            public void onSuccess(String url) {
                // The dialog stays up on upload success; postBg dismisses it when the server
                // replies.
                postBg(url);
            }

            @Override
            public void onFailed(int errorCode) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Utils.showToast(getApplicationContext(),R.string.upload_image_failed);
            }
        }).execute();
    }

    private void postBg(String url){
        MomentService momentService= StarApplication.mRestAdapter.create(MomentService.class);
        momentService.changeMomentBg(url,new Callback<MomentService.BgHolder>() {
            @Override
            public void success(MomentService.BgHolder bgHolder, Response response) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Utils.showToast(getApplicationContext(),R.string.change_moment_bg_success);
                // Stores the value the server returns, not the uploaded URL, as the current
                // background.
                SessionManager.getmInstance(getApplicationContext()).saveMbg(bgHolder.bg);
                LogUtil.d("moment","new bg_circle:"+bgHolder.bg);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                Utils.showToast(getApplicationContext(),R.string.change_moment_bg_failed);
            }
        });
    }
}
