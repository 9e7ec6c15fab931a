/*
 * Sends queued intents from a background thread. enqueue stamps the time and appends an intent
 * under LOCK. onStartCommand starts a worker only when running is false. run drains the queue in
 * batches until it finds it empty, then clears running and stops the service. The empty check and
 * the running flag share LOCK, so an intent enqueued after the worker quits is picked up by the
 * next start.
 */
package com.dortelin.calendar.scrollable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ScrollableUpdateService extends Service implements Runnable {
	private static Queue pendingIntents = new LinkedList();
	public static Object LOCK = new Object();
	public static boolean running = false;
	static long lastUpdateTime = -1L;

	public IBinder onBind(Intent intent) {
		return null;
	}

	public static void enqueue(Intent pending) {
		synchronized (LOCK) {
			lastUpdateTime = System.currentTimeMillis();
			pendingIntents.add(pending);
		}
	}

	public void run() {
		while (true) {
			Intent[] intents = null;
			synchronized (LOCK) {
				if (pendingIntents.isEmpty()) {
					running = false;
					stopSelf();

					return;
				}
				intents = drainPending();
			}
			// Broadcasts go out after LOCK is released, so enqueue callers are not blocked while
			// intents are sent.
			broadcastAll(this, intents);
		}
	}

	private void broadcastAll(Context context, Intent[] intents) {
		for (Intent intent : intents)
			context.sendBroadcast(intent);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (LOCK) {
			if (!running) {
				running = true;
				Thread th = new Thread(this);
				th.start();
			}
		}
		return START_STICKY;
	}

	/**
	 * Must be called with LOCK held. It copies the intents in queue order, then empties the queue.
	 */
	private static Intent[] drainPending() {
		int size = pendingIntents.size();
		Intent[] pending = new Intent[size];
		Iterator it = pendingIntents.iterator();
		for (int i = 0; i < size; i++)
			pending[i] = ((Intent) it.next());
		pendingIntents.clear();

		return pending;
	}
}
