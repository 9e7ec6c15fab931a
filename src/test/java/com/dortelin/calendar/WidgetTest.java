/*
 * Checks, with no data loaded, that a placed 5x1 widget shows today's day of month as two digits
 * first, plus the empty-events text. The widget runs at the real current time, because this Host
 * is built without a fixed clock.
 */
package com.dortelin.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Test
	public void placedWidgetIsDrawnThroughItsProvider() throws Exception {
		Host host = new Host();
		int id = host.placeWidget("5x1");

		List<String> texts = Host.texts(host.widgetView(id));
		Time now = new Time();
		now.setToNow();
		assertEquals(String.format("%02d", now.monthDay), texts.get(0));
		assertTrue(texts.toString(), texts.contains("No upcoming events"));
	}
}
