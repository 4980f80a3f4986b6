/*
 * Error callback for a multipart file upload. Any error is logged and reported to the pipeline
 * callback as a failure of the UploadFileTask.
 */
package com.bugtags.library.issue.pipeline;

import com.bugtags.library.utils.Logger;
import com.bugtags.library.vender.volley.Response;
import com.bugtags.library.vender.volley.VolleyError;

/**
 * 文件上传失败的回调
 * 
 */
class UploadErrorListener implements Response.ErrorListener {
	final IssuePipeline.Callback callback;
	final UploadFileTask upload;

	UploadErrorListener(UploadFileTask upload, IssuePipeline.Callback callback) {
		this.upload = upload;
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.d(this, "MultipartRequest Error: " + error);
		callback.onTaskFailed(upload);
	}
}
