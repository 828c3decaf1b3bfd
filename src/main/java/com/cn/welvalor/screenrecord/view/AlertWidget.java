/*
 * Wraps an AlertDialog.Builder so callers can chain title, message and button setters, then show
 * either a standard dialog or one whose window content is replaced by a layout resource. The
 * dialog is built from the builder only on the first show call and is reused after that. Builder
 * changes made after that point do not reach it, except for cancelable. The layout helpers
 * (loading circle, hint message, edit box) show a layout, then look up views in the shown window
 * to fill in text and wire up buttons.
 */
package com.cn.welvalor.screenrecord.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.welvalor.screenrecord.R;
import com.cn.welvalor.screenrecord.util.ValidatorUtil;

/**
 * 对话框组件
 *
 */
public class AlertWidget {
    private Context context = null;
    /**
     * Collects settings until the first show turns it into dlg.
     */
    private AlertDialog.Builder dialog;
    /**
     * Null until the first show, then reused by every later show and checked by close and
     * isDialogShow.
     */
    private AlertDialog dlg;
    /**
     * Set on each show, so getWindow returns null before the first show.
     */
    private Window window;

    public AlertWidget(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(this.context);
    }

    /**
     * The flag chooses between the transparent and the plain dialog style resource.
     */
    public AlertWidget(Context context, boolean isTransparentStyle) {
        this.context = context;
        if (isTransparentStyle) {
            dialog = new AlertDialog.Builder(this.context, R.style.dialogTransparent);//透明
        } else {
            dialog = new AlertDialog.Builder(this.context, R.style.dialog);
        }
    }

    // 设置标题
    public AlertWidget setTitle(String title) {
        dialog.setTitle(title);
        return this;
    }

    // 设置提示内容
    public AlertWidget setContent(String content) {
        dialog.setMessage(content);
        return this;
    }

    // 设置按钮显示内容和监听
    public AlertWidget setOKListener(String btnTXT, DialogInterface.OnClickListener okListener) {
        // The OK button is registered as the neutral button, not the positive one.
        dialog.setNeutralButton(btnTXT, okListener);
        return this;
    }

    // 设置取消按钮
    public AlertWidget setCancelListener(String btnTXT,
                                         DialogInterface.OnClickListener cancelListener) {
        dialog.setNegativeButton(btnTXT, cancelListener);
        return this;
    }

    public AlertWidget show() {
        // Lazy creation means later builder setters have no effect on an already created dialog.
        if (dlg == null) {
            dlg = dialog.create();
        }
        dlg.show();
        window = dlg.getWindow();
        // Clearing this flag lets the dialog's window interact with the soft keyboard, which the
        // next line asks to be visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return this;
    }

    /**
     * Applied to both the builder and any created dialog, so it works whether it is called before
     * or after the first show.
     */
    public AlertWidget setCancelable(boolean isCancel) {
        if (dialog != null)
            dialog.setCancelable(isCancel);
        if (dlg != null)
            dlg.setCancelable(isCancel);
        return this;
    }

    /**
     * Has no effect before the first show, and show(int) resets it to false.
     */
    public AlertWidget setCanceledOnTouchOutside(boolean isCancel) {
        if (dlg != null)
            dlg.setCanceledOnTouchOutside(isCancel);
        return this;
    }

    /**
     * The content comes from layoutId rather than the builder's title, message and buttons. The
     * window background is made transparent, and the keyboard is kept hidden.
     */
    public AlertWidget show(int layoutId) {
        if (dlg == null) {
            dlg = dialog.create();
        }
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        window = dlg.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Set after show, so it replaces whatever the builder put in the window.
        window.setContentView(layoutId);
        return this;
    }

    public Window getWindow() {
        return window;
    }

