/*
 * Holds an int that is shown as the summary and edited on a SeekBar built fresh each time the
 * dialog opens. The range is 0 up to the android max attribute, or 100 when that attribute is
 * absent. Confirming asks the change listener, then shows and stores the new value.
 */
package com.dortelin.calendar.prefs.views;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int chosen on a seek bar in a dialog; it is stored when the dialog is confirmed.
 */
public class SeekBarPreference extends DialogPreference {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int mMax;
    private int mValue;
    private SeekBar mSeekBar;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The framework's max attribute is read by its namespace from the XML that declares the
        // preference.
        mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
    }

    /**
     * Shows the value without storing it.
     */
    public void setValue(int value) {
        mValue = value;
        setSummary(String.valueOf(value));
    }

    @Override
    protected View onCreateDialogView() {
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setMax(mMax);
        mSeekBar.setProgress(mValue);
        return mSeekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && callChangeListener(mSeekBar.getProgress())) {
            setValue(mSeekBar.getProgress());
            persistInt(mValue);
        }
    }
}
