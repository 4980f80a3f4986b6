/*
 * Builds an issue of type 4, attaches the feedback text, and sends it through the relay, which
 * saves and dispatches it.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.Issue;

class FeedbackTask implements Runnable {
	final IssueRelay manager;
	final String feedback;

	FeedbackTask(IssueRelay manager, String feedback) {
		this.manager = manager;
		this.feedback = feedback;
	}

	@Override
	public void run() {
		Issue issue = manager.buildIssue(4);
		issue.setFeedback(feedback);
		manager.sendIssue(issue);
	}
}
