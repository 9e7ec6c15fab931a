/*
 * Single test that runs the widget under Robolectric as set by system properties and prints the
 * texts it shows, and it can also save a PNG. It builds a Host and reads the data and settings
 * files as UTF-8 text. It then binds a widget of -Dsize and applies the settings, and update runs
 * before anything is read. Without -Dactivity it prints the widget view, plus each shown row for
 * skins with several rows. With -Dactivity it builds that activity for the widget id after handing
 * the id to Config, then runs services and settles so the screen's texts are final.
 */
package com.dortelin.calendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;

import com.dortelin.calendar.prefs.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts the app in Robolectric, as the README shows: fills the stand-ins from -Ddata, places a
 * widget (-Dsize, default 5x1) with the settings of -Dsettings and prints what it shows, or, with
 * -Dactivity, opens that screen for the widget and prints its texts; -Dpng saves a picture of the
 * widget or screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String size = System.getProperty("size", "5x1");
		String activity = System.getProperty("activity");
		String png = System.getProperty("png");

		Host host = new Host();
		if (System.getProperty("data") != null) {
			host.loadData(read(System.getProperty("data")));
		}
		int appWidgetId = host.bindWidget(size);
		if (System.getProperty("settings") != null) {
			host.applySettings(appWidgetId, read(System.getProperty("settings")));
		}
		host.update(appWidgetId);
		View view;
		if (activity == null) {
			view = host.widgetView(appWidgetId);
			print("widget " + size, Host.texts(view));
			// isMultipleSkin decides from the provider's class name whether the widget has rows to
			// print.
			if (WidgetHelper.isMultipleSkin(host.manager.getAppWidgetInfo(appWidgetId).provider.getClassName())) {
				for (View row : host.showRows(appWidgetId)) {
					print("row", Host.texts(row));
				}
			}
		} else {
			// The activity gets the widget id both through Config's static field and through the
			// intent extra.
			Config.setStaticAppWidgetId(appWidgetId);
			Intent intent = new Intent(host.context, Class.forName(activity));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(activity), intent).setup().get();
			// Runs the services the activity started, then settle lets posted work finish before
			// the texts are read.
			host.runServices();
			host.settle();
			view = screen.getWindow().getDecorView();
			print(activity, Host.texts(view));
		}
		if (png != null) {
			savePng(host, view, size, activity == null, png);
		}
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
	}

	private static void print(String what, List<String> texts) {
		System.out.println("== " + what);
		for (String text : texts) {
			System.out.println(text);
		}
	}

	/**
	 * A screen is drawn at display size. A widget is drawn at cell height times the digits at
	 * positions 0 and 2 of size, so 5x1 with an 80 px cell gives 400 by 80.
	 */
	private static void savePng(Host host, View view, String size, boolean widget, String file) throws Exception {
		DisplayMetrics metrics = host.context.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		if (widget) {
			float cell = host.context.getResources().getDimension(R.dimen.widget_height);
			width = (int) (cell * (size.charAt(0) - '0'));
			height = (int) (cell * (size.charAt(2) - '0'));
		}
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The grey background shows where the view leaves pixels transparent.
		canvas.drawColor(Color.GRAY);
		view.draw(canvas);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + file);
	}
}
