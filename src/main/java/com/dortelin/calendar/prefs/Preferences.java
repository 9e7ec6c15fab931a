/*
 * A serializable set of one widget's display settings: skin, providers, limits, many flags, and
 * per-part font sizes, paints, colors and hide flags. The string constants list the allowed choice
 * values. The two launch components are transient. writeObject stores them by hand after the
 * default fields, and readObject reads them back in the same order. readObject also fills defaults
 * when a marker field is null in older data. The nested holders group the same event parts, so
 * normal and today styles share one shape.
 */
package com.dortelin.calendar.prefs;

import android.content.ComponentName;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Preferences implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final static String SKIN_SENSE = "sensitive";
	public final static String SKIN_SIMI = "simi";
	public final static String SKIN_SIMI_MULTIPLE = "simi_multiple";
	public final static String SKIN_SENSE_MULTIPLE = "sensitive_multiple";
	
	public final static String CAL_PROVIDER_NONE = "none";
	public final static String CAL_PROVIDER_GOOGLE = "google";

	public final static String TASK_PROVIDER_NONE = "none";
	public final static String TASK_PROVIDER_GTASKS = "gtasks";
	public final static String TASK_PROVIDER_ASTRID = "astrid";

	public final static String APP_NONE  = "none";
	public final static String APP_DEFAULT  = "default";
	public final static String APP_CUSTOM  = "custom";
	
	public final static String MONTH_NAME_NONE = "none";
	public final static String MONTH_NAME_SEPARATELY = "separately";
	public final static String MONTH_NAME_REPLACE = "replace_week_day";

	
	public String skinPackage;
	public String skinName;
	public String calProvider;
	public String tasksProvider;
	public String tasksColor;
	public int maxTasksNumber;
	public int maxEventsNumber;
	public boolean highlightToday;
	public boolean hideEndTime;
	public String calApp;
	/**
	 * ComponentName is not Serializable, so this field is transient and stored as its package and
	 * class strings.
	 */
	public transient ComponentName launchComponent;
	public String tasksApp;
	public transient ComponentName tasksLaunchComponent;
	public boolean configButtonEnabled;
	public boolean showWeekNums;
	public long searchDuration;
	public boolean hideGMToffset;
	public boolean showNoEventsMsg;
	public String bgColor;
	public String altLayout;
	public int bgAlpha;
	public int sideWidth;
	public boolean clickAnywhere;
	public boolean oneDayOnly; 
	public boolean showTodayTomorrow;
	public boolean showShortDow; 
	public boolean hideTodayAllDay;
	public String showMonthName;
	public boolean eventTimePrependZero;
	public boolean dismissOnEnd;
	public boolean dayPrependZero;
	public boolean useBullet;
	public boolean tasksDueAllDay;
	public boolean showPastTimedEvents;
	public boolean showDate;
	public boolean timedOnlyEvents;
	public String 	businessDaysLeft;
	public int weekNumberShift;
	public boolean dueDateOnly;
	public boolean hideDuplicateDates;
	public boolean useScrollableHack;
	
	public final static String BUSINESSDAYS_DISABLED = "disabled";
	public final static String BUSINESSDAYS_SHORT_FULL = "short_full";
	public final static String BUSINESSDAYS_SHORT_DAYS = "short_days";
	public final static String BUSINESSDAYS_LONG_FULL = "long_full";	
	public final static String BUSINESSDAYS_LONG_DAYS = "long_days";

	public static class EventBoolData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public boolean day; 
		public boolean weekday; 
		public boolean text; 
		public boolean times; 
		public boolean when; 
		public boolean where;
		public boolean conflicts;

		public EventBoolData()
		{
			day = false;
			weekday = false;
			text = false;
			times = false;
			when = false;
			where = false;
			conflicts = false;
		}
	}

	public static class EventCalendarColorData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public boolean text; 
		public boolean times; 
		public boolean when; 
		public boolean where; 
		
		public EventCalendarColorData()
		{
			text = false;
			times = false;
			when = false;
			where = false;
		}
	}
	
	/**
	 * There is no constructor, so every part starts null until assigned.
	 */
	public static class EventColorData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public PrefColor color;
		public PrefColor day; 
		public PrefColor weekday; 
		public PrefColor text; 
		public PrefColor times; 
		public PrefColor when; 
		public PrefColor where; 
		public PrefColor conflicts;
	}
	
	/**
	 * The parts are boxed Integers, so each one is null after construction.
	 */
	public static class EventIntData implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public Integer color;
		public Integer day; 
		public Integer weekday; 
		public Integer text; 
		public Integer times; 
		public Integer when; 
		public Integer where; 
		public Integer conflicts;
	}
	
	public transient String 	widgetProvider; /* NOT STORED IN CONFIGURATION */

	public EventIntData 	fontSize;
	public EventColorData 	textColors;
	public EventCalendarColorData textCalendarColors;
	public EventIntData 	fontPaint;
	public EventColorData 	todayTextColors;
	public EventIntData 	todayFontSize;
	public EventIntData 	todayFontPaint;
	public EventCalendarColorData todayTextCalendarColors;
	
	public EventBoolData 	hideText; 
	
	/**
	 * Only some primitives get defaults here, and every holder is created. Strings such as the
	 * providers and showMonthName stay null. Deserialization does not run this constructor, so
	 * readObject fills its own defaults.
	 */
	public Preferences()
	{
		highlightToday = false;
		hideEndTime = false;
		showWeekNums = false;
		// Seven days in milliseconds: 1000 × 60 × 60 × 24 × 7 = 604,800,000; the l suffixes make
		// the product a long.
		searchDuration = 1000l * 60l * 60l * 24l * 7l; 
		clickAnywhere = false;
		oneDayOnly = false;
		eventTimePrependZero = false; 
		dayPrependZero = false;
		tasksDueAllDay = false;
		showPastTimedEvents = false;
		timedOnlyEvents = false;
		weekNumberShift = 0;
		dueDateOnly = false;
		
		fontSize = new EventIntData();
		textColors = new EventColorData();
		textCalendarColors = new EventCalendarColorData();
		fontPaint = new EventIntData();
		todayTextColors = new EventColorData();
		todayFontSize = new EventIntData();
		todayFontPaint = new EventIntData();
		todayTextCalendarColors = new EventCalendarColorData();
	
		hideText = new EventBoolData();
	}

	/** Writes the transient launch components after the default fields */
	private void writeObject(ObjectOutputStream out) throws IOException 
	{
	    out.defaultWriteObject();
        // Each component is written as a boolean flag, followed by its package and class as UTF
        // strings when the flag is true.
        if( this.launchComponent != null ) {
	    	out.writeBoolean(true);
        	out.writeUTF(this.launchComponent.getPackageName());
        	out.writeUTF(this.launchComponent.getClassName());
        } else {
        	out.writeBoolean(false);        	
        }

        if( this.tasksLaunchComponent != null ) {
	    	out.writeBoolean(true);
        	out.writeUTF(this.tasksLaunchComponent.getPackageName());
        	out.writeUTF(this.tasksLaunchComponent.getClassName());
        } else {
        	out.writeBoolean(false);        	
        }
	    
	}

	/** Reads the default fields, fills defaults for older data and reads the launch components */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException 
	{
	  // Each null check below treats a field as a marker. When it is null, the data predates that
	  // field, so the field and the ones grouped with it get defaults.
	  in.defaultReadObject();
	  
	  if( tasksProvider == null ) {
		  tasksProvider = TASK_PROVIDER_NONE;
		  maxTasksNumber = 0;
		  tasksColor = null;
	  }
	  
	  if( calProvider == null ) {
		  calProvider = CAL_PROVIDER_GOOGLE;
	  }
	 
	  if( this.showMonthName == null ) {
		  this.eventTimePrependZero = false;
		  // Old data gets dayPrependZero true here, while the constructor's default is false.
		  this.dayPrependZero = true;
		  this.showMonthName = Preferences.MONTH_NAME_SEPARATELY;
	  }
	  if( this.hideText == null )
	  {
		  this.hideText = new EventBoolData();
		  this.tasksDueAllDay = false;
		  this.showPastTimedEvents = false;
		  this.timedOnlyEvents = false;
	  }
	  
	  // This flag is read from every stream, so every stream must hold it after the default
	  // fields.
	  if(in.readBoolean())
	  {
		  String pkgName = in.readUTF();
		  String className = in.readUTF();
		  this.launchComponent = new ComponentName(pkgName, className);
	  }
	  
	  if( businessDaysLeft == null )
	  {
		  this.businessDaysLeft = BUSINESSDAYS_DISABLED;
		  this.weekNumberShift = 0;
		  // Data older than businessDaysLeft also gets APP_DEFAULT for the tasks app.
		  this.tasksApp = APP_DEFAULT;
		  this.dueDateOnly = false;  
	  }
	  
	  // Older data may end before the tasks component flag
	  boolean hasTasksComponent;
	  try 
	  {
		  // If the stream ends here, reading stops and tasksLaunchComponent stays null.
		  hasTasksComponent = in.readBoolean();
	  } catch ( EOFException e ) {
		  return;
	  }
	  if(hasTasksComponent)
	  {
		  String pkgName = in.readUTF();
		  String className = in.readUTF();
		  this.tasksLaunchComponent = new ComponentName(pkgName, className);
	  }

	}
	
}
