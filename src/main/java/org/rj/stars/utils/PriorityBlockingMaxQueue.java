package org.rj.stars.utils;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * 同一连击的礼物消息队列：按连击数从小到大取出，并记住其中最大的连击数。
 */
class PriorityBlockingMaxQueue extends PriorityBlockingQueue<GiftAttrsInfo> {

	private volatile int maxHitCombo = 0;

	public boolean add(GiftAttrsInfo info, int hitCombo) {
		if (hitCombo > maxHitCombo) {
			maxHitCombo = hitCombo;
		}
		return add(info);
	}

	public int getMaxHitCombo() {
		return maxHitCombo;
	}
}
