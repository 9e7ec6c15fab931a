/*
 * Agenda entry that also carries its task list id, which stays -1 unless a cursor sets it.
 */
package com.dortelin.calendar.tasks;

import com.dortelin.calendar.widget2.AgendaEvent;

public class ListedTask extends AgendaEvent
{
	public int listId = -1;
}
