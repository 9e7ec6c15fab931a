/*
 * Builds an AlertDialog whose view is a color preview 48 pixels tall over four 0 to 255 seek bars
 * for alpha, red, green and blue. All four report to this dialog. Each slider move rebuilds the
 * color from the sliders and repaints the preview. Callers call setAlphaSliderVisible before show
 * when alpha matters, and the positive button's listener reads getColor from the dialog it is
 * given.
 */
package com.dortelin.calendar.prefs.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dortelin.calendar.R;

/**
 * Picks an ARGB color on one slider per channel; the alpha slider shows only when asked for. OK
 * hands this dialog to the listener, which reads getColor().
 */
public class CalendarColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
    private final SeekBar mAlpha;
    private final SeekBar mRed;
    private final SeekBar mGreen;
    private final SeekBar mBlue;
    private final View mPreview;

    public CalendarColorPickerDialog(Context context, int color, DialogInterface.OnClickListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mPreview = new View(context);
        layout.addView(mPreview, LinearLayout.LayoutParams.MATCH_PARENT, 48);
        mAlpha = addSlider(layout, Color.alpha(color));
        // The alpha slider starts hidden even though it holds the color's alpha, so a translucent
        // color comes back opaque unless the caller shows the slider.
        mAlpha.setVisibility(View.GONE);
        mRed = addSlider(layout, Color.red(color));
        mGreen = addSlider(layout, Color.green(color));
        mBlue = addSlider(layout, Color.blue(color));
        // This paints the preview with the starting color; onProgressChanged ignores its seek bar
        // argument, so null is passed.
        onProgressChanged(null, 0, false);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(R.string.color_dialog_button_ok), listener);
        // With a null listener, the negative button only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, context.getString(R.string.backup_cancel), (DialogInterface.OnClickListener) null);
    }

    private SeekBar addSlider(LinearLayout layout, int value) {
        SeekBar slider = new SeekBar(getContext());
        // 255 is the top of each 8-bit channel that Color.argb takes.
        slider.setMax(255);
        slider.setProgress(value);
        slider.setOnSeekBarChangeListener(this);
        layout.addView(slider);
        return slider;
    }

    public void setAlphaSliderVisible(boolean visible) {
        mAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * With the alpha slider hidden the color is opaque.
     */
    public int getColor() {
        int alpha = (mAlpha.getVisibility() == View.VISIBLE) ? mAlpha.getProgress() : 255;
        return Color.argb(alpha, mRed.getProgress(), mGreen.getProgress(), mBlue.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mPreview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
