/*
 * Groups gift attribute maps into one priority queue per combo key and serves them on two lanes,
 * first and second, each bound to at most one key. offer files a gift and binds its key to a free
 * lane. pollFir and pollSec drain their lane's key, then rebind the lane to another waiting key.
 * Map and lane changes happen under the instance lock.
 */
package org.rj.stars.utils;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class GiftQueue {

	/**
	 * Insertion-ordered, so when keys tie on max hit combo during rebinding, the earliest-added
	 * key wins.
	 */
	private LinkedHashMap<String, PriorityBlockingMaxQueue> uidMap = new LinkedHashMap<String, PriorityBlockingMaxQueue>();

	private volatile int firHitCombo = 0;
	private volatile int secHitCombo = 0;
	private volatile String firHitComboId = "";
	private volatile String secHitComboId = "";

	public void offer(Map<String, Object> attrs) {
		try {
			String hitComboId;
			if (attrs.get("hitComboId") != null) {
				hitComboId = attrs.get("hitComboId").toString();
			} else {
				// Without an explicit id the key is uid followed by giftId, e.g. uid "12" and
				// giftId "3" give "123".
				hitComboId = attrs.get("uid").toString() + attrs.get("giftId").toString();
			}
			GiftAttrsInfo info = new GiftAttrsInfo(attrs);
			int hitCombo = info.getHitCombo();
			synchronized (this) {
				PriorityBlockingMaxQueue queue = uidMap.get(hitComboId);
				if (queue == null) {
					PriorityBlockingMaxQueue tempQueue = new PriorityBlockingMaxQueue();
					tempQueue.add(info, hitCombo);
					uidMap.put(hitComboId, tempQueue);
				} else {
					queue.add(info, hitCombo);
				}
				// A key goes to the first lane if it is free, else to the second, and is not bound
				// to both; with both lanes busy the key waits in uidMap until a lane drains.
				if (firHitComboId.isEmpty() && !secHitComboId.equals(hitComboId)) {
					firHitComboId = hitComboId;
				} else if (secHitComboId.isEmpty() && !firHitComboId.equals(hitComboId)) {
					secHitComboId = hitComboId;
				}
			}
		} catch (Exception e) {
			Log.e("GiftQueue", "offer attrs failed!!!", e);
		}
	}

	public Map<String, Object> pollFir() {
		if (firHitComboId.isEmpty()) return null;
		synchronized (this) {
			Map<String, Object> firObj = null;
			PriorityBlockingMaxQueue firQueue = uidMap.get(firHitComboId);
			if (firQueue == null) return null;
			GiftAttrsInfo temp = firQueue.poll();
			if (firQueue.size() == 0) {
				uidMap.remove(firHitComboId);
				firHitCombo = 0;
				firHitComboId = "";
				// Rebinding picks the key with the largest getMaxHitCombo above 0 that the second
				// lane does not hold, e.g. a (5, held by second), b (3), c (7) gives c.
				for (Map.Entry<String, PriorityBlockingMaxQueue> entry : uidMap.entrySet()) {
					if (entry.getValue().getMaxHitCombo() > firHitCombo && !secHitComboId.equals(entry.getKey())) {
						firHitCombo = entry.getValue().getMaxHitCombo();
						firHitComboId = entry.getKey();
					}
				}
			}
			if (temp != null)
				firObj = temp.getAttrsInfo();
			return firObj;
		}
	}

	public Map<String, Object> pollSec() {
		if (secHitComboId.isEmpty()) return null;
		synchronized (this) {
			Map<String, Object> secObj = null;
			PriorityBlockingMaxQueue secQueue = uidMap.get(secHitComboId);
			if (secQueue == null) return null;
			GiftAttrsInfo temp = secQueue.poll();
			if (secQueue.size() == 0) {
				uidMap.remove(secHitComboId);
				secHitCombo = 0;
				secHitComboId = "";
				for (Map.Entry<String, PriorityBlockingMaxQueue> entry : uidMap.entrySet()) {
					if (entry.getValue().getMaxHitCombo() > secHitCombo && !firHitComboId.equals(entry.getKey())) {
						secHitCombo = entry.getValue().getMaxHitCombo();
						secHitComboId = entry.getKey();
					}
				}
			}
			if (temp != null)
				secObj = temp.getAttrsInfo();
			return secObj;
		}
	}

	public boolean isEmpty() {
		return uidMap.values().size() == 0;
	}
}
