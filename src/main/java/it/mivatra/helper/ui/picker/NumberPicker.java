/*
 * Wraps the platform number picker so that value-change listeners receive this subclass rather
 * than the platform type, and exposes setValue as setShowedValue.
 */
package it.mivatra.helper.ui.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker with a listener that receives this class and setShowedValue.
 */
public class NumberPicker extends android.widget.NumberPicker {
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		// A null listener clears the platform listener instead of wrapping null.
		super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				// NumberPicker.this is the same object as picker, passed with the subclass type.
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	/**
	 * Selects the given value.
	 */
	public void setShowedValue(int value) {
		setValue(value);
	}
}