    /**
     * Does nothing if the dialog was never shown or is already dismissed.
     */
    public AlertWidget close() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        return this;
    }

    public boolean isDialogShow() {
        if (dlg == null)
            return false;
        return dlg.isShowing();
    }

    /**
     * The same reused dialog is closed and then shown again with the loading layout.
     */
    public AlertWidget showBar() {
        close();
        show(R.layout.loading_circle);
        return this;
    }

    /**
     * The sure button does not close the dialog by itself, and it has no listener when
     * onSureClickListener is null. Cancel always closes.
     */
    public AlertWidget showHintMsg(String title, String content,
                                   View.OnClickListener onSureClickListener) {
        show(R.layout.alert_hint_msg);
        // For an invalid title or content, the layout's own text is left unchanged.
        if (ValidatorUtil.isValidString(title)) {
            TextView txtTitle = getWindow().findViewById(
                    R.id.txtTitle);
            txtTitle.setText(title);
        }
        if (ValidatorUtil.isValidString(content)) {
            TextView txtContent = getWindow().findViewById(
                    R.id.txtContent);
            txtContent.setText(content);
        }
        if (onSureClickListener != null) {
            Button btnSure = getWindow().findViewById(R.id.btnSure);
            btnSure.setOnClickListener(onSureClickListener);
        }

        Button btnCancel = getWindow().findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        return this;
    }

    /**
     * Same as the three-argument version, except that a non-null cancel listener replaces the
     * default close action.
     */
    public AlertWidget showHintMsg(String title, String content,
                                   View.OnClickListener onSureClickListener,
                                   View.OnClickListener onCancelClickListener) {
        show(R.layout.alert_hint_msg);
        if (ValidatorUtil.isValidString(title)) {
            TextView txtTitle = getWindow().findViewById(
                    R.id.txtTitle);
            txtTitle.setText(title);
        }
        if (ValidatorUtil.isValidString(content)) {
            TextView txtContent = getWindow().findViewById(
                    R.id.txtContent);
            txtContent.setText(content);
        }
        if (onSureClickListener != null) {
            Button btnSure = getWindow().findViewById(R.id.btnSure);
            btnSure.setOnClickListener(onSureClickListener);
        }

        Button btnCancel = getWindow().findViewById(R.id.btnCancel);
        if (onCancelClickListener != null) {
            btnCancel.setOnClickListener(onCancelClickListener);
        } else {
            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }

        return this;
    }

    public interface OnEditTextContentChangedListener {
        void onEditTextContentChanged(String textValue);
    }

    /**
     * @param contentMaxLength 输入内容最长长度
     */
    public AlertWidget showEdit(String title, String content, int contentMaxLength,
                                final OnEditTextContentChangedListener onEditTextContentChangedListener) {
        // Passes a null hint, so the field keeps the layout's hint.
        return showEdit(title, content, null, contentMaxLength, onEditTextContentChangedListener);
    }

    /**
     * @param contentMaxLength 输入内容最长长度
     */
    public AlertWidget showEdit(String title, String content, String hint, int contentMaxLength,
                                final OnEditTextContentChangedListener onEditTextContentChangedListener) {
        show(R.layout.alert_edit);
        if (ValidatorUtil.isValidString(title)) {
            TextView txtTitle = getWindow().findViewById(
                    R.id.txtTitle);
            txtTitle.setText(title);
        }
        final EditText editTxt = getWindow().findViewById(R.id.editTxt);
        // With contentMaxLength 10, a 15-character content keeps only its first 10 characters, and
        // typing beyond 10 is blocked.
        editTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(contentMaxLength)});
        if (ValidatorUtil.isValidString(content)) {
            editTxt.setText(content);
            // 文本可能已被长度过滤器截断，光标移到实际末尾
            editTxt.setSelection(editTxt.getText().length());
        }
        if (ValidatorUtil.isValidString(hint)) {
            editTxt.setHint(hint);
        }
        Button btnSure = getWindow().findViewById(R.id.btnSure);
        // Sure passes the trimmed text to the listener but does not close the dialog. The caller
        // must call close.
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onEditTextContentChangedListener != null)
                    onEditTextContentChangedListener
                            .onEditTextContentChanged(editTxt.getText().toString().trim());
            }
        });

        Button btnCancel = getWindow().findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                close();
            }
        });
        return this;
    }
}
