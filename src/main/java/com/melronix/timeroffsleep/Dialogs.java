package com.melronix.timeroffsleep;

import android.app.Activity;
import android.app.AlertDialog;

public class Dialogs {

	/**
	 * Shows a dialog with the title, the message and one button that closes it.
	 */
	public static void makeAlertDialog(Activity activity, String title, String message, String button) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(button, null)
				.show();
	}
}
