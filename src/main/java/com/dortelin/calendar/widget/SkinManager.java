/*
 * Lists the skins a user can choose. Built-in skins come from parallel string arrays in the app's
 * resources, and installed skins from packages whose manifest metadata carries the skin key. Each
 * installed package is read through SkinResources for its name, single-event flag, preview and
 * info strings, and falls back to the app's label and icon.
 */
package com.dortelin.calendar.widget;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.dortelin.calendar.R;

import java.util.LinkedList;
import java.util.List;

public class SkinManager {
    public static String themesNamespace = "http://schemas.openintents.org/android/themes";
    
    
    /**
     * The app's own package, if it declares the key, goes to index 0; others follow in the order
     * PackageManager returns them.
     */
    private static List findSkinPackages(PackageManager pm, String ownPackage) {
        List packages = new LinkedList();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            if (app.metaData != null && app.metaData.containsKey("com.dortelin.calendar.skin")) {
                if (app.packageName.equals(ownPackage)) {
                    packages.add(0, app);
                } else {
                    packages.add(app);
                }
            }
        }
        return packages;
    }

    public static List getBuiltinSkins(Context context) {
        List ret = new LinkedList();
        Resources res = context.getResources();
        String ownPackage = context.getPackageName();
        
        String[] titles = res.getStringArray(R.array.skin_titles);
        String[] values = res.getStringArray(R.array.skin_values);
        String[] previewValues = res.getStringArray(R.array.skin_preview_values);
        // The arrays are read at the same index, so values and previews need at least as many
        // entries as titles.
        for (int i=0;i<titles.length;i++) {
            SkinInfo skin = new SkinInfo();
            // Entries 0 and 2 are the single-event skins, so this must stay in step with the array
            // order.
            boolean singleEvent = (i == 0 || i==2);
            skin.initialize(values[i], titles[i], singleEvent);
            skin.setPreview(res.getDrawable(res.getIdentifier(previewValues[i], "drawable", ownPackage)));
            ret.add(skin);
        }
        return ret;
    }
    
    public static List getInstalledSkins(Context context) {
        PackageManager pm = context.getPackageManager();
        List packages = findSkinPackages(pm, context.getPackageName());
        List ret = new LinkedList();
        SkinResources skinRes = new SkinResources();
        // One SkinResources object is reused, and loadPackage swaps in each package's resources
        // before the getters read them.
        for (ApplicationInfo app:(List<ApplicationInfo>)packages) {
            skinRes.loadPackage(context, app.packageName);
            String skinTitle = skinRes.getSkinName();
            if (skinTitle==null) {
                skinTitle = app.loadLabel(pm).toString();
            }

            SkinInfo skin = new SkinInfo();
            skin.initializeWithPackage(app.packageName, skinTitle, skinRes.isSingleEvent());
            
            Drawable preview = skinRes.getPreviewDrawable();
            // A skin without a preview drawable shows its app icon instead.
            if (preview == null) {
                skin.setIcon(app.loadIcon(pm));
            } else {
                skin.setPreview(preview);
            }
            skin.setDonateUrl(skinRes.getStringResource("donate_url", null));
            skin.setWebsiteUrl(skinRes.getStringResource("website_url", null));
            skin.setAuthor(skinRes.getStringResource("author", null));
            ret.add(skin);
        }
        return ret;
    }
    
}
