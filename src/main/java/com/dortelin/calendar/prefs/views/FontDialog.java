/*
 * Modal dialog for editing one text element's style: color, size, bold and underline flags, and
 * optionally visibility and a use-calendar-color switch. The caller sets the preference keys and
 * initial values through the setters before showing it; onCreate inflates the layout and wires
 * listeners, and onStart copies the held values into the widgets. Listeners keep mColorValue and
 * mSizeValue current while the user edits, and OK writes everything to the default
 * SharedPreferences under the given keys.
 */
package com.dortelin.calendar.prefs.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.dortelin.calendar.R;
import com.dortelin.calendar.util.AppUtils;

public class FontDialog extends Dialog {
    /**
     * Upper bound for font size: the seek bar maximum and the cap for typed or set values.
     */
    private static final int SIZE_MAX = 100;

    private String mColorKey;
    int mColorValue = 0;
    private String mPaintKey;
    private int mPaintValue;
    private String mSizeKey;
    int mSizeValue;
    private String mHideKey;
    private String mCalendarColorKey;
    private boolean mCalendarColorValue = false;
    private boolean mHideValue = false;

    Context mContext;

    private Button mBtnOk;
    private Button mBtnCancel;
    private CheckBox mHideBox;
    private CheckBox mBoldBox;
    private CheckBox mUnderlineBox;
    private CheckBox mCalendarColorBox;
    ImageButton mColorButton;
    private SeekBar mSizeSeekBar;
    EditText mSizeText;

    /**
     * Image alpha (0-255) for the color button while disabled; it is below the floor of 20 in
     * refreshColor, so a disabled button looks fainter than any enabled color.
     */
    private static final int DISABLED_ALPHA = 10;

