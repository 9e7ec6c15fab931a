/*
 * Static helpers shared across the widget. They build intents for the configuration chooser, the
 * preview and the home screen, and launch intents with a toast instead of a crash. They also check
 * installed packages, convert id sets to and from comma-separated text, parse color strings, hash
 * with MD5 and flag the running SDK range. The logging helpers prefix every message with the
 * widget id last stored by setWidgetId. That id is one static value shared by all callers, so
 * messages carry whichever id was set most recently.
 */
package com.dortelin.calendar.util;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dortelin.calendar.R;
import com.dortelin.calendar.prefs.ActivityChooser;
import com.dortelin.calendar.prefs.PreviewActivity;
import com.google.a.a.a_2;
import com.google.a.a.b_2;
import com.google.a.a.c_2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public final class AppUtils {
    /**
     * Built once at class load from c_2.a(); logInfo and logError are its only users here.
     */
    private static final b_2 logger = c_2.a();

    public final static boolean isFroyo = Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO;
    public final static boolean isPreFroyo = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
    public final static boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    /**
     * True only from Honeycomb up to, but not including, Ice Cream Sandwich, that is SDK 11 to 13;
     * the first term excludes pre-Honeycomb devices.
     */
    public final static boolean isPreIcs = !isPreHoneycomb
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /**
     * Covers both Ice Cream Sandwich releases, SDK 14 and 15.
     */
    public final static boolean isIcs = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
            || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;

    /**
     * Create an intent to open the configuration chooser for the widget
     */
    public static Intent createConfigureIntent(Context context, int appWidgetId) {
        Intent intent = new Intent(context, ActivityChooser.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Data Uri unique for each widget id
        intent.setData(Uri.withAppendedPath(Uri.parse("com.dortelin.calendar://widget/id/"), String.valueOf(appWidgetId)));
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        return intent;
    }

    /**
     * Create preview widget intent
     */
    public static Intent createPreviewIntent(Context context, int widgetId) {
        Intent configIntent = new Intent(context, PreviewActivity.class);
        // CLEAR_TOP closes any activities above an existing PreviewActivity in the task instead of
        // stacking another copy on top.
        configIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return configIntent;
    }

    /**
     * Create home intent
     */
    public static Intent createHomeIntent() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the intent be started from a Context that is not an activity.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return homeIntent;
    }

    /**
     * Turns both a missing target and a permission refusal into the same short activity_not_found
     * toast, and any other exception still reaches the caller. Only the SecurityException case is
     * also logged, with the exception attached.
     */
    public static void startActivitySafely(Context context, Intent intent) {

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(context, context.getString(R.string.activity_not_found),
                    Toast.LENGTH_SHORT).show();
            Log.e("SimpleCal", "Widget does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.",
                    e);
        }
    }


    /**
     * Asks the PackageManager for the application info with no extra flags; the
     * NameNotFoundException thrown for an unknown name becomes false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Joins ids with commas in the set's iteration order, e.g. {3, 7} gives "3,7" or "7,3"
     * depending on the set, while null or empty gives "". The counter puts a comma before every id
     * but the first.
     */
    public static String joinIds(Set<Integer> ids) {

        if (ids == null || ids.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();

        int i = 0;
        for (Integer id : ids) {
            if (i++ > 0) {
                stringBuilder.append(',');
            }
            stringBuilder.append(id);
        }

        return stringBuilder.toString();

    }

    /**
     * Inverse of joinIds, but null or empty input returns null rather than an empty set, so
     * callers must check for null. Duplicates collapse, e.g. "4,4,9" gives {4, 9}. split drops
     * trailing empty parts, while a blank or non-numeric part, as in ",4" or "4, 9", makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static Set<Integer> splitIds(String ids) {

        if (ids == null || ids.length() == 0) {
            return null;
        }

        String idsArray[] = ids.split(",");

        Set<Integer> idsSet = new HashSet<Integer>(idsArray.length);

        for (int i = 0; i < idsArray.length; i++) {
            idsSet.add(Integer.valueOf(idsArray[i]));
        }

        return idsSet;
    }


    /**
     * Read by every log call; stays -1 until setWidgetId runs.
     */
    private static int widgetId = -1;
    public static void setWidgetId(int appWidgetId) {
        widgetId = appWidgetId;
    }


    /**
     * Callers still build the message string before it is discarded.
     */
    public static void logDebug(String msg) {
        // debug logging is disabled
    }

    public static void logInfo(String msg) {
        // For widget 12 this yields "[12] text", handed to logger.a together with a_2.INFO.
        logger.a(a_2.INFO, String.format("[%d] %s", widgetId, msg));
    }

    public static void logError(String msg) {
        logger.a(a_2.ERROR, String.format("[%d] %s", widgetId, msg));
    }

    /**
     * Returns null instead of a color both for null input and when Color.parseColor rejects the
     * string with IllegalArgumentException; only the second case logs a warning. "#FF0000" gives
     * the packed ARGB int for opaque red.
     */
    public static Integer parseColorOrNull(String colorString) {
        if (colorString == null) {
            return null;
        }

        int color = 0;
        try {
            color = Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            Log.w("SimpleCal", "Problem to parse color info from preferences: " + colorString);
            return null;
        }
        return color;
    }

    /**
     * The default covers both null and unparsable input, e.g. ("bogus", 0) returns 0 after a
     * warning.
     */
    public static int parseColorOrDefault(String colorString, int defaultValue) {
        if (colorString == null) {
            return defaultValue;
        }

        int color = defaultValue;
        try {
            color = Color.parseColor(colorString);
        } catch (IllegalArgumentException e) {
            Log.w("SimpleCal", "Problem to parse color info from preferences: " + colorString);
        }
        return color;
    }

    /**
     * Hex-encodes the MD5 digest of the string's bytes in the platform default charset by
     * appending Integer.toHexString of each byte masked to 0..255, so byte -1 becomes "ff".
     * NoSuchAlgorithmException from getInstance passes to the caller.
     */
    public static String md5(String s) throws NoSuchAlgorithmException {
        MessageDigest m = MessageDigest.getInstance("MD5");
        m.update(s.getBytes());
        byte[] digest = m.digest();
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            hexString.append(Integer.toHexString(0xFF & digest[i]));
        }

        return hexString.toString();
    }
}
