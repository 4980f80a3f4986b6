/*
 * Downloads an image through the shared image loader, writes the bitmap to a file, asks the media
 * scanner to index it and reports the outcome as a toast. The background step only starts the
 * load; the listener does the saving. It then posts a message to a Handler bound to the thread
 * that built the task. That Handler shows success (what 1, with a shortened path) or failure (what
 * 2).
 */
package org.rj.stars.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

public class SaveImageTask extends AsyncTask<String, Void, Void>{
	private Context mContext;
	private Handler mHandler;
	public SaveImageTask(Context context){
		mContext = context;
		// The no-argument Handler binds to the constructing thread's Looper, so the task must be
		// created on a thread that has one.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch (msg.what){
					case 1:
						String path = msg.getData().getString("path");
						Utils.showToast(mContext, mContext.getString(R.string.save_success,path));
						break;
					case 2:
						Utils.showToast(mContext, R.string.save_failed);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// Only the first argument is used, as the image URL.
		String url = params[0];
		LogUtil.d("save","save task image url:"+url);
		StarApplication.mImageLoader.loadImage(url, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {				
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				if(bitmap==null){
					Utils.showToast(mContext, R.string.image_load_failed);
					return;
				}
				File f = Utils.saveBitmap(bitmap);
				if(f!=null){
					//update gallery
					updateMediaLib(f.getAbsolutePath());
					Message msg = new Message();
					msg.what =1;
					Bundle bd = new Bundle();
					// Strips the directory three levels above the file from the shown path: for
					// /a/b/c/d/x.jpg that is /a/b, leaving /c/d/x.jpg.
					String roo = f.getParentFile().getParentFile().getParentFile().getAbsolutePath();
					String path = f.getAbsolutePath();
					path = path.replace(roo, "");
					bd.putString("path", path);
					msg.setData(bd);
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {				
			}
		});
		// Returns right after starting the load; saving finishes later in the listener.
		return null;
	}
	
	private void updateMediaLib(String path){
		MediaScannerConnection.scanFile(mContext, new String[]{path}, null,
		        new MediaScannerConnection.OnScanCompletedListener() {
		    public void onScanCompleted(String path, Uri uri) {
		        LogUtil.d("file", "update media complete, path:"+path+"   ,uri:"+uri);
		    }
		});
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

}
