package com.dortelin.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;


import com.dortelin.calendar.services.WidgetHCService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
	public Host() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/**
	 * Places a widget of the size ("5x1", "4x2", ...) and updates it through its provider.
	 */
	public int placeWidget(String size) throws Exception {
		ComponentName provider = new ComponentName(context, "com.dortelin.calendar.sizes.CalWidgetProvider" + size);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		info.label = "Calendar " + size;
		shadowManager.addInstalledProvider(info);
		int appWidgetId = nextWidgetId++;
		shadowManager.bindAppWidgetId(appWidgetId, provider);
		update(appWidgetId);
		return appWidgetId;
	}

	/**
	 * What the launcher does when a widget is due for an update: its provider's onUpdate.
	 */
	public void update(int appWidgetId) throws Exception {
		String provider = manager.getAppWidgetInfo(appWidgetId).provider.getClassName();
		AppWidgetProvider receiver = (AppWidgetProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
		receiver.onUpdate(context, manager, new int[] { appWidgetId });
		runServices();
	}

	/**
	 * Starts each service the app asked for and waits until its worker is done.
	 */
	@SuppressWarnings("unchecked")
	public void runServices() throws Exception {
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
		idle();
	}

	private void waitForWorkers() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while ((UpdateQueue.running || com.dortelin.calendar.scrollable.ScrollableUpdateService.running)
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		idle();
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
			rows.add(row.apply(context, parent));
		}
		return rows;
	}

	/**
	 * The visible texts of a view tree, in layout order.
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
				texts.add(text.toString());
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
