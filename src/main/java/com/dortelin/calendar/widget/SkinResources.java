/*
 * Reads named resources from another installed package. loadPackage must succeed before any getter
 * runs, because each getter resolves the name through that package's Resources with getIdentifier,
 * where 0 means no such resource. Missing values return the caller's default, or null for
 * drawables.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.dortelin.calendar.util.AppUtils;

public class SkinResources {
	private Resources resources;
	private LayoutInflater layoutInflater;
	
	String packageName;
	
	/**
	 * Returns false when the package is not installed; packageName is stored before the attempt,
	 * so it is set even then.
	 */
	public boolean loadPackage(Context context, String packageName) {
		this.packageName = packageName;
		try {
			Context skinContext = context.createPackageContext(packageName, 0);
			resources = skinContext.getResources();
			layoutInflater = (LayoutInflater)skinContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (PackageManager.NameNotFoundException e) {
			AppUtils.logInfo("Package for style not found: "+packageName);
			return false;
		}
		return true;
	}
	
	public View inflateView(int layoutId) {
		// The view is inflated with no parent.
		return layoutInflater.inflate(layoutId, null);
	}
	
	public int getLayoutId(String name) {
		return resources.getIdentifier(name, "layout", this.packageName);
	}
	
	public int getViewId(String name) {
		return resources.getIdentifier(name, "id", this.packageName);
	}
	
	public boolean getBooleanResource(String name, boolean defValue) {
		int id = resources.getIdentifier(name, "bool", this.packageName);
		if (id != 0) {
			return resources.getBoolean(id);
		}
		return defValue;
	}

	public String getStringResource(String name, String defValue) {
		int id = resources.getIdentifier(name, "string", this.packageName);
		if (id != 0) {
			return resources.getString(id);
		}
		return defValue;
	}
	
	public String getSkinName() {
		return getStringResource("skin_name", null);
	}
	
	public Drawable getDrawableResource(String name) {
		int id = resources.getIdentifier(name, "drawable", this.packageName);
		if (id == 0) {
			return null;
		}
		return resources.getDrawable(id);
	}

	public Drawable getPreviewDrawable() {
		return getDrawableResource("preview");
	}
	
	public boolean isSingleEvent() {
		return getBooleanResource("is_single_event", false);
	}
}
