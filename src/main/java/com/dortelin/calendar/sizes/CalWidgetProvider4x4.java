/*
 * Declares the 4x4 widget size; all behavior comes from CalWidgetProvider.
 */
package com.dortelin.calendar.sizes;

import com.dortelin.calendar.CalWidgetProvider;

public class CalWidgetProvider4x4 extends CalWidgetProvider {
}
