/*
 * Shows one shared non-cancelable dialog with a caller-given layout as a spinner, and closes it or
 * reports whether it is showing.
 */
package com.cybedor.bill;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * 加载动画
 *
 */

public class AnimRoundProcessDialog {

	private static Dialog mDialog;

	// 显示转圈
	public static void showRoundProcessDialog(Context mContext, int layout) {

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setCancelable(false);
		mDialog.show();
		// Set after show(), so this layout replaces the content the AlertDialog builds when it is
		// first shown.
		mDialog.setContentView(layout);
	}

	// 关闭动画
	public static void closeRoundProcessDialog() {
		mDialog.dismiss();
	}

	public static boolean isVisible(){
		return mDialog.isShowing();
	}
}
