/*
 * Scans the issue directory once and queues a resend of every file that loads, after resetting its
 * status to 0 and dropping a missing image. Unlike LegacyErrorSender, it does not filter on
 * status. A file that throws while loading or queueing has its issue's files deleted.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.Issue;
import com.bugtags.library.utils.Logger;

import java.io.File;

final class LegacyIssueSender implements Runnable {
	@Override
	public void run() {
		File dirFile = new File(IssueStorage.dir);
		if (dirFile.exists() && dirFile.isDirectory()) {
			File[] files = dirFile.listFiles();
			if (files != null && files.length > 0) {
				for (File file : files) {
					Issue issue = new Issue();
					try {
						issue.loadFrom(file);
						// Status is reset to 0 whatever value was stored.
						issue.setStatus(0);
						Logger.d(IssueStorage.TAG, "send legacy:" + issue);
						IssueStorage.removeMissingImage(issue);
						IssueRelay.getInstance().resendAsync(issue);
					} catch (Exception e) {
						e.printStackTrace();
						Logger.d(this, "error detected, delete issue in file:" + file);
						issue.deleteFiles();
					}
				}
			}
		} else {
			Logger.w(IssueStorage.TAG, "issue dir not exist!");
		}
	}

}
