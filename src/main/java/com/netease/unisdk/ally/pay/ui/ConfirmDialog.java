/*
 * Two-button confirmation dialog: continue only closes it, while back first notifies the listener
 * given to show(OnBackListener) and then closes it. The listener is kept in a field and read at
 * click time, so the view built on the first show uses whichever listener was passed most
 * recently.
 */
package com.netease.unisdk.ally.pay.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.unisdk.ally.pay.R;

public class ConfirmDialog extends BaseDialog {
    private OnBackListener mBackListener;

    public ConfirmDialog(Activity activity) {
        super(activity);
        // Not cancelable, so the back key and outside touches cannot close it; only the two
        // buttons can.
        mDialog.setCancelable(false);
    }

    public void show(OnBackListener backListener) {
        mBackListener = backListener;
        super.show();
    }

    @Override
    protected View initContentView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.ally_pay_confirm_dialog, null);
        view.findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                mBackListener.onBack();
                dismiss();
            }
        });
        return view;
    }

    @Override
    protected int getDialogWidth() {
        return mActivity.getResources().getDimensionPixelSize(R.dimen.ally_confirm_dialog_width);
    }

    @Override
    protected int getDialogHeight() {
        return mActivity.getResources().getDimensionPixelSize(R.dimen.ally_confirm_dialog_height);
    }

    public static interface OnBackListener {
        public void onBack();
    }
}