    public FontDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.font_settings_dialog);
        setupWidgets();
    }

    private void setupWidgets() {
        mHideBox = (CheckBox) findViewById(R.id.hide_element);

        mColorButton = (ImageButton) findViewById(R.id.font_color);
        mColorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker starts from the current color; when it reports a choice, that color
                // replaces mColorValue and retints the button, but nothing is saved until OK.
                CalendarColorPickerDialog dialog = new CalendarColorPickerDialog(mContext, mColorValue, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mColorValue = ((CalendarColorPickerDialog) dialog).getColor();
                        refreshColor();

                    }
                });
                dialog.setAlphaSliderVisible(true);
                dialog.show();
            }
        });

        mSizeSeekBar = (SeekBar) findViewById(R.id.font_size_seekbar);
        mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String text = String.valueOf(progress);
                // Only user drags update the value and text; progress set from setSizeValue or
                // onStart arrives with fromUser false, so it never rewrites the field the user is
                // typing in.
                if (fromUser) {
                    mSizeValue = progress;
                    mSizeText.setText(text);
                }
            }
        });

        mSizeText = (EditText)findViewById(R.id.font_size_value);
        mSizeText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Each key event re-reads the field; an empty field is ignored, and text that
                // fails to parse leaves n at -1 so nothing changes.
                String text = mSizeText.getText().toString();
                if (!"".equals(text)) {
                    int n = -1;
                    try {
                        n = Integer.valueOf(text);
                    } catch (Exception e) {
                        AppUtils.logDebug(e.getMessage());
                    }
                    // The field is rewritten so it shows the clamped value.
                    if (n > SIZE_MAX) {
                        n = SIZE_MAX;
                        mSizeText.setText(String.valueOf(n));
                    }
                    // The cap is applied first, so typing 250 yields 100 in both the field and the
                    // seek bar.
                    if (n != -1)
                        setSizeValue(n);
                }
                return false;
            }
        });

        mBoldBox = (CheckBox) findViewById(R.id.font_bold);
        mUnderlineBox = (CheckBox) findViewById(R.id.font_underline);

        mCalendarColorBox = (CheckBox) findViewById(R.id.font_calendar_color);
        mCalendarColorBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Using the calendar color makes the custom color irrelevant, so the button is
                // disabled and faded; unchecking restores its tint and alpha from mColorValue.
                mColorButton.setEnabled(!isChecked);
                if (isChecked)
                    mColorButton.setAlpha(DISABLED_ALPHA);
                else
                    refreshColor();
            }
        });

        mBtnOk = (Button) findViewById(R.id.font_btn_ok);
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                savePreferences();
                dismiss();
            }
        });

        mBtnCancel = (Button) findViewById(R.id.font_btn_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        // Rows with no key are hidden (GONE), and savePreferences reads those checkboxes only when
        // their keys are set.
        mCalendarColorBox.setVisibility(mCalendarColorKey != null ? View.VISIBLE : View.GONE);
        mCalendarColorBox.setChecked(mCalendarColorValue);

        mHideBox.setVisibility(mHideKey != null ? View.VISIBLE : View.GONE);
        mHideBox.setChecked(mHideValue);

        mSizeSeekBar.setMax(SIZE_MAX);
        mSizeSeekBar.setProgress(mSizeValue);
        mSizeText.setText(String.valueOf(mSizeValue));

        // A paint value of 0 leaves the bold and underline boxes in their current state rather
        // than clearing them.
        if (mPaintValue != 0) {
            mBoldBox.setChecked((mPaintValue & Paint.FAKE_BOLD_TEXT_FLAG) != 0 ? true : false);
            mUnderlineBox.setChecked((mPaintValue & Paint.UNDERLINE_TEXT_FLAG) != 0 ? true : false);
        }

        // setChecked above fires the checkbox listener only when the state actually changes, so
        // the button's initial state is set here explicitly.
        boolean enabled = (!mCalendarColorValue);
        mColorButton.setEnabled(enabled);
        if (mCalendarColorValue)
            mColorButton.setAlpha(DISABLED_ALPHA);
        else
            refreshColor();

        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setColorKey(String key) {
        mColorKey = key;
    }

    public void setPaintKey(String key) {
        mPaintKey = key;
    }

    public void setSizeKey(String key) {
        mSizeKey = key;
    }

    public void setHideKey(String key) {
        mHideKey = key;
    }

    public void setCalendarColorKey(String key) {
        mCalendarColorKey = key;
    }

    public void setSizeValue(int value) {
        // Values above SIZE_MAX are capped; the seek bar is updated only once onCreate has bound
        // it.
        mSizeValue = value > SIZE_MAX ? SIZE_MAX : value;
        if (mSizeSeekBar != null)
            mSizeSeekBar.setProgress(mSizeValue);
    }

    public void setColorValue(int color) {
        mColorValue = color;
        refreshColor();
    }

    /**
     * Tints the color button by multiplying the image's RGB channels by those of mColorValue (a
     * LightingColorFilter with nothing added), and uses the color's alpha as the image alpha. Does
     * nothing before onCreate, since the button is not bound yet.
     */
    final void refreshColor() {
        if (mColorButton != null) {
            LightingColorFilter lcf = new LightingColorFilter(mColorValue, 0);
            mColorButton.setColorFilter(lcf);

            // keep the color button visible even for almost transparent colors
            int alpha = Color.alpha(mColorValue);
            // For example, color 0x05FF0000 has alpha 5 and is shown at 20.
            if (alpha < 20)
                alpha = 20;

            mColorButton.setAlpha(alpha);
        }
    }

    public void setPaintValue(int value) {
        mPaintValue = value;
    }

    public void setHideValue(boolean value) {
        // setHideKey must be called first, otherwise this throws.
        if (mHideKey == null)
            throw new IllegalStateException("Hide key undefined");
        mHideValue = value;
    }

    public void setCalendarColorValue(boolean val) {
        // setCalendarColorKey must be called before this.
        if (mCalendarColorKey == null)
            throw new IllegalStateException("Color key undefined");
        mCalendarColorValue = val;
    }

    final void savePreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = pref.edit();

        // The color is stored as an uppercase #AARRGGBB string: 0xFF00FF00 becomes "#FF00FF00",
        // and %08X pads 0x00000ABC to "#00000ABC".
        String sColor = "#"+String.format("%08X", mColorValue);
        editor.putString(mColorKey, sColor);
        if (mHideKey != null)
            editor.putBoolean(mHideKey, mHideBox.isChecked());
        // The size comes from mSizeValue, which the slider and text listeners keep updated, not
        // from the text field.
        editor.putInt(mSizeKey, mSizeValue);
        
        // Paint flags are rebuilt from the checkboxes, so any other bits in the initial paint
        // value are dropped.
        int flags = 0;
        if (mBoldBox.isChecked())
            flags |= Paint.FAKE_BOLD_TEXT_FLAG;
        if (mUnderlineBox.isChecked())
            flags |= Paint.UNDERLINE_TEXT_FLAG;
        editor.putInt(mPaintKey, flags);

        if (mCalendarColorKey != null)
            editor.putBoolean(mCalendarColorKey, mCalendarColorBox.isChecked());

        // commit writes synchronously, so the values are stored before the dialog is dismissed.
        editor.commit();
    }
}
