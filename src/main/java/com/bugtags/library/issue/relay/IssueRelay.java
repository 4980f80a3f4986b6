/*
 * Central singleton that assembles issues and routes them to storage and sending. buildIssue
 * gathers a new id, app and device info, collected logs and a storage path. sendIssue saves the
 * issue and hands it to IssueSender. The async entry points wrap these steps in Runnables on
 * AsyncExecutor. The crash path runs on the crashing thread inside CrashHandler, so its work
 * finishes before the process is killed.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.biz.BugtagsConfig;
import com.bugtags.library.biz.DeviceManager;
import com.bugtags.library.issue.DeviceInfo;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueImage;
import com.bugtags.library.issue.IssueLogData;
import com.bugtags.library.issue.log.CrashHandler;
import com.bugtags.library.utils.AsyncExecutor;
import com.bugtags.library.utils.Logger;
import com.bugtags.library.utils.ResultCallback;

import java.io.File;

/**
 * @function Issue管理器，一个遵循单例模式的class，负责所有issue的行为控制，分发。
 */
public class IssueRelay {

	/**
	 * Set by setAppendixHandler and read only on the crash path, where null means no screenshot is
	 * attached.
	 */
	private CrashHandler.AppendixProvider appendixHandler;

	/**
	 * The holder class is initialized once, on first access, so the instance is created when
	 * getInstance first runs.
	 */
	private static class SingletonHolder {
		private static final IssueRelay INSTANCE = new IssueRelay();
	}

	public static IssueRelay getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/** 创建issue对象 */
	Issue buildIssue(int type) {
		Issue issue = new Issue();
		issue.setId(IssueStorage.generateId());
		issue.setType(type);
		issue.setAppInfo(BugtagsConfig.getAppInfo());
		DeviceInfo jira = DeviceManager.getInstance().getDeviceInfo();
		// Device info is collected again on each build before it is attached.
		jira.collect();
		issue.setDeviceInfo(jira);
		IssueLogData data = new IssueLogData();
		data.collect();
		issue.setLogData(data);
		// The path is built from IssueStorage.dir. If prepareDir has not succeeded, dir is null
		// and the path starts with the text null.
		issue.setFilePath(IssueStorage.buildFilePath());
		return issue;
	}
	
	/** 正式发送Issue */
	final void sendIssue(Issue issue) {
		// Any exception from save or send is printed and the issue's files are deleted, so callers
		// never see the exception.
		try {
			issue.save();
			IssueSender.getInstance().send(issue);
		} catch (Exception e) {
			// remove related files
			issue.deleteFiles();

			e.printStackTrace();
		}
	}

	/** 异步构造issue对象 */
	public void buildIssueAsync(final int type, final ResultCallback callback) {
		AsyncExecutor.execute(new BuildIssueTask(this, type, callback));
	}

	/** 异步发送issue */
	public void sendAsync(final Issue issue) {
		AsyncExecutor.execute(new SendIssueTask(this, issue));
	}

	public void setAppendixHandler(CrashHandler.AppendixProvider appendixHandler) {
		this.appendixHandler = appendixHandler;
	}

	public void submitFeedback(String feedback) {
		// A null feedback is logged and ignored; an empty string is still sent.
		if (feedback == null) {
			Logger.d(this, "Feedback content should not be null!");
			return;
		}

		AsyncExecutor.execute(new FeedbackTask(this, feedback));
	}

	/**
	 * Exception Handler 传入Throwable 崩溃日志生成
	 */
	public void handleUncaught(Thread thread, Throwable throwable) {
		// Every exception is printed and swallowed, so CrashHandler can still delegate and end the
		// process.
		try {
			Issue issue = buildIssue(3);
			Logger.d(this, "mExceptionAppendixHandler:" + appendixHandler);
			boolean hasAppendix = false;
			// A screenshot is attached only when crash screenshots are enabled, a provider is set,
			// and the returned path names an existing file.
			if (BugtagsConfig.isCrashWithScreenshot() && appendixHandler != null) {
				String filePath = appendixHandler.getAppendixPath();
				Logger.d(this, "filePath:" + filePath);
				if (filePath != null && new File(filePath).exists()) {
					IssueImage image = new IssueImage();
					image.setPath(filePath);
					issue.setImage(image);
					hasAppendix = true;
				}
			}

			com.bugtags.library.issue.log.ExceptionLog log = new com.bugtags.library.issue.log.ExceptionLog(throwable);
			issue.getLogData().setExceptionLog(log);
			// With a screenshot the issue is only saved to disk, where a later scan of the issue
			// directory such as resendAll can load it. Without one it is sent now.
			if (hasAppendix) {
				issue.save();
			} else {
				// send immediately
				sendIssue(issue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports a caught throwable without a screenshot. It builds the same type 3 issue as the
	 * crash path and saves and sends it on the calling thread.
	 */
	public void reportException(Throwable throwable) {
		try {
			Issue issue = buildIssue(3);

			com.bugtags.library.issue.log.ExceptionLog log = new com.bugtags.library.issue.log.ExceptionLog(throwable);
			issue.getLogData().setExceptionLog(log);
			// send immediately
			sendIssue(issue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 异步重新发送issue */
	public void resendAsync(final Issue issue) {
		AsyncExecutor.execute(new ResendIssueTask(this, issue));
	}

}
