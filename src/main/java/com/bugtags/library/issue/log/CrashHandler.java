/*
 * Chains one process-wide uncaught-exception handler in front of whatever default handler existed
 * before it. On a crash it passes the thread and throwable to every registered IssueRelay, then
 * delegates, then ends the process. register reuses the handler when it is already the default, so
 * repeated registrations share one listener map. unregister puts the prior handler back once that
 * map is empty.
 */
package com.bugtags.library.issue.log;

import com.bugtags.library.issue.relay.IssueRelay;

import java.util.Set;
import java.util.WeakHashMap;

/**
 * 设备崩溃监听类，对IssueRelay提供支持
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Supplies a file path that IssueRelay.handleUncaught may attach to a crash report as an
	 * image.
	 */
	public interface AppendixProvider {
		String getAppendixPath();
	}

	/**
	 * The default handler found when this one was installed. When it is null, crashes are printed
	 * to standard error instead.
	 */
	private Thread.UncaughtExceptionHandler previousHandler;
	/**
	 * The Boolean value is never read, and only the keys matter. The weak keys let a relay that is
	 * otherwise unreachable drop out without an unregister call.
	 */
	WeakHashMap<IssueRelay, Boolean> listeners = new WeakHashMap<IssueRelay, Boolean>();

	public CrashHandler(Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
	}

	public static void register(IssueRelay listener) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

		CrashHandler handler;
		// An existing CrashHandler is reused rather than wrapped again, so it does not delegate to
		// itself.
		if (previous instanceof CrashHandler) {
			handler = (CrashHandler) previous;
		} else {
			handler = new CrashHandler(previous);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}

		handler.listeners.put(listener, true);
	}

	public static void unregister(IssueRelay listener) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		if (handler instanceof CrashHandler) {
			CrashHandler myHandler = (CrashHandler) handler;
			myHandler.listeners.remove(listener);
			// The earlier default is restored only when the last listener leaves; while any
			// remain, this handler stays installed.
			if (myHandler.listeners.size() == 0) {
				Thread.setDefaultUncaughtExceptionHandler(myHandler.previousHandler);
			}
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Set<IssueRelay> listenerSet = listeners.keySet();
		for (IssueRelay listener : listenerSet) {
			listener.handleUncaught(thread, ex);
		}

		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, ex);
		} else {
			System.err.printf("Exception in thread \"%s\" \n", thread.getName());
			ex.printStackTrace(System.err);
		}

		// Runs after delegation, so the process ends even if the previous handler returns
		// normally.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}

}
