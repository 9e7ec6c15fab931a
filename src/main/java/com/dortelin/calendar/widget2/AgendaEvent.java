package com.dortelin.calendar.widget2;

public class AgendaEvent {
	public int type;
	
	/**
	 * Event id in database 
	 */
	public long eventId = -1L;
	
	/**
	 * Raw start and end in epoch milliseconds. beginLocal and endLocal hold the zone-shifted
	 * copies.
	 */
	public long begin;

	public long end;

	/**
	 * Begin time, shifted to the calendar time zone for all-day events
	 */
	public long beginLocal;

	/**
	 * End time, shifted to the calendar time zone for all-day events
	 */
	public long endLocal;
	/**
	 * Starts at 1. TimeZoneLoader raises it on the first collected item for each later item that
	 * starts at that item's beginLocal.
	 */
	public int primaryCount = 1;
	public String renderedWhen;
	public String renderedWhere;
	public String renderedTimes;
	public String title;
	public String location;
	public boolean allDay;
	public Integer color;

    /**
     * Protected, so instances come from subclasses such as EventInfo.
     */
    protected AgendaEvent() {}
    
	@Override
	public String toString() {
		return "WidgetItem ["
			+ "type="+type+", "
			+ "id="+eventId +", "
			+ "begin="+begin+", "
			+ "end="+end+", "
			+ "beginLocal="+beginLocal+", "
			+ "endLocal="+endLocal+", "
			+ "allDay="+allDay+", "
			+ "color="+String.format("0x%x", color)+", "
			+ "title="+title+", "
			+ "location="+location+", "
			+ "primaryCount="+primaryCount+", "
			+ "renderedWhen="+renderedWhen+", "
			+ "renderedWhere="+renderedWhere+", "
			+ "renderedTimes="+renderedTimes+", "
			+ "getClass()=" + getClass()+", "
			+ "hashCode()=" + hashCode()+", "
			+ "toString()=" + super.toString()
			+ "]";
	}
}
