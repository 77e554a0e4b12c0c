/*
 * Builds a loading dialog from the CustomProgressDialog style and the customprogressdialog layout;
 * callers get instances through createDialog and show or dismiss them around network requests.
 */
package com.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.mirobex.kuaida.R;

/**
 * Centred "加载中..." dialog shown while a request is loading.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		// Edits the window's existing layout attributes in place so the dialog sits in the centre
		// of the screen.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

}
