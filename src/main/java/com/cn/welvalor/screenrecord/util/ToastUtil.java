/*
 * Shows a short or long toast with the application context, first cancelling the toast kept in the
 * static field so a new message replaces the old one instead of queueing; content rejected by
 * ValidatorUtil.isValidString shows nothing, although the old toast is still cancelled.
 */
package com.cn.welvalor.screenrecord.util;

import android.widget.Toast;

import com.cn.welvalor.screenrecord.MyApp;

public class ToastUtil {
	
	private static Toast toast;
	
	public static void show(String content) {
		if (toast != null) {
			toast.cancel();
		}
		if (ValidatorUtil.isValidString(content)) {
			try {
			   toast = Toast.makeText(MyApp.getInstance().getApplicationContext(), content, Toast.LENGTH_SHORT);
			   toast.show();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public static void showLong(String content) {
		if (toast != null) {
			toast.cancel();
		}
		if (ValidatorUtil.isValidString(content)) {
			try {
			   toast = Toast.makeText(MyApp.getInstance().getApplicationContext(), content, Toast.LENGTH_LONG);
			   toast.show();
			} catch (Exception e) {
			}
			
		}
	}
}
