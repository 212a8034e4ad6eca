/*
 * Hides the on-screen keyboard for whatever view in the activity has focus.
 */
package it.mivatra.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class NLKeyboardHelper {
	/**
	 * Hides the soft keyboard of the focused view, if any.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		if (activity == null)
			return;
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token to pass, so nothing is hidden.
		if (focus != null)
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
