/*
 * Describes one widget skin for listing and choosing. A built-in skin is set up with initialize,
 * which stores its value and marks it the default theme, and a packaged skin with
 * initializeWithPackage, which stores the package name instead, leaving value null. The donate,
 * website and author setters store null for empty strings, so readers only need to test for null.
 */
package com.dortelin.calendar.widget;

import android.graphics.drawable.Drawable;

public class SkinInfo {
    private String value;
    private String packageName;
    private String title;
    private boolean defaultTheme;
    /**
     * Both start null; SkinManager gives built-in skins a preview and gives packaged skins either
     * a preview or the app's icon.
     */
    private Drawable preview = null;
    private Drawable icon = null;
    private boolean singleEvent;
    private String donateUrl;
    
    private String author;
    
    private String websiteUrl;
    
    public Drawable getIcon() {
        return icon;
    }
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
    public Drawable getPreview() {
        return preview;
    }
    public void setPreview(Drawable preview) {
        this.preview = preview;
    }
    
    public void initialize(String value, String title, boolean singleEvent) {
        setTitleAndSingleEvent(title, singleEvent);
        this.value = value;
        // Only this path sets defaultTheme, so packaged skins report false.
        this.defaultTheme = true;
    }
    public void initializeWithPackage(String packageName, String title, boolean singleEvent) {
        setTitleAndSingleEvent(title, singleEvent);
        this.packageName = packageName;
    }
    protected void setTitleAndSingleEvent(String title, boolean singleEvent) {
        this.title = title;
        this.singleEvent = singleEvent;
    }
    
    public String getValue() {
        return value;
    }
    public String getPackageName() {
        return packageName;
    }
    
    public String getTitle() {
        return title;
    }
    public boolean isDefaultTheme() {
        return defaultTheme;
    }
    public String getDonateUrl() {
        return donateUrl;
    }
    public void setDonateUrl(String donateUrl) {
        this.donateUrl = nullIfEmpty(donateUrl);
    }
    public String getAuthor() {
        return this.author;
    }
    public void setAuthor(String author) {
        this.author = nullIfEmpty(author);
    }
    public String getWebsiteUrl() {
        return this.websiteUrl;
    }
    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = nullIfEmpty(websiteUrl);
    }
    
    public boolean isSingleEvent() {
        return this.singleEvent;
    }
    
    @Override
    public String toString() {
        return "SkinInfo [packageName=" + packageName + ", title=" + title + ", defaultTheme=" + defaultTheme + "]";
    }
    
    /**
     * Maps null and "" to null; any other string, even whitespace, is kept as is.
     */
    private String nullIfEmpty(String value) {
        if (value == null || value.equals("")) {
            return null;
        }
        return value;
    }
    
}
