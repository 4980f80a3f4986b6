/*
 * Process-wide store of string key/value pairs, reached only through static methods that lazily
 * create the single instance. put and remove print and swallow any exception. getAll returns the
 * backing map itself, so callers see later changes.
 */
package com.bugtags.library.issue.log;

import java.util.HashMap;

public class CustomData {
	private HashMap<String, String> data = new HashMap<String, String>();

	private static CustomData instance;

	private CustomData() {

	}

	public static synchronized CustomData getInstance() {
		if (instance == null) {
			instance = new CustomData();
		}
		return instance;
	}

	public static void remove(String key) {
		try {
			getInstance().data.remove(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void put(String key, String value) {
		try {
			getInstance().data.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clear() {
		getInstance().data.clear();
	}

	public static HashMap<String, String> getAll() {
		return getInstance().data;
	}
}
