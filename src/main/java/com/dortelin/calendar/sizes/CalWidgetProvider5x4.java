/*
 * Declares the 5x4 widget size; all behavior comes from CalWidgetProvider.
 */
package com.dortelin.calendar.sizes;

import com.dortelin.calendar.CalWidgetProvider;

public class CalWidgetProvider5x4 extends CalWidgetProvider {
}
