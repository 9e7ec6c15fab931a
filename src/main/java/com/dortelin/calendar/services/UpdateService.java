/*
 * Rebuilds widgets on a worker thread and keeps content observers in step with the providers each
 * widget reads. onStartCommand starts one run thread under UpdateQueue.LOCK. run takes batches of
 * invalid and observed widget ids and passes them to refreshWidgets, which either only rebuilds
 * observer bookkeeping or redraws widgets. When the queue is empty, run saves observersByType to
 * shared preferences and posts message 0, so UpdateHandler calls registerObservers on the thread
 * that built the handler. onCreate restores and registers the saved sets, and onDestroy
 * unregisters all three observer slots.
 */
package com.dortelin.calendar.services;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.dortelin.calendar.R;
import com.dortelin.calendar.UpdateQueue;
import com.dortelin.calendar.WidgetHelper;
import com.dortelin.calendar.widget2.AgendaSource;
import com.dortelin.calendar.widget2.ProviderRegistry;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.scrollable.ScrollableIntents;
import com.dortelin.calendar.scrollable.ScrollableUpdateService;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.widget.PendingIntentHelper;
import com.dortelin.calendar.widget.WidgetBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UpdateService extends Service implements Runnable {
	/**
	 * Static slots for observer types 0, 1 and 2, read and written only through getContentObserver
	 * and setContentObserver.
	 */
	private static UpdateObserver calendarObserver;
	private static UpdateObserver tasksObserver;
	private static UpdateObserver instancesObserver;
	private static Object LOCK = new Object();
	private Handler refreshHandler = new UpdateHandler(this);
	/**
	 * Maps observer type 0–2 to the set of widget ids using it; guarded by LOCK.
	 */
	private static SparseArray observersByType = new SparseArray(
			3);

	/**
	 * Built when the class loads; every UpdateObserver dispatches onChange through it.
	 */
	private static Handler mainHandler = new Handler();

	private void refreshWidgets(Context context, int[] invalidWidgetIds,
			Integer[] observedWidgetIds) {
		// A batch that carries observed ids only refreshes observer bookkeeping; otherwise every
		// invalid widget is redrawn.
		if (observedWidgetIds.length > 0) {
			AppUtils.logDebug("Running observers refresh");

			synchronized (LOCK) {
				refreshUnchangedWidgets(context, invalidWidgetIds, observedWidgetIds);
			}
		} else {
			// Widget rebuilding runs under this class's LOCK, which also guards observersByType
			// against the main thread's register and restore.
			synchronized (LOCK) {
				updateWidgets(context, invalidWidgetIds);
			}
		}
	}

	private void refreshUnchangedWidgets(Context context, int[] invalidWidgetIds,
			Integer[] observedWidgetIds) {
		Preferences preferences;
		// The whole map is cleared, then rebuilt only from invalid widgets that are not in the
		// observed set. Example: invalid {1,2,3} and observed {2} give sets built from widgets 1
		// and 3 alone.
		observersByType.clear();

		HashSet observedWidgetsSet = new HashSet(
				Arrays.asList(observedWidgetIds));
		for (int appWidgetId : invalidWidgetIds) {
			// The int is boxed to Integer, so the lookup matches the Integer entries in the set.
			if (!observedWidgetsSet.contains(appWidgetId)) {
				preferences = new PreferencesStorage(context, appWidgetId).load();
				AppUtils.setWidgetId(appWidgetId);

				updateObserverSets(preferences, appWidgetId);
			}
		}
	}

	private void updateWidgets(Context context, int[] invalidWidgetIds) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		// One builder serves the whole batch. setAppWidgetId and load switch it to each widget in
		// turn.
		WidgetBuilder helper = new WidgetBuilder(context);
		helper.loadTimeZone();

		boolean scrollableHackEnabled = false;
		for (int appWidgetId : invalidWidgetIds) {
			RemoteViews updateViews = helper.setAppWidgetId(appWidgetId).load()
					.initSkin().buildViews();
			int viewId = helper.getSkin().getHolder().ids.eventsList;

			// When the skin changed, the loading layout is pushed first and replaced by the real
			// views later in the same pass.
			if (helper.isSkinChanged()) {
				manager.updateAppWidget(appWidgetId,
						new RemoteViews(getPackageName(), R.layout.loading));
			}

			Preferences preferences = helper.getPreferences();
			if (helper.isTasksShown()) {
				WidgetHelper.scheduleUpdate(this, helper.getNextUpdate(), appWidgetId);
				manager.updateAppWidget(appWidgetId, updateViews);
				updateObserverSets(preferences, appWidgetId);
			} else if (preferences.useScrollableHack) {
				scrollableHackEnabled = true;
				ScrollableIntents.sendCloseBroadcast(this, appWidgetId);

				Intent pendingIntent = ScrollableIntents.createScrollIntent(this, appWidgetId, viewId,
						helper.getRowLayoutId(), helper.getSkin().getHolder());

				ScrollableUpdateService.enqueue(pendingIntent);

				manager.updateAppWidget(appWidgetId, updateViews);
				updateObserverSets(preferences, appWidgetId);
			} else {
				setupRemoteViews(context, updateViews, preferences, appWidgetId, viewId);

				manager.updateAppWidget(appWidgetId, updateViews);
				updateObserverSets(preferences, appWidgetId);
				// Asks the collection to reload, which reaches WidgetFactory.onDataSetChanged for
				// this widget.
				manager.notifyAppWidgetViewDataChanged(new int[] { appWidgetId },
						viewId);
			}
		}
		// The service is started at most once per batch, and only if some widget used the
		// scrollable host.
		if (scrollableHackEnabled)
			context.startService(new Intent(context,
					ScrollableUpdateService.class));
	}

	public void setupRemoteViews(Context context, RemoteViews updateViews,
			Preferences pref, int appWidgetId, int listViewId) {
		Intent intent = new Intent(context, WidgetHCService.class);
		intent.putExtra("appWidgetId", appWidgetId);

		// Setting the intent's own URI as its data makes each widget's intent differ under
		// Intent.filterEquals, which ignores extras. Without it, widgets could share one adapter
		// factory.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		Intent clickIntent = new Intent("android.intent.action.MAIN");
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		clickIntent.setComponent(new ComponentName("com.dortelin.calendar",
				"com.dortelin.calendar.ClickActivity"));

		// WidgetFactory's rows fill in an "intent" extra, which merges into this template to open
		// ClickActivity.
		updateViews.setPendingIntentTemplate(listViewId,
				PendingIntentHelper.createActivity(context, clickIntent));

		updateViews.setRemoteAdapter(appWidgetId, listViewId, intent);
	}

	public void run() {
		AppUtils.logDebug("UpdateService::run()");
		while (true) {
			int[] invalidWidgetIds = null;
			Integer[] observedWidgetIds = null;
			// The empty check and finish use UpdateQueue.LOCK, the same lock onStartCommand holds
			// when deciding to start a thread.
			synchronized (UpdateQueue.LOCK) {
				if (!UpdateQueue.hasUpdates()) {
					UpdateQueue.finish();
					AppUtils.logDebug("Send register message");
					// The state is saved before the register message is posted, so the stored sets
					// match what registerObservers then applies.
					saveObserverState();
					this.refreshHandler.sendEmptyMessage(0);

					return;
				}
				AppUtils.logDebug("More Updates..");
				invalidWidgetIds = UpdateQueue.getWidgetIds();
				observedWidgetIds = UpdateQueue.getObservedIds();
			}
			refreshWidgets(this, invalidWidgetIds, observedWidgetIds);
		}
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		AppUtils.logDebug("UpdateService::onStart()");
		synchronized (UpdateQueue.LOCK) {
			if (!UpdateQueue.running) {
				UpdateQueue.running = true;
				Thread th = new Thread(this);
				th.start();
				AppUtils.logDebug("no thread running, so starting new one");
			}
		}
		return START_STICKY;
	}

	public void onCreate() {
		AppUtils.logDebug("UpdateService::onCreate");

		// Saved sets are restored and registered before any batch runs. On first run nothing has
		// been saved, so nothing happens.
		restoreObserverState();
		super.onCreate();
	}

	public void onDestroy() {
		unregisterObservers();
		super.onDestroy();
	}

	/**
	 * For each type 0–2, the widget is added to the set when the type equals its calendar or tasks
	 * provider's type, and removed otherwise. Example: calendar type 0 and tasks type 1 put the
	 * widget in sets 0 and 1 and drop it from 2. A provider missing from typeIds gives null and
	 * matches no type.
	 */
	private void updateObserverSets(Preferences preferences, int appWidgetId) {
		Integer calendarType = (Integer) ProviderRegistry.typeIds
				.get(preferences.calProvider);
		Integer tasksType = (Integer) ProviderRegistry.typeIds
				.get(preferences.tasksProvider);

		for (int observerType = 0; observerType < 3; observerType++)
			if ((calendarType != null) && (observerType == calendarType.intValue())) {
				if (observersByType.get(observerType) == null)
					observersByType.put(
							observerType, new HashSet());

				((Set) observersByType.get(observerType)).add(Integer
						.valueOf(appWidgetId));
			} else if ((tasksType != null) && (observerType == tasksType.intValue())) {
				if (observersByType.get(observerType) == null)
					observersByType.put(
							observerType, new HashSet());

				((Set) observersByType.get(observerType)).add(Integer
						.valueOf(appWidgetId));
			} else if (observersByType.get(observerType) != null)
				((Set) observersByType.get(observerType)).remove(Integer
						.valueOf(appWidgetId));
	}

	/**
	 * A type is registered when its set is non-empty and unregistered when the set is missing or
	 * empty.
	 */
	final void registerObservers() {
		ContentResolver resolver = getContentResolver();
		synchronized (LOCK) {
			for (int observerType = 0; observerType < 3; observerType++) {
				Set widgetIds = (Set) observersByType.get(observerType);
				if ((widgetIds != null) && (!widgetIds.isEmpty())) {
					AppUtils.logInfo("Register content observer : "
							+ observerType);
					registerObserver(Integer.valueOf(observerType), resolver);
				} else {
					AppUtils.logInfo("Unregister content observer : "
							+ observerType);
					unregisterObserver(Integer.valueOf(observerType), resolver);
				}
			}

			if (observersByType.size() == 0)
				AppUtils.logDebug("Empty ContentObservers map");
		}
	}

	private void registerObserver(Integer observerType, ContentResolver resolver) {
		// An existing observer is kept, so repeated calls do not register twice.
		if (getContentObserver(observerType.intValue()) == null) {
			AgendaSource query = ProviderRegistry.createSource(observerType);
			UpdateObserver contentObserver = new UpdateObserver(this, mainHandler,
					this, observerType.intValue());

			// With true, changes to URIs under the source's content URI also notify the observer.
			resolver.registerContentObserver(query.getContentUri(), true,
					contentObserver);
			setContentObserver(observerType.intValue(), contentObserver);
			AppUtils.logDebug("Register ContentObserver : "
					+ observerType);
		} else {
			AppUtils.logDebug("Already registered ContentObserver : "
					+ observerType);
		}
	}

	/**
	 * Any type outside 0–2 is logged and yields null.
	 */
	private static UpdateObserver getContentObserver(int observerType) {
		UpdateObserver observer = null;
		switch (observerType) {
		case 0:
			observer = calendarObserver;
			break;
		case 1:
			observer = tasksObserver;
			break;
		case 2:
			observer = instancesObserver;
			break;
		default:
			AppUtils.logInfo("[getContentObserver] Unknown content observer type : "
					+ observerType);
		}

		return observer;
	}

	private static void setContentObserver(int observerType,
			UpdateObserver contentObserver) {
		switch (observerType) {
		case 0:
			calendarObserver = contentObserver;
			break;
		case 1:
			tasksObserver = contentObserver;
			break;
		case 2:
			instancesObserver = contentObserver;
			break;
		default:
			AppUtils.logDebug("[setContentObserver] Unknown content observer type : "
					+ observerType);
		}
	}

	private void unregisterObserver(Integer observerType, ContentResolver resolver) {
		UpdateObserver contentObserver = getContentObserver(observerType.intValue());
		if (contentObserver != null) {
			resolver.unregisterContentObserver(contentObserver);
			setContentObserver(observerType.intValue(), null);
			AppUtils.logDebug("Unregister ContentObserver : "
					+ observerType);
		} else {
			AppUtils.logDebug("Nothing to unregister ContentObserver : "
					+ observerType);
		}
	}

	private void unregisterObservers() {
		AppUtils.logDebug("UpdateService::unregisterObservers()");

		ContentResolver resolver = getContentResolver();
		for (int observerType = 0; observerType < 3; observerType++)
			unregisterObserver(Integer.valueOf(observerType), resolver);
	}

	private void saveObserverState() {
		SharedPreferences pref = getSharedPreferences("ObserversState", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Marks that saved sets exist, which restoreObserverState checks before reading them.
		editor.putBoolean("first-time", false);
		synchronized (LOCK) {
			for (int observerType = 0; observerType < 3; observerType++) {
				String widgetIds = AppUtils.joinIds((Set) observersByType
						.get(observerType));
				// Each type's ids are saved under "observer-type-" plus the type number, for
				// example "observer-type-2".
				editor.putString("observer-type-" + observerType, widgetIds);
			}
		}
		// commit writes the preferences synchronously before run returns.
		editor.commit();
	}

	private void restoreObserverState() {
		SharedPreferences pref = getSharedPreferences("ObserversState", Context.MODE_PRIVATE);
		boolean firstTime = pref.getBoolean("first-time", true);

		if (!firstTime) {
			synchronized (LOCK) {
				for (int observerType = 0; observerType < 3; observerType++) {
					Set widgetIds = AppUtils.splitIds(pref.getString(
							"observer-type-" + observerType, null));
					// A missing or empty saved set removes the type, so registerObservers
					// unregisters it.
					if ((widgetIds != null) && (!widgetIds.isEmpty()))
						observersByType.put(observerType, widgetIds);
					else {
						observersByType.remove(observerType);
					}
				}
			}
			// Called directly from onCreate rather than through the handler message.
			registerObservers();
		}
	}
}
