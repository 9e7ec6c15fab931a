/*
 * Reads and writes one widget's settings in the app's default shared preferences. Before each
 * access it fills a key template with the widget id, and per-list templates also with a list id.
 * Reads go straight to the preferences. Writes go through WidgetEditor, which wraps one
 * SharedPreferences.Editor and names keys with its own widget id. Every widget shares the one
 * preferences file, so the id in the key keeps their settings apart.
 */
package com.dortelin.calendar.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings of one widget in the default shared preferences. Keys are templates: "x-%d" takes
 * the widget id, "x-%d-%d" the widget id and then a calendar or task list id.
 */
public class WidgetSharedPreferences {

	private final SharedPreferences mPrefs;
	private final int mAppWidgetId;

	public WidgetSharedPreferences(int appWidgetId, Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mAppWidgetId = appWidgetId;
	}

	/**
	 * The template takes one %d; for example, "hide-text-date-%d" with id 7 gives
	 * "hide-text-date-7".
	 */
	public static String getName(String prefNameFormat, int appWidgetId) {
		return String.format(prefNameFormat, appWidgetId);
	}

	/**
	 * The widget id is filled first and the list id second, the reverse of the parameter order;
	 * for example, "x-%d-%d" with listId 3 and widget 7 gives "x-7-3".
	 */
	public static String getListName(String prefNameFormat, int listId, int appWidgetId) {
		return String.format(prefNameFormat, appWidgetId, listId);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(getName(key, mAppWidgetId), defValue);
	}

	public boolean getBoolean(String key, int listId, boolean defValue) {
		return mPrefs.getBoolean(getListName(key, listId, mAppWidgetId), defValue);
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(getName(key, mAppWidgetId), defValue);
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(getName(key, mAppWidgetId), defValue);
	}

	/**
	 * Components are stored flattened; null when none is stored.
	 */
	public ComponentName getComponentName(String key) {
		String flat = getString(key, null);
		// unflattenFromString also gives null when the stored text has no package/class form.
		return (flat == null) ? null : ComponentName.unflattenFromString(flat);
	}

	public WidgetEditor edit() {
		// Each call wraps a new Editor from mPrefs.edit(), which starts with this object's widget
		// id.
		return new WidgetEditor(mPrefs.edit(), mAppWidgetId);
	}

	/**
	 * Writes nothing until commit. setAppWidgetId retargets the keys of later calls.
	 */
	public static class WidgetEditor {
		private final SharedPreferences.Editor mEditor;
		private int mAppWidgetId;

		WidgetEditor(SharedPreferences.Editor editor, int appWidgetId) {
			mEditor = editor;
			mAppWidgetId = appWidgetId;
		}

		/**
		 * This lets one editor write the same keys for several widgets before a single commit.
		 */
		public void setAppWidgetId(int appWidgetId) {
			mAppWidgetId = appWidgetId;
		}

		public WidgetEditor putBoolean(String key, boolean value) {
			mEditor.putBoolean(getName(key, mAppWidgetId), value);
			return this;
		}

		public WidgetEditor putBoolean(String key, int listId, boolean value) {
			mEditor.putBoolean(getListName(key, listId, mAppWidgetId), value);
			return this;
		}

		public WidgetEditor putInt(String key, int value) {
			mEditor.putInt(getName(key, mAppWidgetId), value);
			return this;
		}

		/**
		 * 0 is every int setting's unset value, so it removes the key.
		 */
		public WidgetEditor putIntOrRemove(String key, int value) {
			return (value == 0) ? remove(key) : putInt(key, value);
		}

		public WidgetEditor putString(String key, String value) {
			mEditor.putString(getName(key, mAppWidgetId), value);
			return this;
		}

		public WidgetEditor putStringOrRemove(String key, String value) {
			return (value == null) ? remove(key) : putString(key, value);
		}

		public WidgetEditor putComponentOrRemove(String key, ComponentName component) {
			// Stores the flattened form that getComponentName unflattens; a null component removes
			// the key.
			return (component == null) ? remove(key) : putString(key, component.flattenToString());
		}

		public WidgetEditor remove(String key) {
			mEditor.remove(getName(key, mAppWidgetId));
			return this;
		}

		public WidgetEditor remove(String key, int listId) {
			mEditor.remove(getListName(key, listId, mAppWidgetId));
			return this;
		}

		public boolean commit() {
			// commit writes synchronously and returns false when the write fails.
			return mEditor.commit();
		}
	}
}
