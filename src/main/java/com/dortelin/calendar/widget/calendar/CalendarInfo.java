/*
 * Plain holder for one calendar row; calendarId stays -1 until a reader fills it in.
 */
package com.dortelin.calendar.widget.calendar;

public class CalendarInfo {
	public int calendarId = -1;
	
	public String displayName;
	public String accountName;
	public String ownerAccount;
	public String accountType;
	public String timeZone;
	public int color;
	public int accessLevel;
	public String name;
	public String syncData;
}
