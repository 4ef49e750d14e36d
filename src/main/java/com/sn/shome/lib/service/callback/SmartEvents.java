/*
 * Lazily created singleton that collects listeners into a raw list.
 */
package com.sn.shome.lib.service.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that keeps the PlayerEvents.EventListener objects registered with it.
 */
public class SmartEvents {

	private static SmartEvents instance = null;

	private List eventListeners = new ArrayList();

	private SmartEvents() {
	}

	public static SmartEvents getInstance() {
		if (instance == null) {
			instance = new SmartEvents();
		}
		return instance;
	}

	/**
	 * Accepts only PlayerEvents.EventListener objects; anything else, and any listener already
	 * present by equals, is dropped without notice.
	 */
	public void addListener(Object listener) {
		if (listener instanceof PlayerEvents.EventListener && !eventListeners.contains(listener))
			eventListeners.add(listener);
	}

}
