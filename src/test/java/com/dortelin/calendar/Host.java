package com.dortelin.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import dalvik.system.CloseGuard;


import com.android.calendar.CalendarStandInProvider;
import com.dortelin.calendar.prefs.PrefColor;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.scrollable.ScrollableUpdateService;
import com.dortelin.calendar.services.UpdateService;
import com.dortelin.calendar.services.WidgetHCService;
import com.todoroo.astrid.AstridStandInProvider;

import org.dayup.gtask.GtaskStandInProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The home screen the app runs in under Robolectric: it places widgets, runs the services the app
 * starts, and reads back what a widget shows.
 */
public class Host {
	public final Application context = RuntimeEnvironment.getApplication();
	public final AppWidgetManager manager = AppWidgetManager.getInstance(context);
	private final ShadowAppWidgetManager shadowManager = shadowOf(manager);
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int nextWidgetId = 1;

	/**
	 * Robolectric's clock starts in 1970; the host runs at the real time.
	 */
	public Host() throws Exception {
		this(Instant.now().toEpochMilli());
	}

	/**
	 * A host whose clock starts at the given time.
	 */
	public Host(long now) throws Exception {
		newProcess();
		// The stand-ins' databases stay open as long as the process; the host doesn't report them.
		CloseGuard.setEnabled(false);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SystemClock.setCurrentTimeMillis(now);
		Robolectric.setupContentProvider(CalendarStandInProvider.class, CalendarStandInProvider.AUTHORITY);
		Robolectric.setupContentProvider(GtaskStandInProvider.class, GtaskStandInProvider.AUTHORITY);
		Robolectric.setupContentProvider(AstridStandInProvider.class, AstridStandInProvider.AUTHORITY);
	}

	/**
	 * Robolectric keeps the app's static fields from one test to the next; a host starts the app
	 * in a new process, where the services hold no observers and no queued work.
	 */
	private static void newProcess() throws Exception {
		for (String observer : new String[] { "calendarObserver", "tasksObserver", "instancesObserver" }) {
			setStatic(UpdateService.class, observer, null);
		}
		((SparseArray<?>) getStatic(UpdateService.class, "observersByType")).clear();
		UpdateQueue.running = false;
		UpdateQueue.getWidgetIds();
		UpdateQueue.getObservedIds();
		ScrollableUpdateService.running = false;
		((Collection<?>) getStatic(ScrollableUpdateService.class, "pendingIntents")).clear();
	}

