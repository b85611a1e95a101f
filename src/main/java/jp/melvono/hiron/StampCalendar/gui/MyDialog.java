package jp.melvono.hiron.StampCalendar.gui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Holds an AlertDialog so that a callback can dismiss it later.
 */
public class MyDialog {
	public interface OnShowListener extends DialogInterface.OnShowListener {
	}

	private final AlertDialog dialog;

	public MyDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	public void setOnShowListener(OnShowListener listener) {
		dialog.setOnShowListener(listener);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
