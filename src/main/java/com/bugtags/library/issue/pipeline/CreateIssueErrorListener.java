/*
 * Error callback for the issue-creation request. Any error, whatever its kind, is logged and
 * reported to the pipeline callback as a failure of the pending CreateIssueTask.
 */
package com.bugtags.library.issue.pipeline;

import com.bugtags.library.utils.Logger;
import com.bugtags.library.vender.volley.Response;
import com.bugtags.library.vender.volley.VolleyError;

/**
 * 创建issue出错回调
 * 
 */
class CreateIssueErrorListener implements Response.ErrorListener {
	final IssuePipeline.Callback callback;
	final CreateIssueTask pending;

	CreateIssueErrorListener(CreateIssueTask pending, IssuePipeline.Callback callback) {
		this.pending = pending;
		this.callback = callback;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.d(this, "In onErrorResponse: " + error);
		callback.onTaskFailed(pending);
	}
}
