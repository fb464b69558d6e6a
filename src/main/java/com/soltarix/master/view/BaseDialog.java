package com.soltarix.master.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's dialogs: a Dialog built with one of the app's dialog themes.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Told when a dialog's positive action happens; data says what happened (may be empty).
	 */
	public interface ButtonListener {
		void OnPositiveButtonClickListener(String data);
	}
}
