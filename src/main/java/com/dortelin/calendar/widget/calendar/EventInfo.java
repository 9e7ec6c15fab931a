/*
 * Concrete AgendaEvent type that event cursors return from readEvent.
 */
package com.dortelin.calendar.widget.calendar;

import com.dortelin.calendar.widget2.AgendaEvent;

public class EventInfo extends AgendaEvent {
}