	private static Object getStatic(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Fills the stand-ins from lines "kind; column=value; ...", kind being calendar, event,
	 * tasklist, gtask or astrid. Times are "2026-12-24 10:00", "today 10:00" or "today+2 10:00"
	 * in the local zone; a date alone is its midnight in UTC, as all-day events keep it.
	 */
	public void loadData(String data) {
		for (String line : data.split("\n")) {
			String[] fields = line.trim().split("\\s*;\\s*");
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			ContentValues values = new ContentValues();
			for (int i = 1; i < fields.length; i++) {
				String[] pair = fields[i].split("=", 2);
				String column = pair[0].trim();
				String value = pair[1].trim();
				if (column.equals("calendar_color")) {
					values.put(column, Color.parseColor(value));
				} else if (column.matches("dtstart|dtend|DUEDATE|dueDate")) {
					values.put(column, parseTime(value));
				} else {
					values.put(column, value);
				}
			}
			context.getContentResolver().insert(Uri.parse(DATA_URIS.get(fields[0])), values);
		}
	}

	private static final Map<String, String> DATA_URIS = Map.of(
			"calendar", "content://com.android.calendar/calendars",
			"event", "content://com.android.calendar/events",
			"tasklist", "content://org.dayup.gtask.data/tasklist",
			"gtask", "content://org.dayup.gtask.data/tasks",
			"astrid", "content://com.todoroo.astrid/tasks");

	/**
	 * The host's clock.
	 */
	public static long now() {
		return ShadowSystem.currentTimeMillis();
	}

	static long parseTime(String value) {
		String[] parts = value.split(" ");
		Calendar day = Calendar.getInstance();
		if (parts[0].startsWith("today")) {
			day.setTimeInMillis(now());
			if (parts[0].length() > 5) {
				day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0].substring(5)));
			}
		} else {
			String[] date = parts[0].split("-");
			day.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
		}
		if (parts.length == 1) {
			Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			utc.clear();
			utc.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			return utc.getTimeInMillis();
		}
		String[] time = parts[1].split(":");
		day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		day.set(Calendar.MINUTE, Integer.parseInt(time[1]));
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day.getTimeInMillis();
	}

	/**
	 * Sets a widget's settings from lines "name=value" through PreferencesStorage: the names are
	 * Preferences fields (fontSize.text for a group's field), or calendars and taskLists, the ids
	 * of the selected ones.
	 */
	public void applySettings(int appWidgetId, String settings) throws Exception {
		PreferencesStorage storage = new PreferencesStorage(context, appWidgetId);
		Preferences prefs = storage.load();
		ArrayList<Integer> calendars = null;
		ArrayList<Integer> taskLists = null;
		for (String line : settings.split("\n")) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			String[] pair = line.split("=", 2);
			String name = pair[0].trim();
			String value = pair[1].trim();
			if (name.equals("calendars")) {
				calendars = ids(value);
			} else if (name.equals("taskLists")) {
				taskLists = ids(value);
			} else {
				setField(prefs, name, value);
			}
		}
		storage.save(prefs);
		if (calendars != null) {
			storage.saveCalendarIds(calendars);
		}
		if (taskLists != null) {
			storage.saveTaskListsIds(prefs.tasksProvider, taskLists);
		}
	}

	private static ArrayList<Integer> ids(String value) {
		ArrayList<Integer> ids = new ArrayList<>();
		for (String id : value.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Integer.valueOf(id.trim()));
			}
		}
		return ids;
	}

	private static void setField(Object target, String name, String value) throws Exception {
		int dot = name.indexOf('.');
		if (dot > 0) {
			setField(target.getClass().getField(name.substring(0, dot)).get(target), name.substring(dot + 1), value);
			return;
		}
		Field field = target.getClass().getField(name);
		Class<?> type = field.getType();
		if (type == boolean.class) {
			field.setBoolean(target, Boolean.parseBoolean(value));
		} else if (type == int.class || type == Integer.class) {
			field.set(target, Integer.valueOf(value));
		} else if (type == long.class) {
			field.setLong(target, Long.parseLong(value));
		} else if (type == ComponentName.class) {
			field.set(target, ComponentName.unflattenFromString(value));
		} else if (type == PrefColor.class) {
			field.set(target, new PrefColor(value));
		} else {
			field.set(target, value);
		}
	}

	/**
	 * Places a widget of the size ("5x1", "4x2", ...) and updates it through its provider.
	 */
	public int placeWidget(String size) throws Exception {
		int appWidgetId = bindWidget(size);
		update(appWidgetId);
		return appWidgetId;
	}

	/**
	 * Places a widget of the size without updating it yet, as the launcher does before the
	 * widget's settings are made.
	 */
	public int bindWidget(String size) {
		ComponentName provider = new ComponentName(context, "com.dortelin.calendar.sizes.CalWidgetProvider" + size);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		info.label = "Calendar " + size;
		shadowManager.addInstalledProvider(info);
		int appWidgetId = nextWidgetId++;
		shadowManager.bindAppWidgetId(appWidgetId, provider);
		return appWidgetId;
	}

	/**
	 * What the launcher does when a widget is due for an update: its provider's onUpdate.
	 */
	public void update(int appWidgetId) throws Exception {
		provider(appWidgetId).onUpdate(context, manager, new int[] { appWidgetId });
		runServices();
	}

	/**
	 * A new instance of the widget's provider, as the system makes one for each broadcast.
	 */
	private AppWidgetProvider provider(int appWidgetId) throws Exception {
		String provider = manager.getAppWidgetInfo(appWidgetId).provider.getClassName();
		return (AppWidgetProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
	}

	/**
	 * Starts each service the app asked for and waits until its worker is done.
	 */
	@SuppressWarnings("unchecked")
	public void runServices() throws Exception {
		idle();
		Intent intent;
		while ((intent = shadowOf(context).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
				services.put(name, controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
			waitForWorkers();
		}
	}

	/**
	 * The system ends the app's services and starts them again, as after the process was killed.
	 */
	public void restartServices() throws Exception {
		List<ServiceController<? extends Service>> running = new ArrayList<>(services.values());
		services.clear();
		for (ServiceController<? extends Service> controller : running) {
			controller.destroy();
			Intent intent = controller.getIntent();
			services.put(intent.getComponent().getClassName(),
					Robolectric.buildService(controller.get().getClass(), intent).create());
		}
		idle();
	}

	/**
	 * The launcher removes a widget: its provider hears of it.
	 */
	public void delete(int appWidgetId) throws Exception {
		provider(appWidgetId).onDeleted(context, new int[] { appWidgetId });
		runServices();
	}

	/**
	 * Joins the services' worker threads, then runs what they handed to the main thread.
	 */
	private void waitForWorkers() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				if (frame.getClassName().endsWith("UpdateService") && frame.getMethodName().endsWith("run")) {
					thread.join(20000);
					break;
				}
			}
		}
		idle();
	}

	/**
	 * Lets the app's background tasks and loaders finish and hand their results to the main
	 * thread.
	 */
	public void settle() throws InterruptedException {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public View widgetView(int appWidgetId) {
		return shadowManager.getViewFor(appWidgetId);
	}

	/**
	 * The rows of a list widget, from WidgetHCService's factory as the launcher would ask for them.
	 */
	public List<View> listRows(int appWidgetId) {
		Intent intent = new Intent(context, WidgetHCService.class);
		intent.putExtra("appWidgetId", appWidgetId);
		RemoteViewsService service = Robolectric.buildService(WidgetHCService.class, intent).create().get();
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
		factory.onCreate();
		factory.onDataSetChanged();
		List<View> rows = new ArrayList<>();
		FrameLayout parent = new FrameLayout(context);
		for (int i = 0; i < factory.getCount(); i++) {
			RemoteViews row = factory.getViewAt(i);
			row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
			rows.add(row.apply(context, parent));
		}
		return rows;
	}

	/**
	 * The launcher's list shows the factory's rows; returns them.
	 */
	public List<View> showRows(int appWidgetId) {
		final List<View> rows = listRows(appWidgetId);
		ListView list = (ListView) widgetView(appWidgetId).findViewById(R.id.events_list);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return rows.size();
			}

			public Object getItem(int position) {
				return rows.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				return rows.get(position);
			}
		});
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return rows;
	}

	/**
	 * A tap on a view of a list widget's row, which the launcher sends through the list's click
	 * template. Returns the activity intent that was started.
	 */
	public Intent clickRow(int appWidgetId, int position, int viewId) {
		showRows(appWidgetId).get(position).findViewById(viewId).performClick();
		idle();
		return shadowOf(context).getNextStartedActivity();
	}

	/**
	 * The visible texts of a view tree, in layout order; narrow spaces read as spaces.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString().replaceAll("[\\u00a0\\u2009\\u202f]", " "));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
