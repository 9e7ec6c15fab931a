/*
 * Collects two sets of ids for UpdateService until it takes them: widgets to redraw, and ids
 * passed as observed. The sets drop duplicate ids and keep the order in which ids were first
 * added. Each getter copies its set and then clears it, so an id added once is handed over once.
 */
package com.dortelin.calendar;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Widgets waiting for UpdateService. Every member is used under LOCK; the getters hand the ids
 * over and empty the queue.
 */
public final class UpdateQueue {
	public static final Object LOCK = new Object();
	public static boolean running = false;

	private static final Set<Integer> sWidgetIds = new LinkedHashSet<Integer>();
	private static final Set<Integer> sObservedIds = new LinkedHashSet<Integer>();

	private UpdateQueue() {
	}

	public static void add(int[] widgetIds, int[] observedIds) {
		for (int id : widgetIds) {
			sWidgetIds.add(id);
		}
		for (int id : observedIds) {
			sObservedIds.add(id);
		}
	}

	public static boolean hasUpdates() {
		return !sWidgetIds.isEmpty() || !sObservedIds.isEmpty();
	}

	public static int[] getWidgetIds() {
		int[] ids = new int[sWidgetIds.size()];
		int i = 0;
		for (Integer id : sWidgetIds) {
			ids[i++] = id;
		}
		// The set is cleared after copying, so a second call with no add in between returns an
		// empty array.
		sWidgetIds.clear();
		return ids;
	}

	public static Integer[] getObservedIds() {
		Integer[] ids = sObservedIds.toArray(new Integer[sObservedIds.size()]);
		sObservedIds.clear();
		return ids;
	}

	public static void finish() {
		running = false;
	}
}
