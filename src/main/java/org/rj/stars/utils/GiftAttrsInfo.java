/*
 * Wraps a raw attribute map for one gift and orders such objects by the hitCombo value read from
 * that map.
 */
package org.rj.stars.utils;

import android.util.Log;

import java.util.Map;

class GiftAttrsInfo implements Comparable<GiftAttrsInfo> {

	// 原始属性
	private Map<String, Object> attrsInfo;
	private int hitCombo;

	public GiftAttrsInfo() {
	}

	public GiftAttrsInfo(Map<String, Object> attrsInfo) {
		try {
			this.attrsInfo = attrsInfo;
			// A missing or non-numeric hitCombo throws here; the exception is logged and hitCombo
			// stays 0.
			this.hitCombo = Integer.valueOf(attrsInfo.get("hitCombo").toString());

		} catch (Exception e) {
			Log.e("GiftAttrsInfo", "create GiftAttrsInfo from attrs failed!!!",
					e);
		}
	}

	public Map<String, Object> getAttrsInfo() {
		return attrsInfo;
	}

	public int getHitCombo() {
		return hitCombo;
	}

	@Override
	public int compareTo(GiftAttrsInfo o) {
		if (this.hitCombo > o.hitCombo) {
			return 1;
		}

		if (this.hitCombo < o.hitCombo) {
			return -1;
		}

		return 0;
	}
}
