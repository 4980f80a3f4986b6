/*
 * Builds an issue of the given type through IssueRelay.buildIssue when run, then hands it, with
 * the relay as source, to an optional callback. When the callback is null, the built issue is only
 * logged.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.Issue;
import com.bugtags.library.utils.Logger;
import com.bugtags.library.utils.ResultCallback;

class BuildIssueTask implements Runnable {
	final IssueRelay manager;
	final int type;
	final ResultCallback callback;
	BuildIssueTask(IssueRelay manager, int type, ResultCallback callback) {
		this.manager = manager;
		this.type = type;
		this.callback = callback;
	}

	@Override
	public void run() {
		Issue issue = manager.buildIssue(type);
		Logger.d(this, "build issue async succeed:" + issue);
		if (callback != null) {
			callback.onResult(manager, issue);
		}
	}
}
