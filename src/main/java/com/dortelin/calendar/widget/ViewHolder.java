/*
 * Links a builder to its EventViewIds, which get a back reference to this holder.
 */
package com.dortelin.calendar.widget;

public class ViewHolder {
	final EventViewBuilder owner;
	
	public EventViewIds ids;
	
	public ViewHolder(EventViewBuilder eventViewBuilder) {
		this.owner = eventViewBuilder;
		this.ids = new EventViewIds(this);
	}
}
