// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

/** Toasts and dialogs. */
public class ViewInject {

	public static ViewInject create() {
		return new ViewInject();
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** Shows a spinner dialog with the message and returns it for the caller to dismiss. */
	public static ProgressDialog getprogress(Activity aty, String msg, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(aty);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** Confirmation dialog: OK calls onConfirm, Cancel just closes it. */
	public void getExitDialog(Context context, String msg, DialogInterface.OnClickListener onConfirm) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton(android.R.string.ok, onConfirm)
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Dialog with the message above the given view; it cannot be dismissed by the user. */
	public void getDialogView(Context context, String msg, View view) {
		new AlertDialog.Builder(context).setMessage(msg).setView(view)
				.setCancelable(false).show();
	}
}
