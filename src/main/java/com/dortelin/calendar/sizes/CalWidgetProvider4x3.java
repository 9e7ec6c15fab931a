/*
 * Declares the 4x3 widget size; all behavior comes from CalWidgetProvider.
 */
package com.dortelin.calendar.sizes;

import com.dortelin.calendar.CalWidgetProvider;

public class CalWidgetProvider4x3 extends CalWidgetProvider {
}
