package com.dortelin.calendar.widget;

/**
 * View ids of one skin's layouts. An id stays 0 when the layout has no such view.
 */
public class EventViewIds {
	final ViewHolder holder;

	public int conflicts;
	public int text;
	public int times;
	public int when;
	public int where;
	public int configButton;
	public int day;
	public int weekday;
	public int separator;
	public int eventsList;
	public int noEventsText;
	public int container;
	public int leftTap;
	public int colorBar;

	public EventViewIds(ViewHolder holder) {
		this.holder = holder;
	}
}
