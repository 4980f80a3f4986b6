/*
 * One recorded user step, filled in through chained setters. appendTo renders it as the formatted
 * time, five spaces, and a description chosen by type. A tap lists the page, event, view id and
 * view type. A resume or pause prints the page with a fixed suffix. Any other type prints only the
 * time and spaces.
 */
package com.bugtags.library.issue.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 记录用户产生的事件
 * 
 */
public class UserActionEvent {
	private String time;
	private String type;
	private String event;
	private String pageName;
	private String viewId;
	private String viewType;

	public UserActionEvent setTime(long time) {
		// Converts the epoch milliseconds at setting time, to the second, in the default locale.
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
		return this;
	}

	public void appendTo(StringBuilder sb) {
		sb.append(time);
		sb.append("     ");

		// type must be set before appendTo is called.
		if (type.equals("tap")) {
			sb.append(pageName);
			sb.append(":");

			if (event != null) {
				sb.append(" Event:(");
				sb.append(event);
				sb.append(")");
			}

			// An empty id, as stored for views without one, still prints as ViewId:(); only null
			// falls back to the bare word View.
			if (viewId != null) {
				sb.append(" ViewId:(");
				sb.append(viewId);
				sb.append(")");
			} else {
				sb.append(" View");
			}

			if (viewType != null) {
				sb.append(" Type:(");
				sb.append(viewType);
				sb.append(")");
			}
		} else if (type.equals("resume")) {
			sb.append(pageName);
			sb.append(": onResumed");
		} else if (type.equals("pause")) {
			sb.append(pageName);
			sb.append(": onPaused");
		}
	}

	public UserActionEvent setPageName(String pageName) {
		this.pageName = pageName;
		return this;
	}

	public UserActionEvent setType(String type) {
		this.type = type;
		return this;
	}

	public UserActionEvent setEvent(String act) {
		this.event = act;
		return this;
	}

	public UserActionEvent setViewId(String viewId) {
		this.viewId = viewId;
		return this;
	}

	public UserActionEvent setViewType(String viewType) {
		this.viewType = viewType;
		return this;
	}
}
