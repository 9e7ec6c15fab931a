package com.ui.hint.view;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Replacement for a hint library that no registry serves: a long press on a view shows its label
 * in a toast.
 */
public final class LabelHint {
	private LabelHint() {
	}

	/**
	 * The label is the view's content description, or else its text.
	 */
	public static void setup(View view) {
		CharSequence label = view.getContentDescription();
		if (label == null && view instanceof TextView) {
			label = ((TextView) view).getText();
		}
		setup(view, label);
	}

	public static void setup(View view, int labelRes) {
		setup(view, view.getContext().getText(labelRes));
	}

	private static void setup(View view, final CharSequence label) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(v.getContext(), label, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}
}
