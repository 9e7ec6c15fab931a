/*
 * Loads a widget skin from another installed package by resource name rather than from this app's
 * R class. createViewHolder calls loadSkin, which resolves the three layouts and every view id
 * through SkinResources and records conflict support. It then logs, without throwing, each
 * required id that resolved to 0. The layout getters and supportsConflicts return what loadSkin
 * stored, so they give 0 and false until it has run. createDefaults inflates the skin's own row
 * and header layouts to read their text colors as defaults.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dortelin.calendar.prefs.Preferences;

import java.util.TimeZone;

public class ResourceSkin extends EventViewBuilder {

    /**
     * Resource ids inside the skin package; validateSkin treats 0 as a layout that was not found.
     */
    private int skinLayoutId, rowLayoutId, noEventsRowLayoutId;
    private boolean hasConflictSupport;
    /**
     * Looks up names and inflates views in the skin package; loadSkin points it at the package
     * before any lookup.
     */
    private SkinResources ids;
    private String skinName;

    public ResourceSkin(String skinPackage, Context c, TimeZone tz) {
        super(c, tz);
        this.skinName = skinPackage;
        ids = new SkinResources();
    }

    @Override
    protected ViewHolder createViewHolder(Context c) {
        return loadSkin(c, skinName);
    }

    @Override
    public boolean supportsConflicts() {
        return hasConflictSupport;
    }

    @Override
    protected int getHeaderLayoutId() {
        return skinLayoutId;
    }

    @Override
    protected int getDefaultLayoutId() {
        return rowLayoutId;
    }

    @Override
    protected int getNoEventsLayoutId() {
        return noEventsRowLayoutId;
    }

    /**
     * Leaves line limits to the skin's own layout, whereas BaseSkin sets the title's max lines and
     * single-line mode.
     */
    @Override
    protected void applyLayoutStyle(RemoteViews views, boolean hasWhere, boolean hasTimes,
    		boolean hasConflicts) {
    }

    /**
     * Expects that skinName is a package with the skin layouts inside 'res/layout/'
     */
    private ViewHolder loadSkin(Context c, String packageName) {
        ids.loadPackage(c, packageName);

        // Conflict support follows ids.isSingleEvent(), and validateSkin requires the conflicts
        // view only when it is true.
        this.hasConflictSupport = ids.isSingleEvent();
        this.skinName = packageName;

        // The skin must ship these names under res/layout: skin, skin_row and skin_row_noevents.
        skinLayoutId = ids.getLayoutId("skin");
        rowLayoutId = ids.getLayoutId("skin_row");
        noEventsRowLayoutId = ids.getLayoutId("skin_row_noevents");

        ViewHolder holder = new ViewHolder(this);

        // Each id is looked up by its android:id name in the skin, e.g. @+id/event_title.
        // validateSkin checks neither separator nor colorBar.
        holder.ids.conflicts = ids.getViewId("event_conflicts");
        holder.ids.text = ids.getViewId("event_title");
        holder.ids.times = ids.getViewId("event_times");
        holder.ids.when = ids.getViewId("event_date");
        holder.ids.where = ids.getViewId("event_location");
        holder.ids.configButton = ids.getViewId("btn_config");
        holder.ids.day = ids.getViewId("daynum");
        holder.ids.weekday = ids.getViewId("weekday");
        holder.ids.separator = ids.getViewId("sep_line");
        holder.ids.eventsList = ids.getViewId("events_list");
        holder.ids.noEventsText = ids.getViewId("no_events_text");
        holder.ids.container = ids.getViewId("container");
        holder.ids.leftTap = ids.getViewId("btn_datebox");
        holder.ids.colorBar = ids.getViewId("event_color");

        // A skin with missing ids is still returned and used.
        validateSkin(holder);

        return holder;
    }

    @Override
    protected Preferences.EventIntData createDefaults(Context context, ViewHolder holder) {
        Preferences.EventIntData textColors = new Preferences.EventIntData();
        View rowView = ids.inflateView(rowLayoutId);
        textColors.text = ((TextView)rowView.findViewById(holder.ids.text)).getCurrentTextColor();
        textColors.times = ((TextView)rowView.findViewById(holder.ids.times)).getCurrentTextColor();
        textColors.when = ((TextView)rowView.findViewById(holder.ids.when)).getCurrentTextColor();
        textColors.where = ((TextView)rowView.findViewById(holder.ids.where)).getCurrentTextColor();

        View headerView = ids.inflateView(skinLayoutId);
        textColors.weekday = ((TextView)headerView.findViewById(holder.ids.weekday)).getCurrentTextColor();
        textColors.day = ((TextView)headerView.findViewById(holder.ids.day)).getCurrentTextColor();

        return textColors;
    }

    /**
     * Logs each missing piece under the SimpleCalSkin tag and ends with a debug line; nothing is
     * thrown or returned, so a broken skin still loads.
     */
    private void validateSkin(ViewHolder holders) {
        if (skinLayoutId == 0) {
            Log.e("SimpleCalSkin", "[Error] layout/skin.xml not found. ");
        }
        if (rowLayoutId == 0) {
            Log.e("SimpleCalSkin", "[Error] layout/skin_row.xml not found. ");
        }
        if (noEventsRowLayoutId == 0) {
            Log.e("SimpleCalSkin", "[Error] layout/skin_row_noevents.xml not found. ");
        }
        if (hasConflictSupport && holders.ids.conflicts == 0) {
            Log.e("SimpleCalSkin", "[Error] TextView for event conflicts not found (@+id/event_conflicts)");
        }
        if (holders.ids.text == 0) {
            Log.e("SimpleCalSkin", "[Error] TextView for event title not found (@+id/event_title)");
        }
        if (holders.ids.times == 0) {
            Log.e("SimpleCalSkin", "[Error] TextView for event title not found (@+id/event_times)");
        }

        if (holders.ids.when == 0) {
            Log.e("SimpleCalSkin", "[Error] TextView for event date not found (@+id/event_date)");
        }
        if (holders.ids.where == 0) {
            Log.e("SimpleCalSkin", "[Error] TextView for event location not found (@+id/event_location)");
        }
        if (holders.ids.configButton == 0) {
            Log.e("SimpleCalSkin", "[Error] Button for open configuration screen not found (@+id/btn_config)");
        }

        if (holders.ids.day == 0) {
            Log.e("SimpleCalSkin", "[Error] TextView for today day number not found (@+id/daynum)");
        }
        if (holders.ids.weekday == 0) {
            Log.e("SimpleCalSkin", "[Error] TextView for week of day not found (@+id/weekday)");
        }
        if (holders.ids.eventsList == 0) {
            Log.e("SimpleCalSkin", "[Error] View for list of events not found (@+id/events_list)");
        }
        if (holders.ids.noEventsText == 0) {
            Log.e("SimpleCalSkin", "[Error] TextView for no events message not found (@+id/no_events_text)");
        }
        if (holders.ids.container == 0) {
            Log.e("SimpleCalSkin", "[Error] View of container not found (@+id/container)");
        }
        if (holders.ids.leftTap == 0) {
            Log.e("SimpleCalSkin", "[Error] Button for open configuration screen not found (@+id/btn_left)");
        }
        Log.d("SimpleCalSkin", "Finish skin validation.");
    }

    /**
     * Reports the skin package rather than this app's own package.
     */
    @Override
    protected String getAppPackageName() {
        return skinName;
    }

}
