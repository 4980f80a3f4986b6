/*
 * Success callback for the issue-creation request, mapping the JSON reply onto the pipeline
 * callback. A ret of 0 marks the pending task succeeded. Any other ret, or a missing ret, marks it
 * failed.
 */
package com.bugtags.library.issue.pipeline;

import com.bugtags.library.issue.Issue;
import com.bugtags.library.utils.JsonObjectWrapper;
import com.bugtags.library.utils.Logger;
import com.bugtags.library.vender.volley.Response;

/**
 * 创建issue的监控回调
 * 
 */
class CreateIssueListener implements Response.Listener<JsonObjectWrapper> {
	final IssuePipeline.Callback callback;
	final CreateIssueTask pending;
	final Issue issue;

	CreateIssueListener(CreateIssueTask pending, IssuePipeline.Callback callback, Issue issue) {
		this.pending = pending;
		this.callback = callback;
		this.issue = issue;
	}

	@Override
	public void onResponse(JsonObjectWrapper response) {
		Logger.d(this, "In onResponse: " + response);
		if (response.has("ret")) {
			int ret = response.getInt("ret");
			if (ret == 0) {
				callback.onTaskSucceed(pending);
			} else if (ret == 100401 || ret == 100505
					|| ret == 100301 || ret == 100303) {
				// delete record
				callback.onTaskFailed(pending);
				Logger.d(this, "ERROR_CREATE_REPEAT Remove: call " + callback);
				// Only these four codes also delete the issue's files once the failure is
				// reported; other failing codes leave the files in place.
				issue.deleteFiles();
			} else {
				callback.onTaskFailed(pending);
			}
		} else {
			callback.onTaskFailed(pending);
		}
	}
}
