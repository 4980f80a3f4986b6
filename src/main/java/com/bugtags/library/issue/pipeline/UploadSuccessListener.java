/*
 * Success callback for a multipart file upload. When the reply's ret is 0, it stores data.key on
 * the UploadFileTask; otherwise it stores ret as errorCode. The task is then reported succeeded
 * only if it holds a non-empty key.
 */
package com.bugtags.library.issue.pipeline;

import android.text.TextUtils;

import com.bugtags.library.utils.JsonObjectWrapper;
import com.bugtags.library.utils.Logger;
import com.bugtags.library.vender.volley.Response;

/**
 * 开始文件上传成功的回调
 * 
 */
class UploadSuccessListener implements Response.Listener<JsonObjectWrapper> {
	final IssuePipeline.Callback callback;
	final UploadFileTask upload;

	UploadSuccessListener(UploadFileTask upload, IssuePipeline.Callback callback) {
		this.upload = upload;
		this.callback = callback;
	}

	@Override
	public void onResponse(JsonObjectWrapper response) {
		Logger.d(this, "MultipartRequest Succeed: " + response);

		if (response.has("ret")) {
			int ret = response.getInt("ret");
			if (ret == 0) {
				JsonObjectWrapper data = response.getJsonObject("data");
				upload.key = data.getString("key");
			} else {
				upload.errorCode = response.getInt("ret");
			}
		}

		// The outcome depends on the key field rather than on ret, so a key already on the task
		// counts as success even when this reply has no ret.
		if (!TextUtils.isEmpty(upload.key)) {
			// complete
			callback.onTaskSucceed(upload);
		} else {
			callback.onTaskFailed(upload);
		}
	}

}
