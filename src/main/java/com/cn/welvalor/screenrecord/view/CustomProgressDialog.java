/*
 * Shows a horizontal progress bar scaled to 100 with a default or supplied message, and the user
 * cannot cancel it by pressing back or touching outside. Progress is reset to 0 whenever the
 * dialog is dismissed or cancelled.
 */
package com.cn.welvalor.screenrecord.view;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgressDialog extends ProgressDialog {


    public CustomProgressDialog(Context context) {
        super(context);
        setMessage("处理中...");
        setMax(100);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public CustomProgressDialog(Context context, String msg) {
        super(context);
        setMessage(msg);
        setMax(100);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Resetting progress after dismiss makes the next show start from an empty bar, and cancel
        // does the same.
        setProgress(0);
    }

    @Override
    public void cancel() {
        super.cancel();
        setProgress(0);
    }
}
