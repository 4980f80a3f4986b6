/*
 * Uploads a local image to Qiniu storage and hands the resulting public URL to a listener. The
 * background step reads a cached upload token from shared preferences and decodes the file. If the
 * token is missing or near expiry, it yields null and requests a new token; the token callback
 * then starts a fresh task that does the upload. The upload runs from onPostExecute, using the
 * host and CDN prefix cached in the same preferences. A 401 response triggers another refresh and
 * retry.
 */
package org.rj.stars.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.rj.stars.R;
import org.rj.stars.StarApplication;
import org.rj.stars.services.QiniuService;
import org.rj.stars.utils.LogUtil;
import org.rj.stars.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadImgeTask extends AsyncTask<String, Void, File> {

	private String path;
	private Context ctx;
	private UploadListener listener;
	private String token;
	/**
	 * When true, object keys get a chat/ segment before the random part.
	 */
	private boolean isIm;
	
	/**
	 * Key formats: the first builds day/hour/minute-second folders, the second a flat timestamp.
	 */
	private static SimpleDateFormat dateformat1 = new SimpleDateFormat(
			"yyMMdd/HH/mmss");
	private static SimpleDateFormat dateformat2 = new SimpleDateFormat(
			"yyMMdd_HHmmss");

	public UploadImgeTask(Context ctx, String path, UploadListener listener) {
		this(ctx, path, listener, false);
	}

	public UploadImgeTask(Context ctx, String path, UploadListener listener, boolean isIm) {
		this.path = path;
		this.ctx = ctx;
		this.listener = listener;
		this.isIm = isIm;
	}

	@Override
	protected File doInBackground(String... params) {
		LogUtil.d("qiniu", "upload in doing background");
		// A null token means a refresh was requested; this task then ends without uploading and
		// leaves the retry to the refresh callback.
		token = getToken();
		if(token==null){
			return null;
		}
		File f = Utils.decodeFile(ctx, path);
		return f;
	}

	@Override
	protected void onPostExecute(final File file) {
	    // Nothing happens without a token, since the refreshed task does the upload.
	    if(token!=null){
	        if(file==null){
	            Utils.showToast(ctx,ctx.getString(R.string.file_not_support));
	            if(listener!=null)
	            	listener.onFailed(-1);
	        }else{
	            // The upload host stored by the last token refresh is used for both zone
	            // addresses.
	            String url = ctx.getSharedPreferences("qiniu_preference", Context.MODE_PRIVATE).getString("qiniu_url", null);
	            Configuration config = new Configuration.Builder()
	                    .connectTimeout(30)     // 链接超时
	                    .responseTimeout(60)    // 服务器响应超时
	                    .zone(new Zone(new ServiceAddress(url), new ServiceAddress(url)))
	                    .build();
	            UploadManager um = new UploadManager(config);
	            um.put(file, getKey(), token,
	            		new UpCompletionHandler() {
	                        @Override
	                        public void complete(String key, ResponseInfo respInfo, JSONObject response) {
	                            file.delete();
	                            if (respInfo.isOK()) {
	                                try {
	                                    String fileKey = response.getString("key");
	                                    LogUtil.d("qiniu","upload success, file key:"+fileKey);
	                                    SharedPreferences pre = ctx.getSharedPreferences("qiniu_preference",Context.MODE_PRIVATE);
	                                    // The final URL is the cached CDN prefix joined directly
	                                    // to the returned key, so the prefix must end with a
	                                    // slash; the built-in default applies until a refresh
	                                    // stores one.
	                                    String t = pre.getString("qiniu_cdn","http://7xkfbr.com2.z0.glb.qiniucdn.com/");
	                                    if(listener!=null){
	                                    	listener.onSuccess(t+fileKey);
	                                    }
	                                } catch (JSONException e) {
	                                    e.printStackTrace();
	                                    if(listener!=null)
	                                    	listener.onFailed(respInfo.statusCode);
	                                }
	                            }else{
	                                if(respInfo.statusCode==404){
	                                    Utils.showToast(ctx,ctx.getString(R.string.file_not_exist,file.getName()));
	                                }else if(respInfo.statusCode==401){
	                                    // Forces a token refresh that re-runs the upload, while
	                                    // the failure below is still reported for this attempt.
	                                    updateQiniuToken(true);
	                                }
	                                if(listener!=null)
	                                	listener.onFailed(respInfo.statusCode);
	                            }
	                        }
	                    }, null);
	        }
	    }
	}

	/**
	 * Times are in seconds. With expires 86400 and a token stored 1800 s ago, 1800+120 < 86400, so
	 * the token is used. Because it is also under 3600 s old, a refresh without re-upload is
	 * requested as well. Stored 86300 s ago, 86420 is not below 86400, so it returns null and
	 * refreshes with upload. Tokens within 120 s of expiry thus count as expired.
	 */
	private String getToken(){
	    String token = null;
	    SharedPreferences preferences = ctx.getSharedPreferences("qiniu_preference",Context.MODE_PRIVATE);
	    int lastTime = preferences.getInt("qiniu_last_time",0);
	    if(lastTime==0){
	    	LogUtil.d("qiniu","no local token, update token");
	    	updateQiniuToken(true);
	    }else{
	    	int expires = preferences.getInt("qiniu_expires", 86400);
	    	int now = (int) (System.currentTimeMillis()/1000);
	    	if(now-lastTime+120<expires){
	    		if(now-lastTime<3600){//1小时
	    			updateQiniuToken(false);
	    		}
	    		token = preferences.getString("qiniu_token",null);
	    		if(token==null){
	    			LogUtil.d("qiniu","token is null, update it");
	    			updateQiniuToken(true);
	    		}
	    	}else{
	    		LogUtil.d("qiniu","token should has out of date, update it");
	    		updateQiniuToken(true);
	    	}
	    }
	    return token;
	}


	/**
	 * Caches the token, upload host, CDN prefix, lifetime and fetch time; with doUpload it
	 * restarts the upload, and on a failed fetch reports -1.
	 */
	public void updateQiniuToken(final boolean doUpload){
		QiniuService qs = StarApplication.mRestAdapter.create(QiniuService.class);
		qs.getToken(new Callback<QiniuService.TokenHolder>() {
			@Override
			public void success(QiniuService.TokenHolder th, Response r) {
		        if(ctx!=null&&th!=null){
		            SharedPreferences p = ctx.getSharedPreferences("qiniu_preference", Context.MODE_PRIVATE);
		            p.edit()
		                    .putString("qiniu_token",th.uptoken)
		                    .putString("qiniu_url",th.upload_url)
		                    .putString("qiniu_cdn",th.cdn_host)
		                    .putInt("qiniu_expires",th.expires)
		                    .putInt("qiniu_last_time",(int)(System.currentTimeMillis()/1000))
		                    .commit();
		            LogUtil.d("qiniu", "token update success, expires:"+th.expires);
		            if(doUpload){
		            	LogUtil.d("qiniu", "restart upload task");
		            	// A new instance is needed because an AsyncTask can be executed only once.
		            	new UploadImgeTask(ctx, path, listener, isIm).execute();
		            }
		        }
			}
			@Override
			public void failure(RetrofitError error) {
	            LogUtil.d("qiniu", "token update failed");
				error.printStackTrace();
				if(doUpload&&listener!=null)
					listener.onFailed(-1);
			}
		});
	}
	
	/**
	 * Builds a key shaped like yyMMdd/HH/mmss/yyMMdd_HHmmss_XXXXXXXX.jpg with random X; with isIm
	 * the tail becomes _chat/XXXXXXXX.jpg.
	 */
	private String getKey(){
		Date now = new Date();
		StringBuffer sb = new StringBuffer();
		sb.append(dateformat1.format(now)).append("/");
		sb.append(dateformat2.format(now)).append("_");
		sb.append(getRandomString(8)).append(".jpg");
		return sb.toString();
	}

	private String getRandomString(int length) { //length表示生成字符串的长度
	    String base = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	    Random random = new Random();
	    StringBuffer sb = new StringBuffer();
	    if(isIm){
	    	sb.append("chat/");
	    }
	    for (int i = 0; i < length; i++) {
	        int number = random.nextInt(base.length());
	        sb.append(base.charAt(number));
	    }
	    return sb.toString();
	}

	/**
	 * onFailed receives the HTTP status, or -1 when the file cannot be decoded or a token fetch
	 * for upload fails.
	 */
	public interface UploadListener {
		public void onSuccess(String url);

		public void onFailed(int code);

	}
}
