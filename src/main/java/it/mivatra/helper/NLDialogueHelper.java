package it.mivatra.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class NLDialogueHelper {
	/**
	 * A message with an OK button.
	 */
	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * A message with two buttons. A null listener just closes the dialog.
	 */
	public static void confirm(Context context, String message, String positiveLabel, String negativeLabel, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveLabel, positiveListener).setNegativeButton(negativeLabel, negativeListener).show();
	}
}
