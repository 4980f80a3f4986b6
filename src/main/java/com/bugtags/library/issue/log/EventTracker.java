/*
 * Keeps an in-memory log of user steps in order of arrival: activity resumes and pauses from
 * lifecycle callbacks, and view taps from the click hook, each stored as a UserActionEvent.
 * onActivityResumed records the foreground activity that the pause and click paths then read.
 * Events accumulate until clearEvents is called. buildEventsText renders them one per line.
 */
package com.bugtags.library.issue.log;

import android.app.Activity;
import android.view.View;

import com.bugtags.library.biz.BugtagsConfig;
import com.bugtags.library.biz.LifecycleMonitor;
import com.bugtags.library.hock.ClickListener;

import java.util.ArrayList;

/**
 * 事件监听管理器单例
 * 
 */
public class EventTracker implements LifecycleMonitor.Listener, ClickListener {
	private static EventTracker instance;

	/**
	 * Every access to this list synchronizes on the list itself.
	 */
	private final ArrayList<UserActionEvent> events = new ArrayList<UserActionEvent>();
	/**
	 * Set only by onActivityResumed, and null until the first resume.
	 */
	private Activity currentActivity;

	public static synchronized EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker();
		}

		return instance;
	}

	public static void clearEvents() {
		getInstance().clear();
	}

	public static String getEventsText() {
		return getInstance().buildEventsText();
	}

	private boolean isExcludedActivity(Activity activity) {
		// exclude Bugtags' own activities
		return activity instanceof com.bugtags.library.activity.BugtagsActivity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Names the paused page from the activity last resumed, not from the argument.
		if (!isExcludedActivity(currentActivity)) {
			UserActionEvent e = new UserActionEvent();
			e.setType("pause").setPageName(currentActivity.getClass().getName()).setTime(System.currentTimeMillis());
			addEvent(e);
		}
	}

	@Override
	public void onViewClick(View view) {
		if (BugtagsConfig.isTrackingUserSteps()) {
			// A tap before any resume has no page to attribute it to, so it is dropped.
			if (getInstance().currentActivity == null) {
				return;
			}
			if (!isExcludedActivity(getInstance().currentActivity)) {
				UserActionEvent e = new UserActionEvent();
				e.setTime(System.currentTimeMillis());
				e.setType("tap");
				e.setEvent("click");
				e.setPageName(getInstance().currentActivity.getClass().getName());
				// A null view still produces an event, with viewId and viewType left null.
				if (view != null) {
					String viewId = "";
					try {
						// A view with no assigned id reports a non-positive id and keeps the empty
						// viewId. An id with no resource entry throws, which is printed and also
						// leaves the id empty.
						if (view.getId() > 0) {
							viewId = getInstance().currentActivity.getResources().getResourceEntryName(view.getId());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					e.setViewId(viewId);
					e.setViewType(view.getClass().getName());
				}

				addEvent(e);
			}
		}
	}

	public void addEvent(UserActionEvent e) {
		synchronized (events) {
			events.add(e);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
		if (!isExcludedActivity(currentActivity)) {
			UserActionEvent e = new UserActionEvent();
			e.setType("resume").setPageName(currentActivity.getClass().getName()).setTime(System.currentTimeMillis());
			addEvent(e);
		}
	}

	public void clear() {
		synchronized (events) {
			events.clear();
		}
	}

	public String buildEventsText() {
		synchronized (events) {
			StringBuilder sb = new StringBuilder();
			for (UserActionEvent e : events) {
				e.appendTo(sb);
				sb.append("\n");
			}

			return sb.toString();
		}
	}
}
