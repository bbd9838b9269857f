/*
 * Base for the pay dialogs: it owns one Dialog built with the ally_pay_dialog style, and
 * subclasses supply the content view and its pixel size. show() builds the content only on the
 * first call and then sizes the window, so later calls just re-show the same view. dismiss() does
 * nothing when the dialog is not showing.
 */
package com.netease.unisdk.ally.pay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.netease.unisdk.ally.pay.R;

public abstract class BaseDialog {
    protected Activity mActivity;
    protected Dialog mDialog;
    protected View mContentView;

    public BaseDialog(Activity activity) {
        mActivity = activity;
        mDialog = new Dialog(mActivity, R.style.ally_pay_dialog);
    }

    public void show() {
        // mContentView doubles as the first-show flag, so initContentView and the window sizing
        // run once per instance.
        if (mContentView == null) {
            mContentView = initContentView();
            mDialog.setContentView(mContentView);
            setDialogWindowAttributes();
        }
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    private void setDialogWindowAttributes() {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth();
        params.height = getDialogHeight();
        // Width and height are written into the window's own params object and then set back,
        // which is what makes the size take effect.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(params);
    }

    /**
     * @return dialog宽度
     */
    protected abstract int getDialogWidth();

    /**
     * @return dialog高度
     */
    protected abstract int getDialogHeight();

    /**
     * @return dialog内容视图
     */
    protected abstract View initContentView();
}
