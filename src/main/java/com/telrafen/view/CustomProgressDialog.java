/*
 * A ProgressDialog with a fixed loading message that outside touches cannot dismiss.
 */
package com.telrafen.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的等待对话框
 */
public class CustomProgressDialog extends ProgressDialog {

	public CustomProgressDialog(Context context) {
		super(context);
		setMessage("正在加载...");
		// Only outside touches are blocked; the back key can still cancel it, because a dialog is
		// cancelable by default.
		setCanceledOnTouchOutside(false);
	}
}
