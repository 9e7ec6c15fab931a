/*
 * Builds the RemoteViews for an agenda home-screen widget: a header view with the date, a config
 * button, the background and a conflict count, plus row views for the events or a no-events view.
 * Callers construct a builder and must call initialize() before building, because every apply
 * method reads the ViewHolder ids and default colors it creates. fillEvents drives the rows.
 * updateEvent first stores each event's when, where and times strings on the AgendaEvent, and
 * createEventView then applies sizes, colors and paint flags and copies those strings into the
 * row. Subclasses supply the layout ids, whether a conflicts line is shown, and how a row is
 * styled once its text is known.
 */
package com.dortelin.calendar.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.dortelin.calendar.R;
import com.dortelin.calendar.widget2.AgendaEvent;
import com.dortelin.calendar.prefs.Preferences;
import com.dortelin.calendar.prefs.PreferencesStorage;
import com.dortelin.calendar.util.AppUtils;
import com.dortelin.calendar.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class EventViewBuilder {
	/**
	 * Shared by all rows; clearLast() is called before each pass over an event list to reset its
	 * state from earlier passes.
	 */
	protected EventTextFormatter textFormatter;

	/**
	 * Both stay null until initialize() runs, so any build call before that fails on the holder.
	 */
	private ViewHolder holder;
	private Preferences.EventIntData defaults;
	
	protected Context context;
	/**
	 * Created by applyDateText on its first call and reused after that.
	 */
	protected DateFormatter dateFormatter = null;
	protected TimeZone timeZone;


	
	/**
	 * Only stores the context and zone; view ids and default colors are set up later by
	 * initialize().
	 */
	public EventViewBuilder(Context ctx, TimeZone timeZone) {
		this.context = ctx;
		this.timeZone = timeZone;
		textFormatter = new EventTextFormatter(context, timeZone);
	}
	
	/**
	 * The holder is created first because createDefaults receives it.
	 */
	public void initialize() {
		this.holder = createViewHolder(context);
		this.defaults = createDefaults(context, holder);
	}
	
	/**
	 * Fallback text colors used by applyTextColors when neither a calendar color nor a user color
	 * applies. Every field is white except the when color of a SenseSkin builder, which comes from
	 * PreferencesStorage.
	 */
	protected Preferences.EventIntData createDefaults(Context context, ViewHolder holder) {
		Preferences.EventIntData defaults = new Preferences.EventIntData();
		defaults.text = Color.WHITE;
		defaults.times = Color.WHITE;
		defaults.when = Color.WHITE;
		defaults.where = Color.WHITE;
		if (this instanceof SenseSkin) {
			defaults.when = PreferencesStorage.SENSE_TEXT_COLOR_WHEN;
		}
		defaults.weekday = Color.WHITE;
		defaults.day = Color.WHITE;
		
		return defaults;
	}
	
	public ViewHolder getHolder() {
		return holder;
	}
	
	protected abstract int getHeaderLayoutId();
	protected abstract int getDefaultLayoutId();
	public abstract boolean supportsConflicts();
	
	protected String getAppPackageName() {
		return "com.dortelin.calendar";
	}
	/**
	 * Maps each view role to the ids used by the default layouts, and subclasses may override it
	 * for other ids. A colorBar of 0 means there is no color bar, so createEventView skips
	 * painting one.
	 */
	protected ViewHolder createViewHolder(Context context) {
		ViewHolder holder = new ViewHolder(this);
		holder.ids.conflicts = R.id.app_conflicts_0;
		holder.ids.text = R.id.app_text_0;
		holder.ids.times = R.id.app_times_0;
		holder.ids.when = R.id.app_when_0;
		holder.ids.where = R.id.app_where_0;
		holder.ids.configButton = R.id.btn_config;
		holder.ids.day = R.id.daynum;
		holder.ids.weekday = R.id.weekday;
		holder.ids.separator = R.id.sep_line;
		holder.ids.eventsList = R.id.events_list;
		holder.ids.noEventsText = R.id.no_events_text;
		holder.ids.container = R.id.container;
		holder.ids.leftTap = R.id.btnLeftTap;
		holder.ids.colorBar = 0;
		return holder;
	}

	protected int getNoEventsLayoutId() {
		return R.layout.row_no_events;
	}
	
	/**
	 * 0 means no custom layout, which is what getLayoutRes returns for "default" or for a name
	 * that getIdentifier cannot find; for example resolveLayoutId(0) gives getDefaultLayoutId().
	 */
	public int resolveLayoutId(int layoutResId) {
		return layoutResId == 0 ? getDefaultLayoutId() : layoutResId;
	}
	
	
	/**
	 * The line counts the events beyond the one shown: eventsCount 3 gives the plural string for
	 * 2. A count of 0 or 1, a conflicts size of 0 or a hidden line all take the second branch,
	 * which empties the text and sets the view GONE. The return value tells callers whether the
	 * line is shown.
	 */
	protected boolean updateConflicts(int eventsCount, RemoteViews views, Preferences.EventIntData sizes, Preferences.EventBoolData hideText) {
		boolean addedConflicts = false;
		// A conflicts size of 0 turns the line off.
		if (eventsCount > 1 && sizes.conflicts.intValue() != 0 && !hideText.conflicts) {
			int count = eventsCount-1;
	    	// getQuantityString picks the plural form for count, and String.format then puts the
	    	// number into it.
	    	String moreStr = String.format(context.getResources().getQuantityString(R.plurals.gadget_more_events, count),count);
	    	views.setTextViewText(holder.ids.conflicts, moreStr);
	    	views.setViewVisibility(holder.ids.conflicts, View.VISIBLE);
	    	
	    	addedConflicts = true;
		}
		if (!addedConflicts) {
			views.setTextViewText(holder.ids.conflicts, "");
			views.setViewVisibility(holder.ids.conflicts, View.GONE);
		}
		return addedConflicts;
	}

	/**
	 * With no event shown (lastEv null), passing count 0 makes updateConflicts empty and hide the
	 * conflicts line.
	 */
	protected void fillEmptyRow(RemoteViews views, AgendaEvent lastEv, Preferences prefs) {
		if (lastEv == null) {
			updateConflicts(0, views,prefs.fontSize, prefs.hideText);
		}
	}
	
	/**
	 * Only computes the rendered strings and builds no views. Every element must be an AgendaEvent
	 * or the cast throws.
	 */
	public void updateEvents(Preferences prefs, List eventsList) {
		int len = eventsList.size();
		
		textFormatter.clearLast();
		for (int i=0; i<len; i++) {
			AgendaEvent ev = (AgendaEvent) eventsList.get(i);
			updateEvent(prefs, ev);
		}
	}
	
	/**
	 * The strings are kept on the event because applyEventText reads them later, so this must run
	 * before createEventView for the same event. The when text is formatted first, ahead of the
	 * where and times text.
	 */
	public void updateEvent(Preferences prefs, AgendaEvent ev) {
		ev.renderedWhen = formatWhen(ev, prefs);
		ev.renderedWhere = formatWhere(ev, prefs);
		ev.renderedTimes = formatTime(ev, prefs);
	}
	
	/**
	 * Lookup for layouts. Default values is handled here
	 */
	public int getLayoutRes(String layoutName) {
		// Returns 0 for ResourceSkin builders, for "default", and for any name with no layout in
		// the named package; resolveLayoutId turns that 0 into the default layout.
		int layoutRes = 0;
		if (!(this instanceof ResourceSkin) && !layoutName.equals("default")) {
			Resources resources = this.context.getResources();
			layoutRes = resources.getIdentifier(layoutName, "layout", "com.dortelin.calendar");
		}
    	return layoutRes;
	}
	
	/**
	 * Reads element 0 when conflicts are supported, so the list must not be empty; fillEvents
	 * calls this only with a non-empty list. Without conflicts, a non-empty list gives one row per
	 * event.
	 */
	protected void addEventViews(RemoteViews mainView, Preferences prefs, int appWidgetId, ArrayList eventsList) {
		textFormatter.clearLast();
		// with conflicts only the first event gets a row
		int rowsCount = supportsConflicts() ? 1 : Math.max(eventsList.size(), 1);
		
		boolean hasConflicts = false;
    	if (supportsConflicts()) {
    		// show the count of the other events on the main view
    		int curConflictCount = ((AgendaEvent)eventsList.get(0)).primaryCount;
    		
    		// hasConflicts is passed to every row so applyLayoutStyle can take the conflicts line
    		// into account.
    		hasConflicts = updateConflicts(curConflictCount, mainView, prefs.fontSize, prefs.hideText);
    	}
    	// Row views are inflated from this resolved id. The appWidgetId argument is only passed on
    	// to createEventView.
    	int rowLayoutId = resolveLayoutId(getLayoutRes(prefs.altLayout));
        for (int i = 0; i < rowsCount; i++) {
        	AgendaEvent event = (AgendaEvent)eventsList.get(i);
            // Must come before createEventView, which copies the strings this sets.
            updateEvent(prefs, event);
            
        	RemoteViews views = createEventView(hasConflicts, prefs, rowLayoutId, appWidgetId, event);
        	// One intent serves the times, when and title views of the row, so tapping any of them
        	// has the same effect.
        	PendingIntent clickIntent = PendingIntentHelper.createTaskIntent(prefs, context, event, timeZone.getID());
    		views.setOnClickPendingIntent(holder.ids.times, clickIntent);
    		views.setOnClickPendingIntent(holder.ids.when, clickIntent);
    		views.setOnClickPendingIntent(holder.ids.text, clickIntent);
    		// Rows are appended in list order to the events-list container of the main view.
    		mainView.addView(holder.ids.eventsList, views);
        }
	}
	
	/**
	 * With showNoEventsMsg false, the layout is still returned but its message view is GONE. When
	 * the message is shown, it takes the user's when color if one is set.
	 */
	public RemoteViews createNoEventsView(Preferences prefs,  boolean showNoEventsMsg) {
		RemoteViews views = new RemoteViews(getAppPackageName(), getNoEventsLayoutId());
    	if (!showNoEventsMsg) {
    		views.setViewVisibility(holder.ids.noEventsText, View.GONE);
    	} else {
    		if( prefs.textColors.when.getInt() != null) {
    			views.setTextColor(holder.ids.noEventsText, prefs.textColors.when.getInt());
    		}
    		views.setViewVisibility(holder.ids.noEventsText, View.VISIBLE);
    	}
    	return views;
	}
	
	/**
	 * A non-empty list gets rows, and its first event becomes lastEvent. An empty list gets a
	 * no-events view only when showNoEventsMsg is set. For conflict builders, fillEmptyRow then
	 * hides the conflicts line when no event was shown.
	 */
	public void fillEvents(RemoteViews views, Preferences prefs, int appWidgetId, ArrayList eventsList) {
    	AgendaEvent lastEvent = null;
    	if (eventsList.size() > 0) {
    		addEventViews(views, prefs, appWidgetId, eventsList);
    		lastEvent = (AgendaEvent)eventsList.get(0);
    	} else {
    		if (prefs.showNoEventsMsg) {
    			RemoteViews layout = createNoEventsView(prefs, prefs.showNoEventsMsg);
    			views.addView(holder.ids.eventsList, layout);
    		}
    	}
    	
        if (supportsConflicts()) {
        	fillEmptyRow(views, lastEvent, prefs);
        }
	}
	
    public RemoteViews createHeaderView(Preferences prefs, int appWidgetId) {
		// The header is set up in a fixed order: config button, sizes, colors, paint flags, date
		// text, container click and side width.
		RemoteViews mainView = new RemoteViews(getAppPackageName(), getHeaderLayoutId());
        // Set up the click action for the config button
		if (prefs.configButtonEnabled) {
			// This intent carries the widget id, unlike the app intents used for the date and
			// container.
			PendingIntent clickIntent = PendingIntentHelper.createIdIntent(context, appWidgetId);
			mainView.setOnClickPendingIntent(holder.ids.configButton, clickIntent);
		} else {
			mainView.setViewVisibility(holder.ids.configButton, View.GONE);
		}
		
		applyHeaderSizes(prefs.fontSize, prefs.hideText, mainView);
		applyColors(appWidgetId, prefs, mainView);
		applyPaintFlagsIfEnabled(prefs.fontPaint, prefs.hideText, mainView);
		if (prefs.showDate) {
			applyDateText(mainView, prefs);
		}
		
		// With clickAnywhere on, a tap anywhere in the container opens the app through the same
		// kind of intent as the date views.
		if (prefs.clickAnywhere) {
			PendingIntent clickIntent = PendingIntentHelper.createAppIntent(context, prefs);
			mainView.setOnClickPendingIntent(holder.ids.container, clickIntent);
		}
		applySideWidth(prefs.showDate, prefs.sideWidth, mainView);
        return mainView;
    }
    
    /**
     * A sideWidth of -1 keeps the layout's width for the day view; any other value is passed to
     * its setWidth. When the date is hidden, only leftTap is set GONE and the separator is left as
     * the layout has it. When the date is shown, the separator is shown only if the holder has a
     * separator id above 0.
     */
    protected void applySideWidth(boolean showDate, int sideWidth, RemoteViews mainView) {
        if (!showDate) {
        	mainView.setViewVisibility(holder.ids.leftTap, View.GONE);
        } else {
        	if (sideWidth != -1) {
        		mainView.setInt(holder.ids.day, "setWidth", sideWidth);
        	}
        	mainView.setViewVisibility(holder.ids.leftTap, View.VISIBLE);
        	if (holder.ids.separator > 0) {
        		mainView.setViewVisibility(holder.ids.separator, View.VISIBLE);
        	}
        }
    }
    
    
    
    /**
     * Populates the events view (agenda row view). 
     */
    public RemoteViews createEventView(boolean hasConflicts, Preferences prefs, int rowLayoutId, int appWidgetId, AgendaEvent event) {
    	// The base sizes, colors and paint flags go on first, and today's settings follow for
    	// today's events when highlightToday is on. RemoteViews applies its actions in order, so
    	// the later calls override the earlier ones on the same views.
    	RemoteViews views = new RemoteViews(getAppPackageName(), rowLayoutId);
    	
    	applyEventSizes(prefs.fontSize, prefs.hideText, views);
    	applyTextColors(prefs.textColors, prefs.textCalendarColors, event.color, views);
    	applyPaintFlags(prefs.fontPaint, views);
        if (prefs.highlightToday && textFormatter.isToday(event)) {
        	applyTextColors(prefs.todayTextColors, prefs.todayTextCalendarColors, event.color, views);
        	applyEventSizes(prefs.todayFontSize, prefs.hideText, views);
        	applyPaintFlags(prefs.todayFontPaint, views);
        }
        
    	// Requires both a color-bar id and an event color; otherwise the bar keeps the layout's
    	// background.
    	if (holder.ids.colorBar > 0 && event.color != null) {
    		applyBackgroundColor(views, holder.ids.colorBar, event.color);
    	}
    	
    	// applyEventSizes has already set hidden fields GONE, and applyEventText leaves those
    	// fields alone.
    	applyEventText(views, event, prefs,hasConflicts);
        CharSequence eventTitle = getEventTitle(event, prefs.useBullet);
        views.setTextViewText(holder.ids.text, eventTitle);
        return views;
    }


	/**
	 * Each of the four row text views gets anti-aliasing and kerning, ORed with the user's flags;
	 * a value of 0 means no extra flags.
	 */
	private void applyPaintFlags(Preferences.EventIntData fontPaint, RemoteViews views) {
		if (fontPaint.text != 0) {
			views.setInt(holder.ids.text, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | fontPaint.text);
        } else {
        	views.setInt(holder.ids.text, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }
        if (fontPaint.where != 0) {
        	views.setInt(holder.ids.where, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | fontPaint.where);
        } else {
        	views.setInt(holder.ids.where, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }
        if (fontPaint.times != 0) {
        	views.setInt(holder.ids.times, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | fontPaint.times);
        } else {
        	views.setInt(holder.ids.times, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }
        if (fontPaint.when != 0) {
        	views.setInt(holder.ids.when, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | fontPaint.when);
        } else {
        	views.setInt(holder.ids.when, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        }
	}
	
	public CharSequence getEventTitle(AgendaEvent event,
			boolean bullets) {
		// A null or empty title becomes the localized no-title label. With bullets on,
		// applyBulletColor adds a colored bullet, but only when the event has a color.
		String eventTitle = event.title;
		if (eventTitle == null || eventTitle.length() == 0) {
			eventTitle = context.getString(R.string.no_title_label);
		}
		CharSequence title = eventTitle;  
		if (bullets) {
			title = applyBulletColor(event, eventTitle);
		}
		return title;
	}
	
	protected void applyDateText(RemoteViews mainView, Preferences prefs)
	{
		// The formatter is built once with the timeZone current at that time.
		if (dateFormatter == null) {
			dateFormatter = new DateFormatter(timeZone);
		}
		mainView.setTextViewText(holder.ids.day, dateFormatter.formatDayOfMonth(prefs));
    	mainView.setTextViewText(holder.ids.weekday, dateFormatter.formatHeader(prefs));
    	
    	// The day, weekday and leftTap views all open the app through one intent.
    	PendingIntent clickIntent = PendingIntentHelper.createAppIntent(context, prefs);
		mainView.setOnClickPendingIntent(holder.ids.day, clickIntent);
		mainView.setOnClickPendingIntent(holder.ids.weekday, clickIntent);
		mainView.setOnClickPendingIntent(holder.ids.leftTap, clickIntent);
	}

    protected String formatWhen(AgendaEvent event, Preferences prefs)
    {
    	// The result is stored as renderedWhen, and a null result makes applyEventText hide the
    	// when view.
    	return textFormatter.formatEventText(event, prefs);  
    }
    
	protected String formatWhere(AgendaEvent event, Preferences prefs)
	{
		String location = event.location;
		String locationStr = null;
		// The result is null when the where size is 0, which turns the line off, or when the
		// location is null or empty, so applyEventText sets the where view GONE.
		if ((prefs.fontSize.where.intValue() != 0) && location != null && location.length() > 0) {
			locationStr = location;
		
		}
		return locationStr;
	}
	
	protected String formatTime(AgendaEvent event, Preferences prefs) {
        long start = event.beginLocal;
        long end = event.endLocal;
        
        String timesStr = "";
        // All-day events keep timesStr empty, which leads to a null result below.
        if (!event.allDay) {
        	String timezone = timeZone.getID();
            if (prefs.hideEndTime) {
            	// With the end moved to the start, the range formats as a single time.
            	end = start;
            }
            int flags = TimeUtils.getTimeFormatFlags(start, end, context, timezone);
            
            timesStr = TimeUtils.formatDateRange(context, start, end, flags, timezone).toString();
            // Padding is applied before the zone suffix is added, so only the time text is padded.
            if (prefs.eventTimePrependZero) {
            	timesStr = TimeUtils.padSingleDigits(timesStr);
            }
            // The suffix is added only when the builder's zone differs from the device's current
            // zone; it is the zone's short display name in parentheses.
            if (!prefs.hideGMToffset) {
                String nowTimezone = Time.getCurrentTimezone();
            	if (!TextUtils.equals(timezone, nowTimezone)) {
	            	Time time = new Time(timeZone.getID());
	            	time.setToNow();
	            	StringBuilder timesStrGMT = new StringBuilder(timesStr);
	            	// The DST state comes from the current time, not the event's, so it picks the
	            	// zone name that applies now.
	            	boolean isDST = time.isDst != 0;
	            	timesStrGMT.append(" (").append(timeZone.getDisplayName(isDST, TimeZone.SHORT, Locale.getDefault())).append(')');
	            	timesStr = timesStrGMT.toString();
            	}
            }
        }
        String times = null;
		// As with other fields, a times size of 0 turns the line off, giving null.
		if (prefs.fontSize.times.intValue() != 0 && timesStr.length() > 0) {
			times = timesStr;
		}
		return times;
    }

	
	/**
	 * For each of when, where and times that is not hidden, the view is shown with its rendered
	 * text, or set GONE when that text is null. hasWhere and hasTimes are computed whether or not
	 * the field is hidden and are passed to applyLayoutStyle.
	 */
	protected void applyEventText(RemoteViews views, AgendaEvent event, Preferences prefs, boolean hasConflicts) {
		String when = event.renderedWhen;
        if (!prefs.hideText.when) { 
        	if (when != null) {
        		views.setTextViewText(holder.ids.when, when);
        		views.setViewVisibility(holder.ids.when, View.VISIBLE);
        	} else {
        		views.setViewVisibility(holder.ids.when, View.GONE);
        	}
        }
        String where = event.renderedWhere;
        boolean hasWhere = where != null;
        if (!prefs.hideText.where) {
        	if (hasWhere) {
        		views.setTextViewText(holder.ids.where, where);
        		views.setViewVisibility(holder.ids.where, View.VISIBLE);
        	} else {
        		views.setViewVisibility(holder.ids.where, View.GONE);
        	}
        }
        
        String times = event.renderedTimes;
        boolean hasTimes = times != null;
        if (!prefs.hideText.times) {
        	if (hasTimes) {
        		views.setTextViewText(holder.ids.times, times);
        		views.setViewVisibility(holder.ids.times, View.VISIBLE);
        	} else {
        		views.setViewVisibility(holder.ids.times, View.GONE);
        	}
        }
        
        applyLayoutStyle(views, hasWhere, hasTimes, hasConflicts);
	}
	
	protected abstract void applyLayoutStyle(RemoteViews views, boolean hasWhere, boolean hasTimes, boolean hasConflicts); 
	
	private void applyHeaderSizes(Preferences.EventIntData sizes, Preferences.EventBoolData hideText, RemoteViews mainView) {
		// scaledDensity converts the stored sizes in applySize.
		float density  = this.context.getResources().getDisplayMetrics().scaledDensity;
		
		applySize(holder.ids.day, hideText.day, sizes.day.intValue(), mainView, density);
		applySize(holder.ids.weekday, hideText.weekday, sizes.weekday.intValue(), mainView, density);
		// The conflicts line exists only for builders that support conflicts, so it is sized only
		// for them.
		if (supportsConflicts()) {
			applySize(holder.ids.conflicts, hideText.conflicts, sizes.conflicts.intValue(), mainView, density);
		}
	}
	
	private void applyEventSizes(Preferences.EventIntData sizes, Preferences.EventBoolData hideText, RemoteViews views) {
		float density  = this.context.getResources().getDisplayMetrics().scaledDensity;
		
		applySize(holder.ids.text, hideText.text, sizes.text.intValue(), views, density);
		applySize(holder.ids.where, hideText.where, sizes.where.intValue(), views, density);
		applySize(holder.ids.times, hideText.times, sizes.times.intValue(), views, density);
		applySize(holder.ids.when, hideText.when, sizes.when.intValue(), views, density);
	}

	/**
	 * A hidden field or size 0 sets the view GONE, and size -1 leaves the layout's size and
	 * visibility. Any other size is divided by density: size 24 with scaledDensity 1.5 passes 16.0
	 * to setTextSize and shows the view.
	 */
	private void applySize(int id, boolean hide, int size, RemoteViews mainView, float density) {
		if (hide) {	
			mainView.setViewVisibility(id, View.GONE);
		} else {
			if (size != -1) {
				if (size == 0) {
					mainView.setViewVisibility(id, View.GONE);
				} else {
					mainView.setFloat(id, "setTextSize", size/density);
					mainView.setViewVisibility(id, View.VISIBLE);
				}
			}
		}
	}
	

	protected void applyBackgroundColor(RemoteViews mainView, int id, int color) {
		// Before Froyo the call is skipped and the view keeps its layout background.
		if (!AppUtils.isPreFroyo) {
			mainView.setInt(id, "setBackgroundColor", color);
		}
	}

	protected void applyColors(int appWidgetId, Preferences prefs, RemoteViews mainView) {
        // If the color fails to parse, the background is left alone. bgAlpha replaces the parsed
        // color's own alpha: 0xFF112233 with bgAlpha 128 becomes 0x80112233.
        Integer bgColorOrNull = AppUtils.parseColorOrNull(prefs.bgColor);
    	if (bgColorOrNull != null) {
    		int bgColor = bgColorOrNull;
    		int bgColorWithAlpha = Color.argb(prefs.bgAlpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
    		applyBackgroundColor(mainView, holder.ids.container, bgColorWithAlpha);
    	}
    	// Header text colors are set only when the user chose one and the field is not hidden.
    	if(prefs.textColors.day.getInt() != null && !prefs.hideText.day) {
    		mainView.setTextColor(holder.ids.day, prefs.textColors.day.getInt());
    	}
    	if(prefs.textColors.weekday.getInt() != null && !prefs.hideText.weekday) {
    		mainView.setTextColor(holder.ids.weekday, prefs.textColors.weekday.getInt());
    	}
        if (supportsConflicts() && prefs.textColors.conflicts.getInt() != null && !prefs.hideText.conflicts) {
        	mainView.setTextColor(holder.ids.conflicts, prefs.textColors.conflicts.getInt());
        }	
	}
	
	/**
	 * Works like applyPaintFlags but covers the header fields and skips hidden ones; conflicts is
	 * covered only for builders that support conflicts.
	 */
	private void applyPaintFlagsIfEnabled(Preferences.EventIntData paintFlags, Preferences.EventBoolData hideFont, RemoteViews mainView) {
	    if (!hideFont.day) {
	        if (paintFlags.day != 0) {
	        	mainView.setInt(holder.ids.day, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | paintFlags.day);
	        } else {
	        	mainView.setInt(holder.ids.day, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	        }
	    }
	    if (!hideFont.weekday) {
	        if (paintFlags.weekday != 0) {
	        	mainView.setInt(holder.ids.weekday, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | paintFlags.weekday);
	        } else {
	        	mainView.setInt(holder.ids.weekday, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	        }
	    }

        if (supportsConflicts() && !hideFont.conflicts) {
	        if (paintFlags.conflicts != 0) {
	        	mainView.setInt(holder.ids.conflicts, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG | paintFlags.conflicts);
	        } else {
	        	mainView.setInt(holder.ids.conflicts, "setPaintFlags", Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	        }
        }
	}	
	
	private void applyTextColors(Preferences.EventColorData colors, Preferences.EventCalendarColorData colored, Integer eventColor, RemoteViews views) {
    	// For each field, the event's calendar color comes first if the event has one and that
    	// field is marked for calendar coloring, then the user's color, then defaults. Today's
    	// rows get a second call whose colors replace the first.
    	boolean useCalendarColor = (eventColor != null);
		if (useCalendarColor && colored.text) {
    		views.setTextColor(holder.ids.text, eventColor);
    	} else
    	if (colors.text.getInt() != null) {
    		views.setTextColor(holder.ids.text, colors.text.getInt());
    	} else {
    		views.setTextColor(holder.ids.text, defaults.text);
    	}
    	if (useCalendarColor && colored.times) {
    		views.setTextColor(holder.ids.times, eventColor);
    	} else
    	if (colors.times.getInt() != null) {
    		views.setTextColor(holder.ids.times, colors.times.getInt());
    	} else {
    		views.setTextColor(holder.ids.times, defaults.times);
    	}
    	if (useCalendarColor && colored.when) {
    		views.setTextColor(holder.ids.when, eventColor);
    	} else
    	if (colors.when.getInt() != null) {
    		views.setTextColor(holder.ids.when, colors.when.getInt());
    	} else {
    		views.setTextColor(holder.ids.when, defaults.when);
    	}
    	if (useCalendarColor && colored.where) {
    		views.setTextColor(holder.ids.where, eventColor);
    	} else 
    	if (colors.where.getInt() != null) {
    		views.setTextColor(holder.ids.where, colors.where.getInt());
    	} else {
    		views.setTextColor(holder.ids.where, defaults.where);
    	}
	}
    
	protected CharSequence applyBulletColor(AgendaEvent event, CharSequence title) {
		CharSequence ret;
		// Events without a color keep the plain title.
		if (event.color != null) {
			ret = createBulletText(event.color, title);
		} else {
			ret = title;
		}
		return ret;
	}
	
	protected CharSequence createBulletText(int color, CharSequence title) {
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(Html.fromHtml("&bull; "));
		sb.append(title);
		// The span covers index 0 to 1, only the bullet character, so the space and the title keep
		// the view's text color.
		sb.setSpan(colorSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}
	
	public String getTimeZoneId() {
		return timeZone.getID();
	}

    	
}
