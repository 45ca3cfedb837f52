package com.renvovo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.renvovo.R;

/**
 * this utility is used for the activities to display the alert message with
 * single or double button.
 * 
 */
public class AlertUtil {

	/**
	 * it will show only a message which has only one option
	 */
	public static final int MESSAGE_ALERT = 1;

	/**
	 * it will show alert with a positive button handled by the listener and a
	 * negative button that dismisses the dialog
	 */
	public static final int CONFIRM_ALERT = 2;

	/**
	 * it will display alert with a single negative button that dismisses the
	 * dialog
	 */
	public static final int DECISION_ALERT = 3;

	/**
	 * it will display a message alert with an OK button that dismisses it
	 * 
	 * @param context
	 * @param message message to be displayed
	 */
	public static void messageAlert(final Context context, final String message) {
		
		AlertUtil.showAlertDialog(MESSAGE_ALERT, context, message,null,context.getString(R.string.dialog_ok));
	}

	/**
	 * it will display a message alert with an OK button handled by the listener
	 * 
	 * @param context
	 * @param message message to be displayed
	 */
	public static void messageAlert(final Context context, final String message,android.content.DialogInterface.OnClickListener listener) {
		
		AlertUtil.showAlertDialog(MESSAGE_ALERT, context, message,listener,context.getString(R.string.dialog_ok));
	}



	/**
	 * it will display message with a confirming and a dismissing button
	 * 
	 * @param context
	 * @param message
	 *            that has to be displayed
	 * @param listener
	 *            item listener that each views click has to be taken care
	 */
	public static void confirmationAlert(final Context context,
			final String message, final OnClickListener listener) {
		AlertUtil.showAlertDialog(CONFIRM_ALERT, context, message, listener,
				context.getString(R.string.title_yes), context.getString(R.string.title_no));
	}

	/**
	 * 
	 * @param context
	 * @param title
	 * @param message
	 *            that has to be displayed
	 * @param listener
	 *            item listener that each views click has to be taken care
	 */
	public static void decisionAlert(final Context context,
			final String title, final String message,
			final OnClickListener listener, final String... BUTTONS) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setNegativeButton(BUTTONS[BUTTONS.length - 1], listener).create().show();
	}

	/**
	 * "default message" is displayed when <b>mMessage</b> is null
	 */
	public static void showAlertDialog(final int alertType,
			final Context context, String mMessage,
			final OnClickListener listener, final String... btns) {

		// A null message is replaced with placeholder text, so the dialog always has body text.
		mMessage = (mMessage == null) ? "default message" : mMessage;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog is not cancelable, so Back and taps outside do not close it. Only a button
		// closes it.
		builder.setMessage(mMessage).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert);

		switch (alertType) {
			case MESSAGE_ALERT:
				// With a listener, the first label becomes a positive button handled by that
				// listener. Without one, the last label becomes a button that only dismisses. With
				// a single label, both branches use that same label.
				if(listener != null)
				{
					builder.setPositiveButton(btns[0], listener).create().show();
				}else
				{
					builder.setNegativeButton(btns[btns.length - 1],
							new DialogInterface.OnClickListener() {
		
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}				
				break;
			case CONFIRM_ALERT:
				// The first label goes to the positive button and the last to the dismissing one.
				// btns must hold at least one label, or indexing throws
				// ArrayIndexOutOfBoundsException.
				builder.setPositiveButton(btns[0], listener);
				builder.setNegativeButton(btns[btns.length - 1],
						new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case DECISION_ALERT:
				// Only the last label is shown, as a button that just dismisses.
				builder.setNegativeButton(btns[btns.length - 1],
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
		}
	}
	
	/**
	 * Unlike the overload above, both buttons take caller listeners here. CONFIRM_ALERT needs at
	 * least two labels. Other types add no buttons.
	 */
	public static void showAlertDialog(final int alertType,
			final Context context, String mMessage,
			final OnClickListener listener,final OnClickListener negativeListener, final String... btns) {

		mMessage = (mMessage == null) ? "default message" : mMessage;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(mMessage).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert);

		switch (alertType) {
		case CONFIRM_ALERT:
			builder.setPositiveButton(btns[0], listener);
			builder.setNegativeButton(btns[1], negativeListener);
			break;
		}
		// The dialog is built and shown after the switch, for every alert type.
		builder.create().show();
	}
}
